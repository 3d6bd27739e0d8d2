/*
 * Receives incoming SMS broadcasts and blocks messages that match the block list or the block-all
 * settings. onReceive accepts only SMS_RECEIVED broadcasts that carry extras, creates the
 * notification and event helpers, and passes the PDUs to blockSMSReceiver. That method tries
 * blockSMSInListBlock first, then the contact and block-all rules, and uses
 * checkIsBlockIntervalSMS when a time window is switched on. A blocked message is aborted, removed
 * from the inbox by deleteSMS, optionally announced and saved to history. When this app is the
 * default SMS app, it also notifies about and stores the messages it lets through.
 */
package com.drarilor.blocksms.smsblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.drarilor.blocksms.smsblocker.ApplicationData;
import com.drarilor.blocksms.smsblocker.ListSmsManager;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.implement.AppNotification;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * SMSReceiver checks incoming SMS against the block list and the block settings,
 * removes blocked messages and stores them in the block history.
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive; the helper methods below read it, so they only work
     * after that assignment.
     */
    private Context context;
    AppNotification appNotification;
    private ProcessReceiverEvent processReceiverEvent;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            this.context = context;
            Bundle bundle = intent.getExtras();

            // A broadcast without extras or with any other action ends here, leaving the message
            // untouched.
            if (bundle == null || !intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                return;
            }

            appNotification = new AppNotification(context);
            processReceiverEvent = new ProcessReceiverEvent(context);
            blockSMSReceiver(bundle);

        } catch (Exception e) {
            // Any exception is printed and swallowed, so the receiver never crashes; a broadcast
            // not yet aborted goes on to other receivers.
            e.printStackTrace();
        }
    }

    /**
     * The PDUs of one broadcast are the parts of one message: their bodies are joined and the
     * message is judged once. A block-list match takes priority, then the
     * block-all-except-contacts rule, then the block-all rule. The local transfer broadcast at the
     * end is sent even when there are no PDUs.
     */
    private void blockSMSReceiver(Bundle bundle) {

        Object[] objs = (Object[]) bundle.get("pdus");

        if (objs != null) {

            SharedPreferences settingPassword = context.getSharedPreferences("password", Context.MODE_PRIVATE);
            boolean isNeedBlockNonContacts = settingPassword.getBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", false);

            // The bodies are joined in PDU order, e.g. parts "Hel" and "lo" give "Hello"; the
            // block rules, deletion and inbox insert all use this joined text.
            String fullBody = "";
            for (Object pdu : objs) {
                fullBody += SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
            }

            // The first part gives the sender and the time.
            for (int i = 0; i < Math.min(objs.length, 1); i++) {
                Contact model = null;
                final SmsMessage smsmessage = SmsMessage.createFromPdu((byte[]) objs[i]);
                String message = fullBody;
                long date = smsmessage.getTimestampMillis();
                String phoneNumber = smsmessage.getOriginatingAddress();
                String name = "";
                // Records whether this message ends up blocked; the default-app section below
                // reads it to skip inserting blocked messages.
                boolean isBlockSms = false;
                // Kiem Tra sms co trong danh sach block
                model = blockSMSInListBlock(message, phoneNumber, date);

                // -----------------------Block ALL SmS Contacts ---------------------------------//
                if (model == null && (isNeedBlockNonContacts || processReceiverEvent.getReferenceBlockAllSms())) {

                    // Reached only when the block list gave no match and at least one block-all
                    // setting is on; the non-contacts rule is tested first, so when both are on it
                    // decides.
                    if (isNeedBlockNonContacts) {
                        name = Utils.getContactName(context, phoneNumber);

                        // A null name means the sender is not a contact, so the message is
                        // blocked; with the "setimeUnknowSms" switch on, it is blocked only inside
                        // the unknown-sender window.
                        if (name == null) {
                            name = "";
                            isBlockSms = true;
                            boolean checkBlockInTime = settingPassword.getBoolean("setimeUnknowSms", false);

                            if (checkBlockInTime) {
                                isBlockSms = checkIsBlockIntervalSMS(false);
                            }

                        } else {
                            // A sender found in contacts is blocked only through a block-list
                            // match.
                            model = blockSMSInListBlock(message, phoneNumber, date);
                        }

                    } else if (processReceiverEvent.getReferenceBlockAllSms()) {
                        isBlockSms = true;

                        // With its time switch on, block-all applies only inside the window stored
                        // in the "setimeAllSms" preferences.
                        if (processReceiverEvent.getReferenceBlockAllSMSSetTime()) {
                            isBlockSms = checkIsBlockIntervalSMS(true);
                        }

                        if (isBlockSms) {
                            name = Utils.getContactName(context, phoneNumber);

                            if (name == null) {
                                name = "";
                            }
                        }
                    }

                    // A rule-based block gets a Contact built on the spot, carrying
                    // KEY_NOTIFICATION_BLOCK_ALL_SMS as 1 or 0, so the code below handles it like
                    // a block-list match.
                    if (isBlockSms) {
                        boolean isShowNotification = settingPassword.getBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", false);
                        int isShowNotifyInt = isShowNotification ? 1 : 0;
                        model = new Contact(phoneNumber, name, 0, 1, isShowNotifyInt, message);
                    }
                } // -----------------------Block ALL SmS Contacts ended----------------------------//
                if (model != null) {
                    // abortBroadcast stops this ordered broadcast from reaching lower-priority
                    // receivers; deleteSMS also removes any copy already stored in the inbox.
                    abortBroadcast();
                    deleteSMS(context, message, phoneNumber, date);
                    // Marking the message blocked keeps the default-app branch below from writing
                    // it back to the inbox.
                    isBlockSms = true;

                    if (model.isBolckNotify() == 1) {
                        appNotification.blockSMSNotification(phoneNumber, name, message);
                    }

                    // ghi log sms vao sqlite
                    processReceiverEvent.saveBlockedSMS(model, message, phoneNumber);
                }

                /*
                 * If our application is the default SMS application, it has to notify the user
                 * and write non-blocked messages into the Content Provider itself.
                 */
                String myPackageName = context.getPackageName();

                // From API 19 only the default SMS app writes the SMS provider, so in that role
                // this app aborts the broadcast and does the notifying and storing itself.
                if (Build.VERSION.SDK_INT >= 19 && Telephony.Sms.getDefaultSmsPackage(context).equals(myPackageName)) {
                    abortBroadcast();

                    try {

                        if (!isBlockSms) {
                            String curentNumber = ListSmsManager.lastedSMSOpened;

                            // No new-message notification is raised when the sender equals
                            // ListSmsManager.lastedSMSOpened, but the message is still inserted.
                            if (!curentNumber.equals(phoneNumber)) {

                                name = Utils.getContactName(context, phoneNumber);
                                appNotification.newSMSNotification(phoneNumber, name, message);
                                appNotification.playNotification();
                            }

                            ContentValues values = new ContentValues();
                            values.put("address", phoneNumber);
                            values.put("body", message);
                            values.put("person", name);
                            context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        Utils.sendLocalTransferSMS(context);
    }

    /**
     * Walks the stored block list in order and returns the first matching entry, or null. An entry
     * matches when PhoneNumberUtils.compare accepts its number and its SMS flag is 1, or when its
     * content occurs in the message ignoring case, whoever the sender is; e.g. content "Promo"
     * matches "big PROMO today". Using Locale.US keeps the lower-casing independent of the device
     * language.
     */
    private Contact blockSMSInListBlock(String message, String phoneNumber, long date) {

        Contact model = null;
        for (Contact contact : ApplicationData.getInstance(context).getSqlData().getListContactBlosked()) {

            boolean isInBlocker = PhoneNumberUtils.compare(phoneNumber, contact.getPhoneNumber());

            boolean isBlockContent = false;
            String blockContent = contact.getContent();

            if (message != null && contact.getContent() != null) {
                isBlockContent = message.toLowerCase(Locale.US).contains(blockContent.toLowerCase(Locale.US));
            }

            if ((isInBlocker && contact.isBolckSMS() == 1) || isBlockContent) {
                abortBroadcast();
                model = contact;
                break;
            }
        }

        return model;
    }

    /**
     * Scans the inbox newest first and deletes at most one row: the first whose date is at or
     * after the PDU timestamp, whose body equals the joined message exactly, and whose address
     * matches the sender by compare or contains it. Errors such as an unparsable date are printed,
     * and the cursor is closed in every case.
     */
    private void deleteSMS(Context mContext, String message, String number, long date) {
        Cursor c = null;
        try {
            Uri uriSms = Uri.parse("content://sms/inbox");
            c = mContext.getContentResolver().query(
                    uriSms,
                    new String[]{"_id", "thread_id", "address", "person", "date",
                            "body"}, null, null, "date DESC");

            // After the first deletion, count keeps any further matching rows in place.
            int count = 0;

            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(0);
                    String address = c.getString(2);
                    String body = c.getString(5);
                    String mdate = c.getString(4);
                    Long timestamp = Long.parseLong(mdate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timestamp);
                    calendar.setTimeInMillis(date);

                    boolean isInlist = PhoneNumberUtils.compare(address, number);

                    if (timestamp >= date && message.equals(body) && (isInlist || address.contains(number))) {

                        if (count == 0) {
                            mContext.getContentResolver().delete(
                                    Uri.parse("content://sms/" + id), null, null);
                            count++;
                        }

                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Tells whether the current local time lies inside the stored block window; isAll picks the
     * block-all preferences, otherwise the unknown-sender ones. With nothing stored, the window is
     * 00:00 to 05:59.
     */
    private boolean checkIsBlockIntervalSMS(boolean isAll) {
        SharedPreferences settingTime = null;
        boolean isBlock = false;
        if (isAll) {
            settingTime = context.getSharedPreferences("setimeAllSms", Context.MODE_PRIVATE);
        } else {
            settingTime = context.getSharedPreferences("setimeUnknowSms", Context.MODE_PRIVATE);
        }

        int hourBeginSMS = settingTime.getInt("hourBegin", 0);
        int minuteBeginSMS = settingTime.getInt("minuteBegin", 0);
        int hourEndSMS = settingTime.getInt("hourEnd", 5);
        int minuteEndSMS = settingTime.getInt("minuteEnd", 59);
        Calendar cSMS = Calendar.getInstance();
        int hourRingSMS = cSMS.get(Calendar.HOUR_OF_DAY);
        int minuteRingSMS = cSMS.get(Calendar.MINUTE);

        // Same-day window: the hours strictly between begin and end block, and in the begin and
        // end hours the minutes decide (both of them when begin and end share the hour).
        if (hourBeginSMS <= hourEndSMS) {
            // With the default 00:00–05:59 window, 03:10 blocks by the hour test and 05:30 blocks
            // because 30 < 59 in the end hour. 00:00 does not block, because the begin minute must
            // be strictly passed. The single & and | evaluate both sides but give the same truth
            // value as && and ||.
            if ((hourBeginSMS < hourRingSMS & (hourRingSMS < hourEndSMS))
                    || (minuteBeginSMS < minuteRingSMS & hourBeginSMS == hourRingSMS & (hourRingSMS < hourEndSMS | minuteRingSMS < minuteEndSMS))
                    || (minuteRingSMS < minuteEndSMS & hourEndSMS == hourRingSMS & (hourBeginSMS < hourRingSMS | minuteBeginSMS < minuteRingSMS))) {
                isBlock = true;
            }

        } else {
            // interval crosses midnight
            if (hourBeginSMS < hourRingSMS || hourEndSMS > hourRingSMS
                    || (minuteBeginSMS < minuteRingSMS & hourBeginSMS == hourRingSMS)
                    || (minuteRingSMS < minuteEndSMS & hourEndSMS == hourRingSMS)) {
                // For begin 22:30 and end 06:15, 23:00 and 04:00 block by the hour tests and 06:10
                // blocks in the end hour. 22:10 does not block, because the begin minute has not
                // passed.
                isBlock = true;
            }
        }
        return isBlock;
    }
}
