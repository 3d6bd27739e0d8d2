/*
 * Exercises SQLController on the app's database after TestPhone.start(). The first test builds
 * blocked-message history with row() and follows it through grouping, marking read, hiding and
 * deleting. The second fills the block list and checks content rules and caller lookup. summary()
 * flattens a history row to number|content|date|unread count for the assertions.
 */
package com.drarilor.blocksms.smsblocker.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.drarilor.blocksms.smsblocker.TestPhone;
import com.drarilor.blocksms.smsblocker.data.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLControllerTest {
    private Context context;
    private SQLController db;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        db = new SQLController(context);
    }

    @Test
    public void historyListsOneRowPerNumberNewestFirstWithItsUnreadCount() {
        // 5551111 gets three rows, one of them already read (last argument 1), so its unread count
        // is 2; 5552222 has one unread row.
        row("5551111", "first", "2024/01/01 10:00:00", 1);
        row("5551111", "second", "2024/01/02 10:00:00", 0);
        row("5552222", "other", "2024/01/03 10:00:00", 0);
        long newest = row("5551111", "third", "2024/01/04 10:00:00", 0);

        List<Contact> list = db.getAllContactBlockedHistory();
        assertEquals(2, list.size());
        // Only the newest row of each number is listed, and it carries that number's unread count.
        assertEquals("5551111|third|2024/01/04 10:00:00|2", summary(list.get(0)));
        assertEquals("5552222|other|2024/01/03 10:00:00|1", summary(list.get(1)));

        Contact number = new Contact("5551111", "", 0, 0);
        db.updateIsReadMessager(number);
        assertEquals(0, db.getAllContactBlockedHistory().get(0).getInbox());

        // setData(0) followed by updateHistoryData drops the number from the history list, yet
        // getMessagerContactHistory still returns all three of its rows.
        number.setData(0);
        db.updateHistoryData(number);
        list = db.getAllContactBlockedHistory();
        assertEquals(1, list.size());
        assertEquals("5552222", list.get(0).getPhoneNumber());
        assertEquals(3, db.getMessagerContactHistory(number).size());

        Contact one = new Contact();
        one.setId((int) newest);
        // deleteSms removes the one row given by id, which leaves two rows for deleteDataSms to
        // remove by number.
        assertEquals(1, db.deleteSms(one));
        assertEquals(2, db.deleteDataSms(number));
        assertEquals(0, db.getMessagerContactHistory(number).size());
        assertEquals(1, db.getAllContactBlockedHistory().size());
    }

    @Test
    public void blackListKeepsContentRulesAndFindsCallersByLooseMatch() {
        db.insertContact(new Contact("09XXX", "", 0, 0, 1, "Promo"));
        db.insertContact(new Contact("0912345678", "Sms only", 0, 1, 1, null));
        db.insertContact(new Contact("+84987654321", "Caller", 1, 0, 1, null));

        List<Contact> list = db.getListContactBlosked();
        assertEquals(3, list.size());
        // Only the entry added with a content rule returns flag 1 and its text "Promo"; the list
        // comes back in the order the entries were inserted.
        assertEquals(1, list.get(0).isBolckContent());
        assertEquals("Promo", list.get(0).getContent());
        assertEquals(0, list.get(1).isBolckContent());
        assertEquals(0, list.get(2).isBolckContent());

        // The stored +84987654321 is found for a call from 0987654321, so the lookup matches
        // loosely. 0912345678 is on the list but gives null; its third constructor argument is 0,
        // where Caller's is 1.
        assertEquals("Caller", db.getCallBlockedContact(context, "0987654321").getDisplayName());
        assertNull(db.getCallBlockedContact(context, "0912345678"));
        assertNull(db.getCallBlockedContact(context, "0987000000"));
    }

    private long row(String number, String content, String date, int read) {
        Contact c = new Contact(number, "", 0, 1, 0, content);
        c.setDate(date);
        c.setIsRead(read);
        return db.insertContactHistory(c);
    }

    private static String summary(Contact c) {
        return c.getPhoneNumber() + "|" + c.getContent() + "|" + c.getDate() + "|" + c.getInbox();
    }
}
