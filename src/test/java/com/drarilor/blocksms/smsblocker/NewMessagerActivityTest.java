/*
 * Robolectric tests of the compose screen. A send writes one sent row, reaches the shadow
 * SmsManager, opens ListSmsManager for the number and finishes the screen; a body of 160
 * characters goes out as multipart text. An empty number or body gives its toast and does nothing.
 * The contact icon opens a three-item chooser, where item 0 is the contacts picker, item 1 the
 * call log and item 2 the SMS log, and each of them fills the number field.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.drarilor.blocksms.smsblocker.data.Item_Add;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NewMessagerActivityTest {
    private Context context;
    private ShadowSmsManager radio;
    private NewMessagerActivity screen;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        // The fake SMS service from ListSmsManagerTest is registered before the screen is built
        // and before anything sends.
        ListSmsManagerTest.phoneHasSmsService();
        radio = shadowOf(SmsManager.getDefault());
        radio.clearLastSentTextMessageParams();
        radio.clearLastSentMultipartTextMessageParams();
        screen = Robolectric.buildActivity(NewMessagerActivity.class).setup().get();
    }

    private EditText number() {
        return screen.findViewById(R.id.edittextAddressMessage);
    }

    private void send(String to, String text) {
        number().setText(to);
        ((EditText) screen.findViewById(R.id.edittextMessage)).setText(text);
        screen.findViewById(R.id.btnSendMessage).performClick();
    }

    @Test
    public void sendsATypedMessageAndOpensTheConversation() {
        send("5551234", "Hello");
        // One sent row for the number is the only row in the provider.
        assertEquals(Arrays.asList("5551234|Hello|6|0"), TestPhone.smsRows(TestPhone.SMS));
        assertEquals("5551234", radio.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Hello", radio.getLastSentTextMessageParams().getText());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListSmsManager.class.getName(), opened.getComponent().getClassName());
        assertEquals("5551234", opened.getStringExtra("number"));
        // After handing over to the conversation screen, the compose screen finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBodyOf160GoesOutInParts() {
        // Sixteen copies of the 10-character text give exactly 160 characters, the shortest body
        // that goes multipart.
        String text = String.join("", Collections.nCopies(16, "abcdefghi "));
        send("5551234", text);
        // A null single-part record shows that only the multipart path was used.
        assertNull(radio.getLastSentTextMessageParams());
        assertEquals("5551234", radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(text, String.join("", radio.getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void emptyFieldsGiveTheirToastsAndSendNothing() {
        // An empty number is rejected first; the next send has a number but an empty body.
        send("", "Hello");
        assertEquals("Enter a phone number", ShadowToast.getTextOfLatestToast());
        send("5551234", "");
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());
        assertTrue(TestPhone.smsRows(TestPhone.SMS).isEmpty());
        assertNull(radio.getLastSentTextMessageParams());
        // Neither refusal starts another screen or finishes this one.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /**
     * Opens the source chooser, picks an item by index, and idles so the chosen source's screen or
     * dialog has appeared.
     */
    private void addFrom(int source) {
        screen.findViewById(R.id.img_show_contact_list_sms).performClick();
        TestPhone.idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, source, 0);
        TestPhone.idle();
    }

    /**
     * Checks the first row's number to confirm the list order, clicks the given row, and expects
     * the dialog to close after the pick.
     */
    private void pickInLogDialog(Dialog dialog, String expectedFirst, int row) {
        ListView list = dialog.findViewById(R.id.lv_contact_from_log);
        assertEquals(expectedFirst, ((Item_Add) list.getItemAtPosition(0)).getNumber());
        // A real row view is built and passed as the clicked view, with its row as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TestPhone.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fillsTheNumberFromContactsCallLogOrSmsLog() throws Exception {
        // The returned id builds the contact URI that comes back in the pick result.
        long id = TestPhone.addContact("Alice", "5557777");
        addFrom(0);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // The pick result carries the contact's URI, and the screen resolves it to that contact's
        // phone number.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + id)));
        assertEquals("5557777", number().getText().toString());

        // Three calls from two numbers: the log dialog shows 2 rows, with 5550001 first because
        // its newest call is latest, so row 1 is 5550002.
        call("5550001", 1000);
        call("5550002", 2000);
        call("5550001", 3000);
        addFrom(1);
        Dialog calls = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) calls.findViewById(R.id.lv_contact_from_log)).getCount());
        pickInLogDialog(calls, "5550001", 1);
        assertEquals("5550002", number().getText().toString());

        TestPhone.insertSms("inbox", "5553333", "a", 1000, 1);
        TestPhone.insertSms("inbox", "5554444", "b", 2000, 1);
        addFrom(2);
        // idle alone does not bring up the SMS-log dialog, so the loop polls for up to 5 seconds,
        // sleeping briefly between checks, until the dialog's list exists.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowDialog.getLatestDialog().findViewById(R.id.lv_contact_from_log) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            TestPhone.idle();
        }
        Dialog sms = ShadowDialog.getLatestDialog();
        assertTrue(sms.isShowing());
        // Once the list dialog is showing, no progress dialog may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        // The newest message's number, 5554444, is first, so row 1 picks 5553333.
        pickInLogDialog(sms, "5554444", 1);
        assertEquals("5553333", number().getText().toString());
    }

    /**
     * Inserts one call-log row with the given number and time and an empty cached name.
     */
    private void call(String from, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, from);
        values.put(CallLog.Calls.CACHED_NAME, "");
        values.put(CallLog.Calls.DATE, date);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }
}
