/*
 * Helpers shared by the call and SMS handling: it reads the block-all and time-window switches
 * from the "password" preferences file, gives a 500 ms vibration for records whose notify flag is
 * 1, and stamps a blocked-SMS record before inserting it into the history table. saveBlockedSMS
 * calls addthongbao itself, so callers get the vibration without a second call.
 */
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
	 * The notification code posts the new-SMS notice with this class's ID, while AppNotification's
	 * cancel helpers use their own constants, so both sets must keep equal values for a cancel to
	 * reach the posted notices.
	 */
	public static int		NOTIFICATION_BLOCK_SMS_ID	= 2390489;
	public static int		NOTIFICATION_NEW_SMS_ID		= 12121;
	private String incommingNumber;

	public ProcessReceiverEvent(Context context) {
		super();
		this.context = context;
	}

	

	public void addthongbao(Contact contact) {
		if (contact.isBolckNotify() == 1) {

			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);

		}

	}

	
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
		 * A record already marked as content-blocked keeps that flag, and any other record is
		 * marked as a blocked SMS. A null or "09XXX" number is replaced by the incoming number
		 * before the row is inserted.
		 */
		public void saveBlockedSMS(Contact contact, String messages,
				String incommingNumber) {
			String dateh = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
					java.util.Locale.US).format(new Date());
			contact.setIsRead(0);
			contact.setDate(dateh);
			if (contact.isBolckContent() == 1) {

				contact.setBolckContent(1);
			} else {
				contact.setBolckSMS(1);

			}
			contact.setBolckCall(0);

			if (contact.getPhoneNumber() == null
					|| contact.getPhoneNumber().equalsIgnoreCase(
							"09XXX")) {
				contact.setPhoneNumber(incommingNumber);
				contact.setContent_phone(incommingNumber);

			} else {
				contact.setPhoneNumber(contact.getPhoneNumber());
				contact.setContent_phone(contact.getPhoneNumber());
			}
			contact.setContent(messages);
			// Save data
			addthongbao(contact);
			contact.setData(1);
			SQLController data = new SQLController(context);
			data.insertContactHistory(contact);
	}
	public boolean getReferenceBlockAllSMSSetTime() {
		return context.getSharedPreferences("password", Context.MODE_PRIVATE).getBoolean("setimeAllSms", false);
	}


	public boolean getReferenceBlockAllSms() {
		return context.getSharedPreferences("password", Context.MODE_PRIVATE).getBoolean(
				"allSms_enabled", false);
	}

}
