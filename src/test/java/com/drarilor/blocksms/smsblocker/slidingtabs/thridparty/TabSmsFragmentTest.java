/*
 * Tests the SMS list on the home screen against the phone stores that TestPhone fills. Messages
 * are inserted before openHome builds the activity, and row() flattens a list row to
 * address|body|badge, where the badge is the unread count or "-" when it is hidden. The tests
 * cover one row per address with contact names, opening a conversation and marking it read, a tap
 * made while the list reloads, and the new-message button. They also cover the SMS_SENT result
 * broadcast, which changes a queued message's type.
 */
package com.drarilor.blocksms.smsblocker.slidingtabs.thridparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.ListSmsManager;
import com.drarilor.blocksms.smsblocker.NewMessagerActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.TestPhone;
import com.drarilor.blocksms.smsblocker.utils.settings.UISettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabSmsFragmentTest {
    private Context context;
    private HomeTabLayoutActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
    }

    /**
     * Must run after the test's inserts, because the list is filled when the activity starts;
     * idle() lets that load finish.
     */
    private void openHome() {
        home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup().get();
        TestPhone.idle();
        list = home.findViewById(R.id.lvSms);
    }

    private String row(int i) {
        View row = list.getAdapter().getView(i, null, list);
        View badge = row.findViewById(R.id.btnIndexRead);
        return ((TextView) row.findViewById(R.id.smsTabAddress)).getText() + "|"
                + ((TextView) row.findViewById(R.id.smsTabBody)).getText() + "|"
                + (badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText() : "-");
    }

    @Test
    public void listsOneRowPerAddressAndOpensIt() {
        TestPhone.addContact("Alice", "5551111");
        // Three unread inbox texts from two addresses; 5551111 is saved as a contact, so its row
        // shows the name Alice.
        TestPhone.insertSms("inbox", "5552222", "old", 1000, 0);
        TestPhone.insertSms("inbox", "5551111", "hello", 2000, 0);
        TestPhone.insertSms("inbox", "5551111", "latest", 3000, 0);
        openHome();
        assertEquals(2, list.getAdapter().getCount());
        // Only the badge, 2 unread, is fixed for Alice's row; the test allows either of her two
        // bodies to be shown.
        assertTrue(row(0), row(0).matches("Alice\\|(hello|latest)\\|2"));
        assertEquals("5552222|old|1", row(1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ListSmsManager.class.getName(), opened.getComponent().getClassName());
        assertEquals("5551111", opened.getStringExtra("number"));
        // Opening the conversation marks both of 5551111's texts read (last field 1), while
        // 5552222 stays 0; the third field is the type, 1 for inbox.
        assertEquals(Arrays.asList("5552222|old|1|0", "5551111|hello|1|1", "5551111|latest|1|1"),
                TestPhone.smsRows(TestPhone.INBOX));
        TestPhone.idle();
        // After idle() the reloaded list hides Alice's badge.
        assertTrue(row(0), row(0).endsWith("|-"));

        home.findViewById(R.id.btnNewSms).performClick();
        assertEquals(NewMessagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapWhileTheListReloadsOpensTheRowShown() {
        TestPhone.insertSms("inbox", "5551111", "first", 1000, 1);
        openHome();
        // This text is newer than the one on screen and takes row 0 once the reload is shown; the
        // tap must still open 5551111, the row displayed when it was made.
        TestPhone.insertSms("inbox", "5552222", "newer", 2000, 1);
        // The reload's background part runs here; its list reaches the screen on the UI thread.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(UISettings.ACTION_UPDATE_UI_MESSAGE));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("5551111", shadowOf(home).getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void sentResultMarksTheMessageSentOrFailed() {
        openHome();
        // insertQueued returns the date_sent value it stored; the SMS_SENT broadcast carries that
        // value as senddate to pick out the message.
        long ok = insertQueued("5553333", "one", 111L);
        long failed = insertQueued("5553333", "two", 222L);
        sendResult(ok, Activity.RESULT_OK);
        sendResult(failed, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // RESULT_OK turns type 6 into 2 (sent), and the generic failure turns it into 5 (failed);
        // read stays 0 in both.
        assertEquals(Arrays.asList("5553333|one|2|0", "5553333|two|5|0"),
                TestPhone.smsRows(TestPhone.SMS));
    }

    private long insertQueued(String address, String body, long sent) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        // 6 is the queued type in the platform's Telephony.Sms message types.
        values.put("type", 6);
        values.put("date_sent", sent);
        context.getContentResolver().insert(Uri.parse("content://sms/sent/"), values);
        return sent;
    }

    private void sendResult(long sent, int code) {
        // Sent as an ordered broadcast so that the given code reaches the receiver through
        // getResultCode(); idle() then runs the work the receiver queued.
        context.sendOrderedBroadcast(new Intent("SMS_SENT").putExtra("senddate", sent),
                null, null, null, code, null, null);
        TestPhone.idle();
    }
}
