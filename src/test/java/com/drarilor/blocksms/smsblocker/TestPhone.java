package com.drarilor.blocksms.smsblocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.phone.PhoneStoresProvider;

/**
 * The phone's part in the tests: its stores (the stand-ins in stubs/) holding what a phone would,
 * an incoming SMS as the radio delivers it, and a fresh start of the app's process.
 */
public class TestPhone {
    public static final Uri SMS = Uri.parse("content://sms/");
    public static final Uri INBOX = Uri.parse("content://sms/inbox");

    /** A new phone: its stores, its default SMS app, and the app's process statics as at start. */
    public static Context start() throws Exception {
        for (String authority : new String[]{"sms", "com.android.contacts", "call_log"}) {
            Robolectric.setupContentProvider(PhoneStoresProvider.class, authority);
        }
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new process: no ApplicationData yet, and no LocalBroadcastManager holding an earlier
        // test's Application and receivers.
        for (Field instance : new Field[]{ApplicationData.class.getDeclaredField("applicationData"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        HomeTabLayoutActivity.BLOCK_ON = true;
        HomeTabLayoutActivity.EXIT = false;
        HomeTabLayoutActivity.ENABLE_PASS = false;
        ListSmsManager.lastedSMSOpened = "";
        return RuntimeEnvironment.getApplication();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The blocker's switches, kept in the "password" preferences. */
    public static SharedPreferences.Editor settings() {
        return context().getSharedPreferences("password", 0).edit();
    }

    /** A block window from the current hour plus begin to the current hour plus end, wrapped at midnight. */
    public static void blockWindow(String file, int begin, int end) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        context().getSharedPreferences(file, 0).edit()
                .putInt("hourBegin", (hour + begin + 24) % 24).putInt("minuteBegin", 0)
                .putInt("hourEnd", (hour + end) % 24).putInt("minuteEnd", 59).commit();
    }

    public static Uri insertSms(String box, String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        values.put("person", "0"); // no contact id, as the phone records a sender
        return context().getContentResolver().insert(Uri.parse("content://sms/" + box), values);
    }

    public static long addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri uri = context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        long id = Long.parseLong(uri.getLastPathSegment());
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, id);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        return id;
    }

    /** The rows of an SMS store query, each as "address|body|type|read". */
    public static List<String> smsRows(Uri uri) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = context().getContentResolver().query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndexOrThrow("address")) + "|"
                        + c.getString(c.getColumnIndexOrThrow("body")) + "|"
                        + c.getInt(c.getColumnIndexOrThrow("type")) + "|"
                        + c.getInt(c.getColumnIndexOrThrow("read")));
            }
        }
        return rows;
    }

    /** Delivers an SMS as the phone does: an ordered SMS_RECEIVED broadcast carrying a PDU a part. */
    public static void receiveSms(String from, String... parts) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        context().sendOrderedBroadcast(intent, null);
        idle();
    }

    /** A GSM SMS-DELIVER PDU in the default 7-bit alphabet (plain letters, digits and spaces). */
    static byte[] pdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | low);
        }
        out.write(0x00); // protocol
        out.write(0x00); // 7-bit default alphabet
        out.write(new byte[]{0x62, 0x21, 0x71, (byte) 0x90, 0x00, 0x00, 0x00}, 0, 7);
        out.write(body.length());
        int buffer = 0;
        int bits = 0;
        for (char ch : body.toCharArray()) {
            buffer |= (ch & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(buffer & 0xFF);
        }
        return out.toByteArray();
    }
}
