package com.drarilor.blocksms.smsblocker.utils.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

public class Utils {

    /**
     * The display name of the phone's contact with this number, or null when no contact has it
     * (or the contacts cannot be read).
     */
    public static String getContactName(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(0);
        }
        cursor.close();
        return contactName;
    }

    /**
     * Tells every list of the app (messages, conversation, black list, history) to reload.
     */
    public static void sendLocalTransferSMS(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(UISettings.ACTION_UPDATE_UI_MESSAGE));
    }
}
