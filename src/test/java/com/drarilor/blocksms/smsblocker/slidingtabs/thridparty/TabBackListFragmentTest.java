/*
 * Works the home activity's black-list page through its UI. The first test goes through the add
 * button, AddContactActivity's form, a row click that opens the editor with the entry, and the
 * delete button with its confirm dialog, reading results back from the list adapter and SQLite.
 * Robolectric only records started activities, so the add screen is built by hand from the
 * captured intent. The second test seeds two content rules and checks how their rows are drawn and
 * which screen they open.
 */
package com.drarilor.blocksms.smsblocker.slidingtabs.thridparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.AddContactActivity;
import com.drarilor.blocksms.smsblocker.AddContentActivity;
import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.TestPhone;
import com.drarilor.blocksms.smsblocker.adapter.BlackListArrayAdapter;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabBackListFragmentTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
    }

    @Test
    public void addsOpensAndDeletesANumber() {
        HomeTabLayoutActivity home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup().get();
        TestPhone.idle();
        // The add button uses startActivityForResult, so the intent is read with
        // getNextStartedActivityForResult.
        home.findViewById(R.id.add_new_number).performClick();
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());

        // No result is delivered back to home. The list still shows the entry after idle, so the
        // page picks up the database insert on its own.
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.eidt_display_name)).setText("Spam");
        ((EditText) screen.findViewById(R.id.edt_display_phone)).setText("5551234");
        screen.findViewById(R.id.btn_add).performClick();
        TestPhone.idle();

        ListView list = home.findViewById(R.id.lv_blog);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Spam", text(row, R.id.tv_display_name1));
        assertEquals("5551234", text(row, R.id.tv_display_phone_number1));

        // Clicking the row opens the editor with the entry serialized under bundle "DATA2", key
        // "CONTACT2". An entry saved from this form has the SMS flag set.
        row.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), edit.getComponent().getClassName());
        Contact entry = (Contact) edit.getBundleExtra("DATA2").getSerializable("CONTACT2");
        assertEquals("5551234", entry.getPhoneNumber());
        assertEquals(1, entry.isBolckSMS());

        // Deleting asks first: the dialog message names the number, and OK removes the entry from
        // both the adapter and the database.
        row.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(((TextView) confirm.findViewById(R.id.tv_message_dialog)).getText().toString()
                .contains("5551234"));
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new SQLController(context).getListContactBlosked().isEmpty());

        ((BlackListArrayAdapter) list.getAdapter()).setArrContact(new ArrayList<>(Arrays.asList(entry, entry)));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aContentRuleShowsItsTextAndOpensTheContentScreen() {
        // Content rules use the number "09XXX". Their row shows the content in the name field,
        // hides the phone line and uses the block-content avatar.
        Contact rule = new Contact();
        rule.setPhoneNumber("09XXX");
        rule.setContent("lottery");
        new SQLController(context).insertContact(rule);
        Contact second = new Contact();
        second.setPhoneNumber("09XXX");
        second.setContent("loan offer");
        new SQLController(context).insertContact(second);
        HomeTabLayoutActivity home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup().get();
        TestPhone.idle();
        ListView list = home.findViewById(R.id.lv_blog);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("lottery", text(row, R.id.tv_display_name1));
        assertEquals(View.GONE, row.findViewById(R.id.tv_display_phone_number1).getVisibility());
        ImageView icon = row.findViewById(R.id.img_user_photo1);
        assertEquals(R.drawable.new_ic_avatar_block_content,
                shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A content row opens AddContentActivity, not AddContactActivity, with the rule under
        // bundle "DATA3", key "CONTENT".
        row.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(AddContentActivity.class.getName(), edit.getComponent().getClassName());
        Contact sent = (Contact) edit.getBundleExtra("DATA3").getSerializable("CONTENT");
        assertEquals("lottery", sent.getContent());

        home.findViewById(R.id.add_new_content).performClick();
        assertEquals(AddContentActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Rows follow insertion order, so row 1 is "loan offer". Deleting it leaves "lottery" as
        // row 0.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("lottery", text(list.getAdapter().getView(0, null, list), R.id.tv_display_name1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
