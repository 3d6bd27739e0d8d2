/*
 * Tests the blocked-history list on the home screen's third pager page under Robolectric. setUp
 * puts one number on the block list, opens the home activity and moves the pager to index 2. Each
 * test then feeds incoming texts through TestPhone and reads the rows that the list adapter
 * builds. The first test covers how texts from one number are grouped, what a row shows and that a
 * tap opens that number. The second covers deleting a row and the row coming back on the next
 * text.
 */
package com.drarilor.blocksms.smsblocker.slidingtabs.thridparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.MessagerActitvity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.TestPhone;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TabBlockHistoryFragmentTest {
    private Context context;
    private HomeTabLayoutActivity home;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        // Adds 5551234 under the name Spam; the row assertions below expect that name before the
        // number.
        new SQLController(context).insertContact(new Contact("5551234", "Spam", 0, 1, 0, null));
        home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        TestPhone.idle();
    }

    @Test
    public void showsBlockedSmsAsTheyComeAndOpensTheNumber() {
        ListView list = home.findViewById(R.id.lvExp);
        assertEquals(0, list.getAdapter().getCount());
        TestPhone.receiveSms("5551234", "Buy now");
        TestPhone.receiveSms("5551234", "Last chance");

        // Two texts from one number still give one row; it shows the newer body and a badge
        // counting 2.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The expected date is read from the store's own first history row, so the test does not
        // depend on how dates are formatted.
        String newestDate = new SQLController(context).getAllContactBlockedHistory().get(0).getDate();
        assertEquals("Spam 5551234", text(row, R.id.tv_display_name));
        assertEquals("Last chance", text(row, R.id.tv_phone_number));
        assertEquals(newestDate, text(row, R.id.tv_date));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_inbox).getVisibility());
        assertEquals("2", text(row, R.id.img_inbox));

        // A tap on the row starts MessagerActitvity with the contact packed as "contactsms" inside
        // the "SMS" bundle.
        row.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MessagerActitvity.class.getName(), open.getComponent().getClassName());
        Contact contact = (Contact) open.getBundleExtra("SMS").getSerializable("contactsms");
        assertEquals("5551234", contact.getPhoneNumber());
    }

    @Test
    public void deleteHidesTheRowUntilTheNumberIsBlockedAgain() {
        TestPhone.receiveSms("5551234", "Buy now");
        ListView list = home.findViewById(R.id.lvExp);
        // The row's delete button empties the list at once; the local broadcast and idle() below
        // check that a reload does not bring the row back.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_del).performClick();
        assertEquals(0, list.getAdapter().getCount());
        Utils.sendLocalTransferSMS(context);
        TestPhone.idle();
        assertEquals(0, list.getAdapter().getCount());

        // A new text from the number brings its row back with a count of 1, so the deleted
        // messages are not counted again.
        TestPhone.receiveSms("5551234", "Again");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Again", text(row, R.id.tv_phone_number));
        assertEquals("1", text(row, R.id.img_inbox));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
