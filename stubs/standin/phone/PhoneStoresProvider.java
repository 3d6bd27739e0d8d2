// Stand-in for the phone's own SMS, contacts and call log stores, for Robolectric runs only
// (not declared in the app's manifest). Serves the authorities "sms", "com.android.contacts"
// and "call_log" from one SQLite database; tests register one instance per authority with
// Robolectric.setupContentProvider and insert what a phone would hold.
package standin.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhoneStoresProvider extends ContentProvider {

    private static final String PHONE_TYPE = "vnd.android.cursor.item/phone_v2";

    private static final int SMS = 1, SMS_INBOX = 2, SMS_SENT = 3, SMS_ID = 4, SMS_THREAD = 5;
    private static final int CONTACTS = 10, CONTACT_ID = 11, DATA = 12, PHONES = 13, PHONE_LOOKUP = 14;
    private static final int CALLS = 20;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "inbox", SMS_INBOX);
        MATCHER.addURI("sms", "sent", SMS_SENT);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "conversations/#", SMS_THREAD);
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT_ID);
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI("com.android.contacts", "data/phones/filter/*", PHONE_LOOKUP);
        MATCHER.addURI("call_log", "calls", CALLS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int code = match(uri);
        Cursor cursor;
        if (code == PHONE_LOOKUP) {
            cursor = lookup(uri.getLastPathSegment(), projection);
        } else {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(code == DATA || code == PHONES ? "data_view" : table(code));
            String filter = filter(code, uri, true);
            if (filter != null) {
                builder.appendWhere(filter);
            }
            if (sortOrder == null && code < CONTACTS) {
                sortOrder = "date DESC"; // the SMS store's default order, newest first
            }
            // The builder puts the caller's selection in parentheses, as the phone's provider does.
            cursor = builder.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = initial == null ? new ContentValues() : new ContentValues(initial);
        Uri result;
        if (table(code).equals("sms")) {
            if (!values.containsKey("type") && code != SMS) {
                values.put("type", code == SMS_INBOX ? 1 : 2);
            }
            if (!values.containsKey("date")) {
                values.put("date", System.currentTimeMillis());
            }
            if (!values.containsKey("read")) {
                values.put("read", 0);
            }
            if (!values.containsKey("thread_id")) {
                String address = values.getAsString("address");
                // The thread comes from an earlier row with exactly the same address text, or else
                // it is one past the highest thread so far (1 in an empty store). The phone's
                // provider instead keeps separate thread records of its own.
                values.put("thread_id", DatabaseUtils.longForQuery(db,
                        "SELECT IFNULL((SELECT thread_id FROM sms WHERE address=? LIMIT 1),"
                                + " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
                        new String[] {address == null ? "" : address}));
            }
            result = Uri.parse("content://sms/" + db.insert("sms", null, values));
        } else {
            result = ContentUris.withAppendedId(uri, db.insert(table(code), null, values));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int code = match(uri);
        int count = helper.getWritableDatabase().update(table(code), values, where(code, uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int code = match(uri);
        int count = helper.getWritableDatabase().delete(table(code), where(code, uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, whereas the platform's SMS and contacts providers report a
        // MIME type for the URIs they serve.
        return null;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String table(int code) {
        if (code < CONTACTS) {
            return "sms";
        }
        if (code == CALLS) {
            return "calls";
        }
        return code == CONTACTS || code == CONTACT_ID ? "contacts" : "data";
    }

    // The narrowing given by the path; the box narrows queries only, as on the phone.
    private static String filter(int code, Uri uri, boolean withBox) {
        switch (code) {
            case SMS_INBOX: return withBox ? "type=1" : null;
            case SMS_SENT: return withBox ? "type=2" : null;
            case SMS_ID: case CONTACT_ID: return "_id=" + ContentUris.parseId(uri);
            case SMS_THREAD: return "thread_id=" + ContentUris.parseId(uri);
            case PHONES: return "mimetype='" + PHONE_TYPE + "'";
            default: return null;
        }
    }

    private static String where(int code, Uri uri, String selection) {
        String filter = filter(code, uri, false);
        if (TextUtils.isEmpty(selection)) {
            return filter;
        }
        return filter == null ? selection : filter + " AND (" + selection + ")";
    }

    // One row per contact with a phone row matching the number.
    private Cursor lookup(String number, String[] projection) {
        // On both lookup paths, _id is the contact's id here, and only _id, display_name and
        // number are filled; any other column is null. The platform's data/phones/filter rows
        // carry the data row's _id instead and give the number under data1.
        String[] columns = projection != null ? projection : new String[] {"_id", "display_name", "number"};
        Map<Long, Object[]> found = new LinkedHashMap<>();
        try (Cursor c = helper.getReadableDatabase().query("data_view",
                new String[] {"contact_id", "display_name", "data1"}, "mimetype=?",
                new String[] {PHONE_TYPE}, null, null, "_id")) {
            while (c.moveToNext()) {
                if (!found.containsKey(c.getLong(0)) && PhoneNumberUtils.compare(number, c.getString(2))) {
                    found.put(c.getLong(0), new Object[] {c.getLong(0), c.getString(1), c.getString(2)});
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] contact : found.values()) {
            List<Object> row = new ArrayList<>();
            for (String column : columns) {
                row.add(column.equals("_id") ? contact[0]
                        : column.equals("display_name") ? contact[1]
                        : column.equals("number") ? contact[2] : null);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "phone_stores.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                    + " address TEXT, person TEXT, date INTEGER, date_sent INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 0, type INTEGER, body TEXT)");
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT)");
            db.execSQL("CREATE VIEW data_view AS SELECT data._id AS _id, data.contact_id AS contact_id,"
                    + " data.mimetype AS mimetype, data.data1 AS data1, contacts.display_name AS display_name"
                    + " FROM data LEFT JOIN contacts ON data.contact_id = contacts._id");
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                    + " date INTEGER, type INTEGER, duration INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
