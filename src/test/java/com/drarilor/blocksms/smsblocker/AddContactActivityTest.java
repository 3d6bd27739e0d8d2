/*
 * Robolectric tests of AddContactActivity that drive its views and dialogs and then read the black
 * list back through SQLController. They cover saving a typed number, refusing an empty one,
 * editing an entry passed in the intent, and filling the name and number fields from the contacts
 * picker, the call log and the SMS log. TestPhone supplies the context and the contact and SMS
 * rows, and it is idled after each chooser tap so posted work runs.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {
    private Context context;
    private SQLController db;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        db = new SQLController(context);
    }

    @Test
    public void savesATypedNumberWithItsFlagsAndRefusesAnEmptyOne() {
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // The call-blocking row is expected to be hidden on this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_block_call).getVisibility());
        screen.findViewById(R.id.btn_add).performClick();
        // An empty number shows a toast, saves nothing and keeps the screen open.
        assertEquals("Enter a phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getListContactBlosked().isEmpty());
        assertFalse(screen.isFinishing());

        edit(screen, R.id.eidt_display_name).setText("Spam");
        edit(screen, R.id.edt_display_phone).setText("5551234");
        ((CheckBox) screen.findViewById(R.id.ck_notifile)).setChecked(true);
        screen.findViewById(R.id.btn_add).performClick();
        List<Contact> saved = db.getListContactBlosked();
        assertEquals(1, saved.size());
        // Name, number, call, SMS and notify flags as flags() joins them: a typed number is saved
        // with SMS blocking on, call blocking off, and notify following the checkbox.
        assertEquals("Spam|5551234|0|1|1", flags(saved.get(0)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editingAnEntryUpdatesIt() {
        db.insertContact(new Contact("5551234", "Spam", 0, 1, 1, null));
        Bundle bundle = new Bundle();
        // The entry read back from the database, with its id, is passed in the extra bundle, so
        // saving updates that row and the list still holds one entry.
        bundle.putSerializable("CONTACT2", db.getListContactBlosked().get(0));
        Intent intent = new Intent(context, AddContactActivity.class).putExtra("DATA2", bundle);
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class, intent).setup().get();
        assertEquals("5551234", edit(screen, R.id.edt_display_phone).getText().toString());
        CheckBox notify = screen.findViewById(R.id.ck_notifile);
        assertTrue(notify.isChecked());

        edit(screen, R.id.edt_display_phone).setText("5559999");
        notify.setChecked(false);
        screen.findViewById(R.id.btn_add).performClick();
        List<Contact> saved = db.getListContactBlosked();
        assertEquals(1, saved.size());
        assertEquals("Spam|5559999|0|1|0", flags(saved.get(0)));
    }

    @Test
    public void picksFromContactsCallLogAndSmsLog() throws Exception {
        long ann = TestPhone.addContact("Ann", "5557777");
        // 5550001 appears twice. The call log list is expected to hold one row per number with the
        // newest call first, so Carl at date 2000 is row 0.
        call("5550001", "Bob", 1000);
        call("5550002", "Carl", 2000);
        call("5550001", "Bob", 500);
        TestPhone.insertSms("inbox", "5558888", "Hi", 1000, 1);
        TestPhone.insertSms("inbox", "5557777", "Hello", 2000, 1);
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        choose(screen, 0);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the contacts picker with the contact's URI, as the picker would.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ann)));
        assertFields(screen, "Ann", "5557777");

        choose(screen, 1);
        ListView calls = ShadowDialog.getLatestDialog().findViewById(R.id.lv_contact_from_log);
        assertEquals(2, calls.getAdapter().getCount());
        calls.performItemClick(null, 0, 0);
        assertFields(screen, "Carl", "5550002");

        choose(screen, 2);
        Dialog progress = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 5000;
        // Choosing the SMS log shows a progress dialog first, and the loop idles for up to five
        // seconds until another dialog replaces it.
        while (ShadowDialog.getLatestDialog() == progress && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            TestPhone.idle();
        }
        ListView senders = ShadowDialog.getLatestDialog().findViewById(R.id.lv_contact_from_log);
        assertEquals(2, senders.getAdapter().getCount());
        View first = senders.getAdapter().getView(0, null, senders);
        // The newest sender, 5557777, is shown by its contact name. 5558888 matches no contact, so
        // its number fills both fields.
        assertEquals("Ann", ((TextView) first.findViewById(R.id.item_add_name)).getText().toString());
        senders.performItemClick(null, 1, 0);
        assertFields(screen, "5558888", "5558888");
        // The progress dialog must be dismissed once the sender list is shown.
        assertFalse(progress.isShowing());
    }

    private static void choose(AddContactActivity screen, int item) {
        screen.findViewById(R.id.img_show_contact_list).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Chooser item order: 0 contacts, 1 call log, 2 SMS log.
        chooser.getListView().performItemClick(null, item, 0);
        TestPhone.idle();
    }

    private void call(String number, String name, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, date);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static void assertFields(Activity screen, String name, String number) {
        assertEquals(name, edit(screen, R.id.eidt_display_name).getText().toString());
        assertEquals(number, edit(screen, R.id.edt_display_phone).getText().toString());
    }

    private static EditText edit(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Joined with pipes so one assert checks all five stored fields at once.
     */
    private static String flags(Contact c) {
        return c.getDisplayName() + "|" + c.getPhoneNumber() + "|" + c.isBolckCall() + "|"
                + c.isBolckSMS() + "|" + c.isBolckNotify();
    }
}
