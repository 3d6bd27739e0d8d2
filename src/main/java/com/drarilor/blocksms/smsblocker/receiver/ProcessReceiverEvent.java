package com.drarilor.blocksms.smsblocker.receiver;

import android.content.Context;
import android.os.Vibrator;

import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProcessReceiverEvent {

	Context					context;
	/**
	 * Must keep the same values as the AppNotification constants, which cancel what is posted
	 * here.
	 */
	public static int		NOTIFICATION_BLOCK_SMS_ID	= 2390489;
	public static int		NOTIFICATION_NEW_SMS_ID		= 12121;
	private String incommingNumber;

	public ProcessReceiverEvent(Context context) {
		super();
		this.context = context;
	}

	

	/**
	 * Vibrates for 500 ms only when the contact's notify flag is 1. Any other value does nothing.
	 */
	public void addthongbao(Contact contactt) {
		if (contactt.isBolckNotify() == 1) {

			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);

		}

	}

	
	/**
	 * All these preference reads use the "password" file and default to false when the key is
	 * absent.
	 */
	public boolean getReferenceBlockAllCalls() {
		return context.getSharedPreferences("password", Context.MODE_PRIVATE).getBoolean("allcall_enabled",  false);
	}
	public boolean getReferenceBlockAllCallsSetTime() {
		return context.getSharedPreferences("password", Context.MODE_PRIVATE).getBoolean("setimeAllCall",  false);

	}
	public String getIncommingNumber() {
		return incommingNumber;
	}



	public void setIncommingNumber(String incommingNumber) {
		this.incommingNumber = incommingNumber;
	}



		/**
		 * A content-block flag of 1 is kept. Otherwise the record is marked as a sender block. A
		 * null or "09XXX" number falls back to the sender, and the record is stored as a blocked
		 * SMS.
		 */
		public void saveBlockedSMS(Contact contactt, String messages,
				String incommingNumber) {
			String dateh = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
					java.util.Locale.US).format(new Date());
			contactt.setIsRead(0);
			contactt.setDate(dateh);
			if (contactt.isBolckContent() == 1) {

				contactt.setBolckContent(1);
			} else {
				contactt.setBolckSMS(1);

			}
			contactt.setBolckCall(0);

			if (contactt.getPhoneNumber() == null
					|| contactt.getPhoneNumber().equalsIgnoreCase(
							"09XXX")) {
				contactt.setPhoneNumber(incommingNumber);
				contactt.setContent_phone(incommingNumber);

			} else {
				contactt.setPhoneNumber(contactt.getPhoneNumber());
				contactt.setContent_phone(contactt.getPhoneNumber());
			}
			contactt.setContent(messages);
			// Save data
			addthongbao(contactt);
			contactt.setData(1);
			SQLController data = new SQLController(context);
			data.insertContactHistory(contactt);
	}
	public boolean getReferenceBlockAllSMSSetTime() {
		return context.getSharedPreferences("password", Context.MODE_PRIVATE).getBoolean("setimeAllSms", false);
	}


	public boolean getReferenceBlockAllSms() {
		return context.getSharedPreferences("password", Context.MODE_PRIVATE).getBoolean(
				"allSms_enabled", false);
	}

}
