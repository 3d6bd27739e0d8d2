/*
 * Robolectric tests of the home screen. They check that its pager holds three titled pages, that
 * the messages list fills from the SMS provider, and that the settings button starts
 * SettingActivity. They also check that the extras on a notification-style intent choose the page,
 * both at launch and through onNewIntent on a running activity. TestPhone.idle() follows each
 * launch, new intent or recreate, so that queued loads have finished before anything is asserted.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTabLayoutActivityTest {

    @Before
    public void setUp() throws Exception {
        TestPhone.start();
    }

    @Test
    public void opensOnItsThreePagesAndTheSettings() {
        // One message is seeded before setup, so the Messages list should show exactly one row.
        TestPhone.insertSms("inbox", "5551234", "Hello there", 1000, 0);
        ActivityController<HomeTabLayoutActivity> controller = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup();
        HomeTabLayoutActivity home = controller.get();
        // Without this idle the list adapter may not have received its loaded rows yet.
        TestPhone.idle();
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Messages", pager.getAdapter().getPageTitle(0));
        assertEquals("Black list", pager.getAdapter().getPageTitle(1));
        assertEquals("History", pager.getAdapter().getPageTitle(2));
        ListView messages = home.findViewById(R.id.lvSms);
        assertEquals(1, messages.getAdapter().getCount());

        home.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // After recreate the new activity reloads the list and must still show the single message.
        controller.recreate();
        TestPhone.idle();
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.lvSms)).getAdapter().getCount());
    }

    @Test
    public void tab3AndNameExtrasOpenTheMessagesAndHistoryPagesAlsoOnARunningHome() {
        // Launching with the "name" extra must open page 2, History.
        ActivityController<HomeTabLayoutActivity> controller =
                Robolectric.buildActivity(HomeTabLayoutActivity.class, notification("name")).setup();
        TestPhone.idle();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());

        // On the running activity, the "tab3" extra moves the pager to page 0 and "name" moves it
        // back to 2.
        controller.newIntent(notification("tab3"));
        TestPhone.idle();
        assertEquals(0, pager.getCurrentItem());
        controller.newIntent(notification("name"));
        TestPhone.idle();
        assertEquals(2, pager.getCurrentItem());
        // An intent with neither extra leaves the current page where it is.
        controller.newIntent(new Intent(TestPhone.context(), HomeTabLayoutActivity.class));
        TestPhone.idle();
        assertEquals(2, pager.getCurrentItem());

        controller.recreate();
        TestPhone.idle();
        // Nothing was seeded in this test, so after recreate the other two page lists have no
        // rows.
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.lvExp)).getAdapter().getCount());
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.lv_blog)).getAdapter().getCount());
    }

    /** The intent AppNotification puts in its notifications. */
    private static Intent notification(String extra) {
        // CLEAR_TOP with SINGLE_TOP makes a running instance receive the intent through
        // onNewIntent instead of starting a second activity.
        return new Intent(TestPhone.context(), HomeTabLayoutActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(extra, true);
    }
}
