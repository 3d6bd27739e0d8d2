/*
 * Robolectric tests of the conversation screen for one number, which is passed in the "number"
 * extra. They cover listing only that number's messages, and sending, which writes a row to the
 * SMS provider and reaches the shadow SmsManager as single or multipart text. They also cover
 * refusing empty input, long-press delete or copy, delete-all, a reload broadcast, and marking
 * messages read on back. setUp registers a fake SMS service before anything calls SmsManager, and
 * clears the shadow's last-sent records so that a null record means the current test sent nothing.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.drarilor.blocksms.smsblocker.utils.settings.UISettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListSmsManagerTest {
    private static final String NUMBER = "5551234";
    private Context context;
    private ShadowSmsManager radio;
    private ListSmsManager screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        // The service must be registered before the screen sends, because divideMessage asks it
        // for the preferred subscription.
        phoneHasSmsService();
        radio = shadowOf(SmsManager.getDefault());
        radio.clearLastSentTextMessageParams();
        radio.clearLastSentMultipartTextMessageParams();
    }

    /** The phone's SMS service, which divideMessage asks for the preferred subscription. */
    static void phoneHasSmsService() {
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? (Object) 1
                        : method.getReturnType() == boolean.class ? (Object) false : null));
    }

    /**
     * Idling after setup lets the background load fill the list before the list view is cached for
     * the helpers.
     */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(ListSmsManager.class, intent).setup().get();
        TestPhone.idle();
        list = screen.findViewById(R.id.lvBodySMS);
    }

    private void open() {
        open(new Intent(context, ListSmsManager.class).putExtra("number", NUMBER));
    }

    /**
     * A fresh row view is built from the adapter for each call, so the result does not depend on
     * which rows the ListView has laid out; the SmsNumber view holds the message body.
     */
    private String body(int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.SmsNumber)).getText().toString();
    }

    private List<String> shownBodies() {
        List<String> bodies = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            bodies.add(body(row));
        }
        // Sorting makes comparisons independent of the adapter's row order.
        Collections.sort(bodies);
        return bodies;
    }

    private void send(String text) {
        ((EditText) screen.findViewById(R.id.editTextSendBodySMS)).setText(text);
        screen.findViewById(R.id.btnSend).performClick();
        // The idle lets the list refresh that follows a send reach the adapter.
        TestPhone.idle();
    }

    private void clickInLatestDialog(int item) {
        // performItemClick with a null view selects the dialog item by index alone.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
        TestPhone.idle();
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhone.idle();
    }

    @Test
    public void showsTheNumbersMessagesAndSendsOne() {
        TestPhone.insertSms("inbox", NUMBER, "Hello", 1000, 1);
        TestPhone.insertSms("sent", NUMBER, "Hi back", 2000, 1);
        // This message belongs to another number and must not appear in the conversation.
        TestPhone.insertSms("inbox", "5559999", "Other", 3000, 1);
        open();
        assertEquals(Arrays.asList("Hello", "Hi back"), shownBodies());

        send("See you");
        // The three seeded rows stay unchanged and the sent message is appended as a fourth row
        // for NUMBER.
        assertEquals(Arrays.asList(NUMBER + "|Hello|1|1", NUMBER + "|Hi back|2|1", "5559999|Other|1|1",
                NUMBER + "|See you|6|0"), TestPhone.smsRows(TestPhone.SMS));
        assertEquals(NUMBER, radio.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("See you", radio.getLastSentTextMessageParams().getText());
        assertEquals(Arrays.asList("Hello", "Hi back", "See you"), shownBodies());
        // A successful send clears the input field.
        assertEquals("", ((EditText) screen.findViewById(R.id.editTextSendBodySMS)).getText().toString());
    }

    @Test
    public void anEmptyBodyOrNumberSendsNothing() {
        open();
        // A number is present but the body is empty, which gives the message toast.
        send("");
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());

        // Without the "number" extra, even a non-empty body is refused with the number toast.
        open(new Intent(context, ListSmsManager.class));
        send("Hello");
        assertEquals("Enter a phone number", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt wrote a row or reached either send path.
        assertTrue(TestPhone.smsRows(TestPhone.SMS).isEmpty());
        assertNull(radio.getLastSentTextMessageParams());
        assertNull(radio.getLastSentMultipartTextMessageParams());
    }

    @Test
    public void aBodyOf160OrMoreGoesOutInParts() {
        open();
        // These two lengths sit on the boundary: 159 characters go through sendTextMessage, while
        // 160 go through the multipart path. After the 160 send, the single-part record still
        // holds the 159 text, which proves the longer body did not use it.
        String short159 = repeat(159);
        String long160 = repeat(160);
        send(short159);
        assertEquals(short159, radio.getLastSentTextMessageParams().getText());
        assertNull(radio.getLastSentMultipartTextMessageParams());
        send(long160);
        assertEquals(short159, radio.getLastSentTextMessageParams().getText());
        assertEquals(NUMBER, radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // Joining the parts back together must give the whole original body.
        assertEquals(long160, String.join("", radio.getLastSentMultipartTextMessageParams().getParts()));
    }

    /**
     * Repeats a 10-character pattern and cuts the result to length; for 159 that is 15 full copies
     * plus "abcdefghi".
     */
    private static String repeat(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append("abcdefghi ");
        }
        return text.substring(0, length);
    }

    @Test
    public void longPressDeletesOrCopiesOneMessageAndTheBinDeletesAll() {
        TestPhone.insertSms("inbox", NUMBER, "one", 1000, 1);
        TestPhone.insertSms("inbox", NUMBER, "two", 2000, 1);
        TestPhone.insertSms("inbox", NUMBER, "three", 3000, 1);
        TestPhone.insertSms("inbox", "5559999", "other", 4000, 1);
        open();
        // The body is read before the action because row order comes from the adapter.
        String copied = body(2);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        // In the long-press dialog, item 1 copies the message to the clipboard.
        clickInLatestDialog(1);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String deleted = body(0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Item 0 only asks for a confirm, so the row count stays at 4 until confirm() is called.
        clickInLatestDialog(0);
        assertEquals(4, TestPhone.smsRows(TestPhone.SMS).size());
        confirm();
        assertEquals(3, TestPhone.smsRows(TestPhone.SMS).size());
        // The deleted row is matched in the same format as the seeded rows.
        assertFalse(TestPhone.smsRows(TestPhone.SMS).contains(NUMBER + "|" + deleted + "|1|1"));
        assertEquals(2, list.getAdapter().getCount());

        // The bin removes every message of NUMBER after its own confirm, while the other number's
        // row survives.
        screen.findViewById(R.id.imgRecyclebin).performClick();
        TestPhone.idle();
        assertEquals(3, TestPhone.smsRows(TestPhone.SMS).size());
        confirm();
        assertEquals(Arrays.asList("5559999|other|1|1"), TestPhone.smsRows(TestPhone.SMS));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aReloadKeepsTheShownListUntilItsResultArrives() {
        TestPhone.insertSms("inbox", NUMBER, "one", 1000, 1);
        TestPhone.insertSms("inbox", NUMBER, "two", 2000, 1);
        open();
        // The reload's background part runs here; its list reaches the screen on the UI thread.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(UISettings.ACTION_UPDATE_UI_MESSAGE));
        // No idle has run, so the reload's result has not arrived yet; the list must still show
        // the old rows rather than being cleared while the reload is pending.
        assertEquals(Arrays.asList("one", "two"), shownBodies());
    }

    @Test
    public void backMarksTheNumbersInboxRead() {
        TestPhone.insertSms("inbox", NUMBER, "one", 1000, 0);
        TestPhone.insertSms("inbox", "5559999", "other", 2000, 0);
        open();
        // Back goes through onKeyDown. Only NUMBER's inbox row changes its last field from 0 to 1,
        // while the other number's row stays at 0, and the screen finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(NUMBER + "|one|1|1", "5559999|other|1|0"), TestPhone.smsRows(TestPhone.INBOX));
        assertTrue(screen.isFinishing());
    }
}
