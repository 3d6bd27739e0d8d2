/*
 * Builds and posts the app's status-bar notifications: a new-SMS alert whose title switches to an
 * unread count, a refresh-or-clear of that alert, three notices for a blocked SMS or call, and a
 * sound or vibration cue that follows the ringer mode. Each builder fills a Notification, attaches
 * a PendingIntent that reopens HomeTabLayoutActivity, and posts it under a fixed ID, so a new post
 * replaces the previous one with that ID instead of stacking. The unread count comes from a query
 * of the SMS inbox. The static helpers cancel notifications by ID without needing an instance.
 */
package com.drarilor.blocksms.smsblocker.implement;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.receiver.ProcessReceiverEvent;

public class AppNotification {
	Context					context;

	/**
	 * Both block IDs hold 2390489, so the blocked-SMS and blocked-call notices share one slot and
	 * cancelling either clears whichever is showing.
	 */
	public static int		NOTIFICATION_BLOCK_SMS_ID	= 2390489;
	public static int		NOTIFICATION_NEW_SMS_ID		= 12121;
	public static int		NOTIFICATION_BLOCK_CALL_ID	= 2390489;
	/**
	 * Static so that a sound still playing from an earlier instance is detected and not started
	 * again over itself.
	 */
	private static MediaPlayer player = null;

	public AppNotification(Context context) {
		super();
		this.context = context;
	}
	/**
	 * Static and reassigned on each post; it only caches the last manager fetched.
	 */
	private static NotificationManager mNotifiManager;

	/**
	 * Uses the phone number as the title when no contact name is known, and switches to an unread
	 * count once more than one message is unread.
	 */
	public void newSMSNotification(String phone_number,String name,String message){
		if(name == null || name.equalsIgnoreCase("")){
			name = phone_number;
		}
		mNotifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.message,
				name + "\n"+ message, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Define what happens when the notification is clicked
		Intent notificationIntent = new Intent(context,
				HomeTabLayoutActivity.class);
		// CLEAR_TOP together with SINGLE_TOP brings an existing HomeTabLayoutActivity forward
		// instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("tab3", true);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification here reuse one
		// PendingIntent, so the extras of the latest post replace those of earlier ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Details of the notification
		int sms =getAllSMSReader(context);
		
		// Example: with 3 unread inbox messages the title becomes "3 " plus the sms_new_message
		// string and the body is blank; with 0 or 1 unread the sender and text are kept.
		if (sms > 1) {
			name = sms + " "
					+ context.getString(R.string.sms_new_message);
			message = "";

		}

		notification.setLatestEventInfo(context, name, message,
				contentIntent);

		// ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID holds 12121, the same as this class's ID,
		// so cancelSMSNotification removes this notice.
		mNotifiManager.notify(ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID,
				notification);

	}
	/**
	 * Keeps the new-SMS notice in step with the inbox: any unread message reposts it with the
	 * current count, and none removes it.
	 */
	public void openChatNotification() {
		
		int sms = getAllSMSReader(context);
		if (sms >= 1) {
			String text_notification = "";
			mNotifiManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Define what happens when the notification is clicked
			Intent notificationIntent = new Intent(context,
					HomeTabLayoutActivity.class);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.putExtra("tab3", true);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Details of the notification
			String title = sms + " "
					+ context.getString(R.string.sms_new_message);
			notification.setLatestEventInfo(context, title, text_notification,
					contentIntent);
			

			mNotifiManager.notify(
					ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID, notification);

		} else {
			// With no unread messages left the notice is cancelled rather than reposted with a
			// zero count.
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager
					.cancel(ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID);
		}
	}
	/**
	 * The ticker shows "name - report_text_sms"; the expanded view has the app name as title and
	 * "name notification_was_blocked" as text.
	 */
	public void blockSMSNotification(String phone_number,String name,String message){
		if(name == null || name.equalsIgnoreCase("")){
			name = phone_number;
		}
		String text_title = name + " - "+ context.getText(R.string.report_text_sms);
	
		mNotifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.sms_cal,
				text_title, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Define what happens when the notification is clicked
		Intent notificationIntent = new Intent(context,
				HomeTabLayoutActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		notificationIntent.putExtra("name", true);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		// Details of the notification
		String notificationtext = name
				+ " "
				+ context
						.getString(R.string.notification_was_blocked);
		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name_sms_locker),
				notificationtext, contentIntent);

		mNotifiManager.notify(
				ProcessReceiverEvent.NOTIFICATION_BLOCK_SMS_ID, notification);
		
	}
	
	/**
	 * Same layout as blockSMSNotification with the call icon and strings; the messages argument is
	 * not read.
	 */
	public void callNotificationCall(String phone_number,String name,String messages){
		if(name == null || name.equalsIgnoreCase("")){
			name = phone_number;
		}
		String text_title = name + " - "+ context.getText(R.string.report_text_call);
	
		mNotifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.call_sm,
				text_title, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Define what happens when the notification is clicked
		Intent notificationIntent = new Intent(context,
				HomeTabLayoutActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		notificationIntent.putExtra("name", true);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Details of the notification
		String notificationtext = name
				+ " "
				+ context
						.getString(R.string.notification_was_blocked);
		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name_call_locker),
				notificationtext, contentIntent);

		// Posted under the SMS block ID, which equals NOTIFICATION_BLOCK_CALL_ID, so it replaces a
		// blocked-SMS notice and cancelBlockCallNotification removes it.
		mNotifiManager.notify(
				ProcessReceiverEvent.NOTIFICATION_BLOCK_SMS_ID, notification);
		

	}
	
	/**
	 * play sound notification , when sms or call incoming
	 */
	public void playNotification() {
		Vibrator vibrateMsg = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		AudioManager audioMsg = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Silent mode gives no cue, vibrate mode gives a 400 ms vibration only, and normal mode
		// adds the default notification sound.
		int ringtoneMode = audioMsg.getRingerMode();
		
		
		switch (ringtoneMode) {
			case AudioManager.RINGER_MODE_SILENT:
	
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				vibrateMsg.vibrate(400);
				// A new player is created only when none exists or the last one has finished; the
				// finished one is released first so its resources are freed.
				if (player == null || !player.isPlaying()) {
					if (player != null) player.release();
					// null when the default sound cannot be opened; then only the vibration is left.
					player = MediaPlayer.create(context,
							Settings.System.DEFAULT_NOTIFICATION_URI);
					if (player != null) player.start();
				}

				break;
	
			case AudioManager.RINGER_MODE_VIBRATE:
				vibrateMsg.vibrate(400);
				break;
	
		}
	}
	/**
	 * Counts inbox rows with read = 0. Any failure, a null cursor included, is logged and gives 0,
	 * which callers treat as no unread messages.
	 */
	private static int getAllSMSReader(Context context) {
		int sms = 0;
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://sms/inbox");
			cursor = context.getContentResolver().query(uri, null,
					"read = " + 0, null, null);

			sms = cursor.getCount();
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return sms;

	}



	public static void cancelBlockNotification(Context ctx) {
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(AppNotification.NOTIFICATION_BLOCK_SMS_ID);
	}
	public static void cancelBlockCallNotification(Context ctx) {
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(AppNotification.NOTIFICATION_BLOCK_CALL_ID);
	}

	public static void cancelSMSNotification(Context ctx) {
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(AppNotification.NOTIFICATION_NEW_SMS_ID);
	}
	
	/**
	 * isCall == 1 picks the call icon and texts, and any other value picks the SMS ones. Either
	 * notice goes to the shared block slot, replacing any earlier blocked-SMS or blocked-call
	 * notice.
	 */
	public void showBlockedIncomingSMS(int isCall) {

		int icon;
		CharSequence tickerText;
		CharSequence contentTitle;
		CharSequence contentText;

		if (isCall == 1) {
			icon = R.drawable.ic_blockcall;

			tickerText = context
					.getText(R.string.report_text_call);
			contentTitle = context
					.getText(R.string.report_text_call);
			contentText = context
					.getText(R.string.report_description);
		} else {
			icon = R.drawable.sms_blocker;

			tickerText = context
					.getText(R.string.report_text_sms);
			contentTitle = context.getText(R.string.report_text_sms);
			contentText = context
					.getText(R.string.report_description);
		}

		long when = System.currentTimeMillis();
		final Notification notification = new Notification(icon, tickerText,
				when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Define what happens when the notification is clicked
		Intent notificationIntent = new Intent(context,
				HomeTabLayoutActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("name", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Details of the notification
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		mNotifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifiManager.notify(
				AppNotification.NOTIFICATION_BLOCK_SMS_ID, notification);
	}
}
