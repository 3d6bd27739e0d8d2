/*
 * Robolectric tests of the screen that saves a content rule. An add click with an empty text field
 * must show a toast, save nothing and keep the screen open. A filled field saves one rule whose
 * notify flag follows the checkbox, and the screen then finishes. The second test hands a stored
 * rule to the screen in a bundle, checks that the form is prefilled from it, and checks that
 * saving rewrites that row instead of adding a second one.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddContentActivityTest {
    private Context context;
    private SQLController db;

    @Before
    public void setUp() throws Exception {
        // The context from TestPhone.start() is needed before SQLController can be built, so this
        // order is required.
        context = TestPhone.start();
        db = new SQLController(context);
    }

    @Test
    public void savesContentAsARuleAndRefusesEmptyContent() {
        AddContentActivity screen = Robolectric.buildActivity(AddContentActivity.class).setup().get();
        screen.findViewById(R.id.btn_add_content).performClick();
        assertEquals("Enter your content", ShadowToast.getTextOfLatestToast());
        // The refused click must leave the blocked list empty, which rule() would otherwise report
        // as a size failure.
        assertTrue(db.getListContactBlosked().isEmpty());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.edit_display_content_sms)).setText("Lottery");
        ((CheckBox) screen.findViewById(R.id.ck_notifile_content)).setChecked(true);
        screen.findViewById(R.id.btn_add_content).performClick();
        // The test never types a number, so the "09XXX" in the saved row comes from the screen
        // itself; the third field is 1 because the checkbox was ticked.
        assertEquals("09XXX|Lottery|1|1", rule());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editingARuleUpdatesIt() {
        Contact rule = new Contact("09XXX", null, 0, 0, 1, "Lottery");
        db.insertContact(rule);
        Bundle bundle = new Bundle();
        // The rule is read back from the database rather than passing the local object, so the
        // screen receives the row as it was stored.
        bundle.putSerializable("CONTENT", db.getListContactBlosked().get(0));
        // The screen looks for the "DATA3" extra and, inside it, the "CONTENT" key.
        Intent intent = new Intent(context, AddContentActivity.class).putExtra("DATA3", bundle);
        AddContentActivity screen = Robolectric.buildActivity(AddContentActivity.class, intent).setup().get();
        EditText content = screen.findViewById(R.id.edit_display_content_sms);
        CheckBox notify = screen.findViewById(R.id.ck_notifile_content);
        assertEquals("Lottery", content.getText().toString());
        assertTrue(notify.isChecked());

        content.setText("Prize");
        notify.setChecked(false);
        screen.findViewById(R.id.btn_add_content).performClick();
        // rule() still finds exactly one row, so the edit updated the stored rule in place;
        // unticking the box turned the third field from 1 to 0.
        assertEquals("09XXX|Prize|0|1", rule());
    }

    /**
     * rule() asserts that exactly one rule exists, then joins its number, content and two flags
     * with '|', so a single string comparison checks all four.
     */
    private String rule() {
        List<Contact> saved = db.getListContactBlosked();
        assertEquals(1, saved.size());
        Contact c = saved.get(0);
        return c.getPhoneNumber() + "|" + c.getContent() + "|" + c.isBolckNotify() + "|" + c.isBolckContent();
    }
}
