/*
 * Reacts to the phone ringing by deciding whether to block the caller; a blocked call is ended,
 * logged to the history table and followed by the configured alerts. onCallStateChanged creates
 * fresh AppNotification and ProcessReceiverEvent helpers before blockCallReceiver runs, and the
 * later steps rely on both being set. The decision checks the explicit call block list first, then
 * falls back to the "block all except contacts" or "block all calls" preferences, each of which
 * can be limited to a daily time window checked by checkIsBlockIntervalCall. The call is ended
 * through the hidden ITelephony interface, reached by reflection.
 */
package com.drarilor.blocksms.smsblocker.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.drarilor.blocksms.smsblocker.ApplicationData;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.implement.AppNotification;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CallStateListener extends PhoneStateListener {
	private ITelephony telephonyService;
	private String messages = "";
	AppNotification appNotification;
	private ProcessReceiverEvent   processReceiverEvent;
	private  Context context;
	private SharedPreferences settingPassword;
	

	public CallStateListener(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Only CALL_STATE_RINGING is handled. Any exception is logged so that it does not escape the
	 * telephony callback.
	 */
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {

		case TelephonyManager.CALL_STATE_RINGING:

			try {
				appNotification = new AppNotification(context);
				
				processReceiverEvent = new ProcessReceiverEvent(
						context);
				

				blockCallReceiver(incomingNumber);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;


		}

		
	}
private void blockCallReceiver(String incommingNumber) {
		
		settingPassword = context.getSharedPreferences("password", Context.MODE_PRIVATE);
		
		boolean checkBlockOutContact = settingPassword.getBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS",false);
	
		boolean isNeedBlock = false;
		Contact contactt = null;
		String displayName ="";
		// check in list block call
		Contact number = ApplicationData.getInstance(context).getSqlData()
				.getCallBlockedContact(context, incommingNumber);

		// A match in the explicit block list wins and skips every preference-based rule below.
		if (number != null) {
			isNeedBlock = true;
			contactt = number;
		}
		if (!isNeedBlock) {
			if (checkBlockOutContact || processReceiverEvent.getReferenceBlockAllCalls() ) {

				// Except-contacts mode is tested first, so when both preferences are on the
				// block-all branch is never reached.
				if (checkBlockOutContact) {

					
					displayName = Utils.getContactName(context,
									incommingNumber);
					// A saved contact is blocked only if a block-list entry flagged for calls
					// matches its number under PhoneNumberUtils.compare, which tolerates
					// formatting differences.
					if (displayName != null) {
						List<Contact> listContact = ApplicationData
								.getInstance(context).getSqlData()
								.getListContactBlosked();
						for (Contact c : listContact) {

							boolean isContact = c.isBolckCall() == 1;
							if (isContact) {
								isContact = PhoneNumberUtils.compare(
										incommingNumber, c.getPhoneNumber());
							}

							if (isContact) {
								isNeedBlock = true;
								contactt = c;
								break;
							}
						}
					} else {
						// A caller who is not in contacts is blocked, unless the unknown-call
						// window is enabled and the current time is outside it.
						isNeedBlock = true;
						boolean checkBlockInTime = settingPassword.getBoolean(
								"setimeUnknowCall" , false);
						if (checkBlockInTime) {

							isNeedBlock = checkIsBlockIntervalCall(false);

						}

					}
				} else {
					// Block all but still check block all call and set time
					if (processReceiverEvent.getReferenceBlockAllCalls()) {
						isNeedBlock = true;
						if(processReceiverEvent
								.getReferenceBlockAllCallsSetTime()){
							isNeedBlock = checkIsBlockIntervalCall(true);	
						}
						
					}

				}

			}

			// Whichever contact matched above, a new Contact is built from the incoming number,
			// the display name and the KEY_NOTIFICATION_BLOCK_ALL_CALL flag, so on this path only
			// that preference sets the notify choice.
			if (isNeedBlock) {
				int isNotification = 0;
				boolean isNotificationAllCall = settingPassword.getBoolean(
						"KEY_NOTIFICATION_BLOCK_ALL_CALL", false);
				if(isNotificationAllCall){
					isNotification = 1;
				}
				if (displayName == null || displayName.equalsIgnoreCase("")) {

					// get contact name from contact
					displayName = Utils.getContactName(context, incommingNumber);
				}
				contactt = new Contact(incommingNumber, displayName, 1,
						isNotification);
			}
		}
		if (isNeedBlock) {

			String displayName_ = contactt.getDisplayName();
			String phoneNumber = contactt.getPhoneNumber();
			int isBlockNotify = contactt.isBolckNotify();

			// A fresh record is filled from the chosen contact, so the history fields are set on a
			// separate object rather than on the matched contact.
			contactt = new Contact();

			String dateh = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
					java.util.Locale.US).format(new Date());
			contactt.setIsRead(0);
			contactt.setDate(dateh);
			contactt.setBolckCall(1);
			contactt.setBolckNotify(isBlockNotify);
			contactt.setDisplayName(displayName_);

			// A null number or the literal "09XXX" falls back to the incoming number for both the
			// stored number and the content number.
			if (phoneNumber == null || phoneNumber.equalsIgnoreCase("09XXX")) {

				contactt.setPhoneNumber(incommingNumber);
				contactt.setContent_phone(incommingNumber);
				saveSqlBlockCall(contactt, incommingNumber);
			} else {
				contactt.setPhoneNumber(phoneNumber);
				contactt.setContent_phone(phoneNumber);
				saveSqlBlockCall(contactt, phoneNumber);
			}

			// The call is ended only after the record is saved and the notice posted.
			blockCall(context, contactt.isBolckNotify());
		}
	}


	/**
	 * Posts the blocked-call notice first when the notify flag is 1, then stamps the history
	 * fields, vibrates through addthongbao and inserts the row.
	 */
	private void saveSqlBlockCall(Contact contactt,
			String incommingNumber) {

		if (contactt.isBolckNotify() == 1) {
			// Show notification
			appNotification.callNotificationCall(incommingNumber,
					contactt.getDisplayName(), messages);

		}

		String dateh = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				java.util.Locale.US).format(new Date());
		contactt.setIsRead(0);
		contactt.setBolckCall(1);
		contactt.setBolckSMS(0);
		contactt.setDate(dateh);
		contactt.setData(1);
		contactt.setPhoneNumber(incommingNumber);
		// Save data
		processReceiverEvent.addthongbao(contactt);
		SQLController data = new SQLController(context);
		data.insertContactHistory(contactt);
		Utils.sendLocalTransferSMS(context);


	}
	/**
	 * Any reflection or linkage failure is only logged, so the blocked-call notice below still
	 * appears even if the call keeps ringing.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void blockCall(Context context, int showNotify) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			// Hidden API: end the ringing call through ITelephony
			Class c = Class.forName("android.telephony.TelephonyManager");
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(tm);
			telephonyService.endCall();

		} catch (Exception | LinkageError e) {
			e.printStackTrace();
		}

		if (showNotify == 1) {

			appNotification.showBlockedIncomingSMS(1);

		}

	}

	/**
	 * Returns true when the current time lies strictly inside the stored window; the defaults span
	 * 00:00 to 05:00. isAllCall selects the "setimeAllCall" preferences file, otherwise
	 * "setimeUnknowCall" is read.
	 */
	private boolean checkIsBlockIntervalCall(boolean isAllCall) {
		boolean check = false;
		SharedPreferences settingTime ;
		if(isAllCall){
		 settingTime = context.getSharedPreferences(
				"setimeAllCall", Context.MODE_PRIVATE);

		}else{
			 settingTime = context.getSharedPreferences(
						"setimeUnknowCall", Context.MODE_PRIVATE);

		}
		int hour_begin = settingTime
				.getInt("hourBegin", 0);

		int minute_begin = settingTime.getInt(
				"minuteBegin", 0);
		int hour_end = settingTime.getInt("hourEnd",
				5);
		int minute_end = settingTime
				.getInt("minuteEnd", 0);

		Calendar c = Calendar.getInstance();
		int hour_ring = c.get(Calendar.HOUR_OF_DAY);
		int min_ring = c.get(Calendar.MINUTE);

		// Example window 01:30–03:15: at 02:00 the hour lies strictly between the ends, so true;
		// at 03:10 the end-hour test holds because 10 < 15; at exactly 01:30 the strict minute
		// test fails, so false.
		if (hour_begin <= hour_end) {

			// A window inside one hour needs both minute tests.
			if (((hour_begin < hour_ring) & (hour_ring < hour_end))
					| ((hour_begin == hour_ring) & (minute_begin < min_ring) & ((hour_ring < hour_end) | (min_ring < minute_end)))
					| ((hour_end == hour_ring) & (min_ring < minute_end) & ((hour_begin < hour_ring) | (minute_begin < min_ring)))) {

				check = true;
			}

		} else {

			// Interval wraps past midnight
			if (((hour_begin < hour_ring) | (hour_end > hour_ring))
					| ((hour_begin == hour_ring) & (minute_begin < min_ring))
					| ((hour_end == hour_ring) & (min_ring < minute_end))) {
				// Example window 22:00–06:00: both 23:40 and 03:00 pass the hour tests, while
				// 22:00 itself fails because the start minute is excluded.
				check = true;
			}

		}

		return check;
	}
	
}
