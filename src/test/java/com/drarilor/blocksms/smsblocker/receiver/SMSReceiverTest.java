/*
 * Sends SMS_RECEIVED ordered broadcasts built by TestPhone.receiveSms and checks what the app's
 * receiver decides. setUp registers a second receiver below the app's priority, which records each
 * body that was not aborted, so an empty passed list means the message was blocked. Results are
 * also read from the SQLite history, the SMS store and the notification manager. JUnit creates a
 * new instance for each test, so passed starts empty in every test.
 */
package com.drarilor.blocksms.smsblocker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.TestPhone;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    private static final int BLOCK_ID = 2390489;
    private static final int NEW_SMS_ID = 12121;
    private Context context;
    /** Bodies that reached a receiver below the app's priority, i.e. were not aborted. */
    private final List<String> passed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(-1); // below the app's 999 (Robolectric files manifest receivers at 0)
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Decodes each PDU separately, so a two-part message that got through would add
                // two entries.
                for (SmsMessage m : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    passed.add(m.getMessageBody());
                }
            }
        }, filter);
    }

    @Test
    public void blocksAListedNumber() {
        Contact listed = new Contact("5551234", "Spam", 0, 1, 1, null);
        new SQLController(context).insertContact(listed);
        // The message is stored in the inbox first, with a date one second ahead. The inbox is
        // empty after the broadcast, so blocking also removes the stored copy.
        TestPhone.insertSms("inbox", "5551234", "Buy now", System.currentTimeMillis() + 1000, 0);
        TestPhone.receiveSms("5551234", "Buy now");
        List<Contact> history = new SQLController(context).getAllContactBlockedHistory();
        assertEquals(1, history.size());
        assertEquals("Buy now", history.get(0).getContent());
        assertTrue(TestPhone.smsRows(TestPhone.INBOX).isEmpty());

        assertTrue(passed.isEmpty());
        assertEquals("5551234", history.get(0).getPhoneNumber());
        assertEquals(1, history.get(0).isBolckSMS());
        Notification n = notifications().getNotification(BLOCK_ID);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeTabLayoutActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("name", false));
    }

    @Test
    public void thePartsOfALongMessageAreJudgedAndKeptAsOne() {
        // A content rule: the number field holds "09XXX" and the content is "Promo", the word to
        // look for in message text.
        new SQLController(context).insertContact(new Contact("09XXX", "", 0, 0, 0, "Promo"));
        // The word is split across two parts, "Big PRO" and "MO today", so neither part contains
        // it alone. The message is caught only because the parts are joined into "Big PROMO
        // today", and it is kept as one history row with that joined text.
        TestPhone.receiveSms("5551234", "Big PRO", "MO today");
        assertTrue(passed.isEmpty());
        Contact sender = new Contact();
        sender.setPhoneNumber("5551234");
        List<Contact> kept = new SQLController(context).getMessagerContactHistory(sender);
        assertEquals(1, kept.size());
        assertEquals("Big PROMO today", kept.get(0).getContent());
    }

    @Test
    public void contentRuleMatchesInAnyCaseAndItsNotifyFlagDecides() {
        new SQLController(context).insertContact(new Contact("09XXX", "", 0, 0, 0, "Promo"));
        TestPhone.receiveSms("5557777", "Big PROMO today");
        TestPhone.receiveSms("5557777", "See you at noon");
        // Only the message without the word reaches the lower receiver; "PROMO" matches the rule's
        // "Promo" despite the different case.
        assertEquals(List.of("See you at noon"), passed);
        List<Contact> history = new SQLController(context).getAllContactBlockedHistory();
        assertEquals(1, history.size());
        assertEquals("5557777", history.get(0).getPhoneNumber());
        assertEquals("Big PROMO today", history.get(0).getContent());
        assertEquals(1, history.get(0).isBolckContent());
        // The rule's fifth constructor argument is 0, and no block notice is posted.
        assertNull(notifications().getNotification(BLOCK_ID));
    }

    @Test
    public void blockAllButContactsLetsContactsThrough() {
        TestPhone.addContact("Ann", "5552222");
        // Ann is a phone contact. The stranger is blocked without a notice until
        // KEY_NOTIFICATION_BLOCK_ALL_SMS is set.
        TestPhone.settings().putBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", true).commit();
        TestPhone.receiveSms("5553333", "From a stranger");
        TestPhone.receiveSms("5552222", "From Ann");
        assertEquals(List.of("From Ann"), passed);
        assertEquals(List.of("5553333"), historyNumbers());
        assertNull(notifications().getNotification(BLOCK_ID));

        TestPhone.settings().putBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", true).commit();
        TestPhone.receiveSms("5554444", "Another stranger");
        assertNotNull(notifications().getNotification(BLOCK_ID));
    }

    @Test
    public void blockAllBlocksContactsToo() {
        TestPhone.addContact("Ann", "5552222");
        // Block-all stops contacts too, and the history row carries the contact's name.
        TestPhone.settings().putBoolean("allSms_enabled", true).commit();
        TestPhone.receiveSms("5552222", "From Ann");
        assertTrue(passed.isEmpty());
        List<Contact> history = new SQLController(context).getAllContactBlockedHistory();
        assertEquals("Ann", history.get(0).getDisplayName());
        assertNull(notifications().getNotification(BLOCK_ID));

        TestPhone.settings().putBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", true).commit();
        TestPhone.receiveSms("5553333", "From a stranger");
        assertTrue(passed.isEmpty());
        assertNotNull(notifications().getNotification(BLOCK_ID));
    }

    @Test
    public void eachModeBlocksOnlyInsideItsTimeWindow() {
        String[][] modes = {{"KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", "setimeUnknowSms"},
                {"allSms_enabled", "setimeAllSms"}};
        for (String[] mode : modes) {
            TestPhone.settings().clear().putBoolean(mode[0], true).putBoolean(mode[1], true).commit();
            // passed is cleared each pass so the assert checks only this mode's messages.
            passed.clear();
            // "Inside" arrives inside the window (from an hour ago to an hour ahead) and is
            // blocked; "Outside" arrives with the window two to three hours ahead and passes.
            TestPhone.blockWindow(mode[1], -1, 1);
            TestPhone.receiveSms("5553333", "Inside");
            TestPhone.blockWindow(mode[1], 2, 3);
            TestPhone.receiveSms("5553333", "Outside");
            assertEquals(mode[0], List.of("Outside"), passed);
        }
        // Each of the two passes blocks one message from 5553333, so its history holds two rows.
        assertEquals(2, new SQLController(context).getMessagerContactHistory(
                new Contact("5553333", "", 0, 0)).size());
    }

    @Test
    public void asDefaultSmsAppWritesAndAnnouncesOnlyWhatItDoesNotBlock() {
        // Makes the app the default SMS app. In this role the test expects the app itself to write
        // messages it lets through to the inbox and to post the new-message notice.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // This number is listed for SMS, so its message must be neither written nor announced.
        new SQLController(context).insertContact(new Contact("5551234", "Spam", 0, 1, 0, null));
        TestPhone.receiveSms("5551234", "Buy now");
        assertTrue(TestPhone.smsRows(TestPhone.INBOX).isEmpty());
        assertNull(notifications().getNotification(NEW_SMS_ID));

        TestPhone.receiveSms("5556666", "Lunch at one");
        // Rows read as address|body|type|read; type 1 is Telephony's inbox type, and read 0 means
        // the message is stored unread.
        assertEquals(List.of("5556666|Lunch at one|1|0"), TestPhone.smsRows(TestPhone.INBOX));
        Notification n = notifications().getNotification(NEW_SMS_ID);
        assertNotNull(n);
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("tab3", false));
    }

    private List<String> historyNumbers() {
        List<String> numbers = new ArrayList<>();
        for (Contact c : new SQLController(context).getAllContactBlockedHistory()) {
            numbers.add(c.getPhoneNumber());
        }
        return numbers;
    }


    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
