/*
 * Robolectric tests of the screen that shows one number's blocked history. setUp stores three
 * history rows for that number, one each for a blocked SMS, a blocked call and blocked content. It
 * passes the first row of getAllContactBlockedHistory as "contactsms" inside the "SMS" bundle and
 * builds the screen. The tests check the row order and labels, that opening the screen leaves the
 * summary row with getInbox 0, the dial and reply intents, delete-all behind a custom confirm
 * dialog, long-press delete or copy, and setArrContact.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.adapter.MessagerArrayAdapter;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagerActitvityTest {
    private Context context;
    private SQLController db;
    private MessagerActitvity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        db = new SQLController(context);
        blocked(1, 0, 0, "Buy now", "2024/01/01 10:00:00");
        blocked(0, 1, 0, null, "2024/01/01 11:00:00");
        blocked(0, 0, 1, "Win a prize", "2024/01/01 12:00:00");
        Bundle bundle = new Bundle();
        // All three rows share one number, so the first summary row identifies the number the
        // screen shows.
        bundle.putSerializable("contactsms", db.getAllContactBlockedHistory().get(0));
        Intent intent = new Intent(context, MessagerActitvity.class).putExtra("SMS", bundle);
        screen = Robolectric.buildActivity(MessagerActitvity.class, intent).setup().get();
        list = screen.findViewById(R.id.lvmessagerblocker);
    }

    @Test
    public void showsTheNumbersBlocksMarksThemReadAndCallsOrReplies() {
        assertEquals(3, list.getAdapter().getCount());
        // Rows are newest first by the date strings given in setUp, so the content block comes
        // first and the SMS block last.
        assertEquals("Blocked by content|Win a prize", row(0));
        // The call row was stored with null text, so its message line is empty.
        assertEquals("Blocked call|", row(1));
        assertEquals("Blocked SMS|Buy now", row(2));
        assertEquals(0, db.getAllContactBlockedHistory().get(0).getInbox());

        screen.findViewById(R.id.button_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        // The call button opens the dialer through ACTION_DIAL with a tel: URI, not a direct call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        screen.findViewById(R.id.button_send).performClick();
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListSmsManager.class.getName(), reply.getComponent().getClassName());
        // The reply button opens the conversation screen with the number in the "number" extra.
        assertEquals("5551234", reply.getStringExtra("number"));
    }

    @Test
    public void deletesAllAfterTheConfirm() {
        screen.findViewById(R.id.button_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel closes the custom dialog without deleting anything, so all three rows remain.
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertEquals(3, db.getMessagerContactHistory(number()).size());

        screen.findViewById(R.id.button_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Idling lets the delete's queued work finish before the adapter is checked.
        TestPhone.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(db.getMessagerContactHistory(number()).isEmpty());
        // Deleting also removes the number from the summary list.
        assertTrue(db.getAllContactBlockedHistory().isEmpty());
    }

    @Test
    public void longPressDeletesOneOrCopiesIt() {
        // Row 2 is the blocked SMS. Dialog item 0 then asks for a confirm, and the positive button
        // deletes it; the call row stays at position 1.
        longPress(2);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, db.getMessagerContactHistory(number()).size());
        assertEquals("Blocked call|", row(1));

        longPress(0);
        // Item 1 copies the row's message text, here the content row's, to the clipboard.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Win a prize", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aReplacedListSetsTheRowCount() {
        // subList is copied into a new ArrayList because setArrContact takes an ArrayList; the
        // adapter count must follow the replaced list.
        ArrayList<Contact> one = new ArrayList<>(db.getMessagerContactHistory(number()).subList(0, 1));
        ((MessagerArrayAdapter) list.getAdapter()).setArrContact(one);
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Builds a history row for 5551234 with the given SMS and call flags and text. The content
     * flag is set through its setter after construction, then the row is stored.
     */
    private void blocked(int sms, int call, int content, String text, String date) {
        Contact row = new Contact(0, "Spam", "5551234", null, call, sms, 0, date, 1, 0, 0, text,
                "5551234", 0);
        row.setBolckContent(content);
        db.insertContactHistory(row);
    }

    /**
     * A Contact carrying only the phone number is enough as the key for getMessagerContactHistory.
     */
    private static Contact number() {
        Contact contact = new Contact();
        contact.setPhoneNumber("5551234");
        return contact;
    }

    private void longPress(int position) {
        // getChildAt counts only laid-out children, so the list is idled first; with all three
        // rows on screen, child index equals adapter position.
        TestPhone.idle();
        list.getChildAt(position).performLongClick();
    }

    private String row(int position) {
        // Joins the row's title and message text with '|' for a single comparison.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_display_title)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_display_message)).getText();
    }
}
