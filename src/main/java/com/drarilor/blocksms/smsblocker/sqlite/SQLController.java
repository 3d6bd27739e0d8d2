/*
 * Wraps one writable SQLite database with two tables, black_list and history; it is opened once in
 * the constructor and every method uses it. Black list rows are matched by id for updates and
 * deletes, and by loose phone number comparison when a call comes in. History rows are matched by
 * id or by exact number text. History rows carry a data flag, 1 when inserted and 0 when hidden,
 * and getAllContactBlockedHistory shows only data 1 rows, one per number. Each read builds Contact
 * objects from a cursor and closes the cursor before returning.
 */
package com.drarilor.blocksms.smsblocker.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import com.drarilor.blocksms.smsblocker.data.Contact;

import java.util.ArrayList;

/**
 * The app's own database: the black list (numbers and content rules) and the block history.
 * A content rule is stored with the number "09XXX".
 */
public class SQLController {
    private static final String DB_NAME = "blocker.db";
    private static final String BLACK_LIST = "black_list";
    private static final String HISTORY = "history";

    private final SQLiteDatabase db;

    public SQLController(Context context) {
        // Version 1; the tables are created the first time the database file is opened.
        db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + BLACK_LIST + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, number TEXT, content TEXT, avatar TEXT,"
                        + " block_call INTEGER, block_sms INTEGER, block_notify INTEGER)");
                db.execSQL("CREATE TABLE " + HISTORY + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " number TEXT, content_phone TEXT, name TEXT, content TEXT, date TEXT,"
                        + " block_call INTEGER, block_sms INTEGER, block_content INTEGER,"
                        + " block_notify INTEGER, is_read INTEGER, data INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    // ---------------------------------- black list ----------------------------------

    public ArrayList<Contact> getListContactBlosked() {
        ArrayList<Contact> list = new ArrayList<>();
        // Ordered by id, so the oldest entry comes first, and getCallBlockedContact returns the
        // first match in that order.
        Cursor c = db.query(BLACK_LIST, null, null, null, null, null, "id");
        while (c.moveToNext()) {
            Contact contact = new Contact();
            contact.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            contact.setDisplayName(c.getString(c.getColumnIndexOrThrow("name")));
            contact.setPhoneNumber(c.getString(c.getColumnIndexOrThrow("number")));
            contact.setContent(c.getString(c.getColumnIndexOrThrow("content")));
            contact.setUriAvartar(c.getString(c.getColumnIndexOrThrow("avatar")));
            contact.setBolckCall(c.getInt(c.getColumnIndexOrThrow("block_call")));
            contact.setBolckSMS(c.getInt(c.getColumnIndexOrThrow("block_sms")));
            contact.setBolckNotify(c.getInt(c.getColumnIndexOrThrow("block_notify")));
            // black_list has no block_content column, so the flag comes from the number alone. The
            // match ignores case, so 09xxx also counts as a content rule.
            if ("09XXX".equalsIgnoreCase(contact.getPhoneNumber())) {
                contact.setBolckContent(1);
            }
            list.add(contact);
        }
        c.close();
        return list;
    }

    public long insertContact(Contact contact) {
        ContentValues values = blackListValues(contact);
        // Only inserts write content and avatar. updateAddContact leaves them as they were, and
        // updateContactContent writes only content and the notify flag.
        values.put("content", contact.getContent());
        values.put("avatar", contact.getUriAvartar());
        return db.insert(BLACK_LIST, null, values);
    }

    /** Name, number and flags of the entry with the contact's id. */
    public int updateAddContact(Contact contact) {
        return db.update(BLACK_LIST, blackListValues(contact), "id = ?", idArg(contact));
    }

    /** Content and notify flag of the content rule with the contact's id. */
    public int updateContactContent(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("content", contact.getContent());
        values.put("block_notify", contact.isBolckNotify());
        return db.update(BLACK_LIST, values, "id = ?", idArg(contact));
    }

    public int deleteDataContact(Contact contact) {
        // Deletes by id only, so any history rows for the same number stay.
        return db.delete(BLACK_LIST, "id = ?", idArg(contact));
    }

    /** The entry with call blocking on whose number matches the caller, else null. */
    public Contact getCallBlockedContact(Context context, String number) {
        for (Contact contact : getListContactBlosked()) {
            // Entries with block_call other than 1 are skipped. PhoneNumberUtils.compare matches
            // numbers that differ in formatting, unlike the exact text match used for history
            // rows.
            if (contact.isBolckCall() == 1
                    && PhoneNumberUtils.compare(number, contact.getPhoneNumber())) {
                return contact;
            }
        }
        return null;
    }

    private ContentValues blackListValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getDisplayName());
        values.put("number", contact.getPhoneNumber());
        values.put("block_call", contact.isBolckCall());
        values.put("block_sms", contact.isBolckSMS());
        values.put("block_notify", contact.isBolckNotify());
        return values;
    }

    // ---------------------------------- history ----------------------------------

    /** One blocked SMS or call. */
    public long insertContactHistory(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("number", contact.getPhoneNumber());
        values.put("content_phone", contact.getContent_phone());
        values.put("name", contact.getDisplayName());
        values.put("content", contact.getContent());
        values.put("date", contact.getDate());
        values.put("block_call", contact.isBolckCall());
        values.put("block_sms", contact.isBolckSMS());
        values.put("block_content", contact.isBolckContent());
        values.put("block_notify", contact.isBolckNotify());
        values.put("is_read", contact.getIsRead());
        // New rows start visible in the history list; updateHistoryData can later set 0 to hide
        // them.
        values.put("data", 1);
        return db.insert(HISTORY, null, values);
    }

    /**
     * One row per number among the shown rows (data 1), newest first: the newest row of each
     * number, with its count of unread rows in inbox.
     */
    public ArrayList<Contact> getAllContactBlockedHistory() {
        // Example: rows id 1 number A unread, id 2 number B read and id 3 number A read, all data
        // 1, give id 3 for A with unread 1, then id 2 for B with unread 0. Rows with data 0 are
        // left out of both the newest-row pick and the count.
        Cursor c = db.rawQuery("SELECT h.*, (SELECT COUNT(*) FROM " + HISTORY + " u"
                + " WHERE u.number = h.number AND u.data = 1 AND u.is_read = 0) AS unread"
                + " FROM " + HISTORY + " h WHERE h.id IN (SELECT MAX(id) FROM " + HISTORY
                + " WHERE data = 1 GROUP BY number) ORDER BY h.id DESC", null);
        return historyList(c);
    }

    /** Every row of the contact's number: SMS, call and content blocks, newest first. */
    public ArrayList<Contact> getMessagerContactHistory(Contact contact) {
        // This query has no unread column, so historyList leaves inbox unset; it also keeps rows
        // with data 0.
        return historyList(db.query(HISTORY, null, "number = ?", numberArg(contact), null, null,
                "id DESC"));
    }

    public int updateIsReadMessager(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Marks every row of the number read, which brings its unread count in the history list to
        // 0.
        return db.update(HISTORY, values, "number = ?", numberArg(contact));
    }

    /** Writes the contact's data flag to its number's rows: 0 hides them from the history list. */
    public int updateHistoryData(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("data", contact.getData());
        return db.update(HISTORY, values, "number = ?", numberArg(contact));
    }

    public int deleteDataSms(Contact contact) {
        // Removes the number's whole history, hidden rows included, while deleteSms removes one
        // row by id.
        return db.delete(HISTORY, "number = ?", numberArg(contact));
    }

    public int deleteSms(Contact contact) {
        return db.delete(HISTORY, "id = ?", idArg(contact));
    }

    private ArrayList<Contact> historyList(Cursor c) {
        ArrayList<Contact> list = new ArrayList<>();
        // getColumnIndex gives -1 when the query has no unread column, and the check below uses
        // this to tell the two history queries apart.
        int unread = c.getColumnIndex("unread");
        while (c.moveToNext()) {
            Contact contact = new Contact();
            contact.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            contact.setPhoneNumber(c.getString(c.getColumnIndexOrThrow("number")));
            contact.setContent_phone(c.getString(c.getColumnIndexOrThrow("content_phone")));
            contact.setDisplayName(c.getString(c.getColumnIndexOrThrow("name")));
            contact.setContent(c.getString(c.getColumnIndexOrThrow("content")));
            contact.setDate(c.getString(c.getColumnIndexOrThrow("date")));
            contact.setBolckCall(c.getInt(c.getColumnIndexOrThrow("block_call")));
            contact.setBolckSMS(c.getInt(c.getColumnIndexOrThrow("block_sms")));
            contact.setBolckContent(c.getInt(c.getColumnIndexOrThrow("block_content")));
            contact.setBolckNotify(c.getInt(c.getColumnIndexOrThrow("block_notify")));
            contact.setIsRead(c.getInt(c.getColumnIndexOrThrow("is_read")));
            contact.setData(c.getInt(c.getColumnIndexOrThrow("data")));
            if (unread >= 0) {
                contact.setInbox(c.getInt(unread));
            }
            list.add(contact);
        }
        c.close();
        return list;
    }

    private static String[] idArg(Contact contact) {
        // Values are passed as bound ? arguments, so the ids and numbers these helpers build are
        // not pasted into the SQL text.
        return new String[]{String.valueOf(contact.getId())};
    }

    private static String[] numberArg(Contact contact) {
        return new String[]{contact.getPhoneNumber()};
    }
}
