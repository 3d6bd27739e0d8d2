package com.drarilor.blocksms.smsblocker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarilor.blocksms.smsblocker.TestPhone;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
    }

    @Test
    public void blocksAListedNumber() {
        Contact listed = new Contact("5551234", "Spam", 0, 1, 1, null);
        new SQLController(context).insertInsert(listed);
        TestPhone.insertSms("inbox", "5551234", "Buy now", System.currentTimeMillis() + 1000, 0);
        TestPhone.receiveSms("5551234", "Buy now");
        List<Contact> history = new SQLController(context).getAllContactBlockedHistory();
        assertEquals(1, history.size());
        assertEquals("Buy now", history.get(0).getContent());
        assertTrue(TestPhone.smsRows(TestPhone.INBOX).isEmpty());
    }
}
