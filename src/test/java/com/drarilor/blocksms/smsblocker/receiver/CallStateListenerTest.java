/*
 * Drives the PhoneStateListener that IncomingCallService registers with the telephony manager.
 * Ringing states are fed to it directly, and the tests check which numbers land in the blocked
 * history and whether the block notice is posted. Block rules come from two places: the app's
 * SQLite list written through SQLController, and the "password" preferences written through
 * TestPhone.settings. ring idles the main looper after each call so posted work is done before the
 * asserts.
 */
package com.drarilor.blocksms.smsblocker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.TestPhone;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.service.IncomingCallService;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallStateListenerTest {
    private static final int BLOCK_ID = 2390489;
    private Context context;
    private PhoneStateListener listener;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        // The listener is fetched after both create and startCommand, so it is whichever listener
        // the service registered during those steps.
        IncomingCallService service = Robolectric.buildService(IncomingCallService.class)
                .create().startCommand(0, 1).get();
        listener = shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
                .getListener();
    }

    @Test
    public void blocksAListedCallerAndRecordsAndNotifiesIt() {
        // The third constructor argument is 1 and the fourth is 0, which this test's assertions
        // tie to blocking calls rather than SMS.
        new SQLController(context).insertContact(new Contact("5551234", "Spam", 1, 0, 1, null));
        assertTrue(listener instanceof CallStateListener);
        ring("5551234"); // the end-call path fails here; nothing may escape the listener
        List<Contact> history = new SQLController(context).getAllContactBlockedHistory();
        assertEquals(1, history.size());
        assertEquals("5551234", history.get(0).getPhoneNumber());
        // The history row records a blocked call and no blocked SMS.
        assertEquals(1, history.get(0).isBolckCall());
        assertEquals(0, history.get(0).isBolckSMS());
        Notification n = notification();
        assertNotNull(n);
        assertEquals(HomeTabLayoutActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("name", false));
    }

    @Test
    public void allButContactsBlocksStrangersAndListedContactsOnly() {
        TestPhone.addContact("Ann", "5552222");
        TestPhone.addContact("Bob", "5556666");
        // Bob is both a phone contact and on the app's list, so in the all-but-contacts mode the
        // list still blocks him.
        new SQLController(context).insertContact(new Contact("5556666", "Bob", 1, 0, 0, null));
        TestPhone.settings().putBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", true).commit();
        ring("5553333");
        ring("5552222");
        ring("5556666");
        // The stranger and the listed contact are blocked and Ann rings through. History returns
        // the later call (5556666) first.
        assertEquals(List.of("5556666", "5553333"), blockedNumbers());
    }

    @Test
    public void blockAllBlocksContactsAndItsNotifySettingDecides() {
        TestPhone.addContact("Ann", "5552222");
        TestPhone.settings().putBoolean("allcall_enabled", true).commit();
        ring("5552222");
        assertEquals(List.of("5552222"), blockedNumbers());
        assertEquals("Ann", new SQLController(context).getAllContactBlockedHistory().get(0).getDisplayName());
        // In block-all mode the history row takes the contact's name, Ann. No notice is posted
        // until KEY_NOTIFICATION_BLOCK_ALL_CALL is set.
        assertNull(notification());

        TestPhone.settings().putBoolean("KEY_NOTIFICATION_BLOCK_ALL_CALL", true).commit();
        ring("5553333");
        assertNotNull(notification());
    }

    @Test
    public void eachModeBlocksOnlyInsideItsTimeWindow() {
        // Each row gives the mode switch, its time-window switch (also the name of the preferences
        // file holding the window), and the number to ring.
        String[][] modes = {{"KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", "setimeUnknowCall", "5553333"},
                {"allcall_enabled", "setimeAllCall", "5554444"}};
        for (String[] mode : modes) {
            // clear() removes the previous pass's switches, so only one mode is on per pass.
            TestPhone.settings().clear().putBoolean(mode[0], true).putBoolean(mode[1], true).commit();
            // The window opens two hours from now, so a call now falls outside it. The window set
            // with -1 and 1 contains now: at 14:xx it runs 13:00 to 15:59, and at 00:xx it runs
            // from 23:00, wrapped, to 01:59.
            TestPhone.blockWindow(mode[1], 2, 3);
            ring(mode[2]);
            assertTrue(mode[0], blockedNumbers().isEmpty());
            TestPhone.blockWindow(mode[1], -1, 1);
            ring(mode[2]);
            assertEquals(mode[0], List.of(mode[2]), blockedNumbers());
            // Removes this number's history rows; blockedNumbers reads the whole history, so the
            // next pass's empty check depends on it.
            new SQLController(context).deleteDataSms(new Contact(mode[2], "", 0, 0));
        }
    }

    @Test
    public void aNumberListedForSmsOnlyRingsThrough() {
        // The number is flagged for SMS only (third argument 0), so its call leaves no history and
        // no notice.
        new SQLController(context).insertContact(new Contact("5551234", "Spam", 0, 1, 1, null));
        ring("5551234");
        assertTrue(blockedNumbers().isEmpty());
        assertNull(notification());
    }

    private void ring(String number) {
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number);
        TestPhone.idle();
    }

    /**
     * Also asserts that every history row is a blocked call.
     */
    private List<String> blockedNumbers() {
        List<String> numbers = new ArrayList<>();
        for (Contact c : new SQLController(context).getAllContactBlockedHistory()) {
            assertEquals(1, c.isBolckCall());
            numbers.add(c.getPhoneNumber());
        }
        return numbers;
    }


    private Notification notification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BLOCK_ID);
    }
}
