/*
 * Tests AppNotification against Robolectric's notification manager. Notices are read back by id,
 * and each content intent is checked for the activity it targets and the boolean extra it carries.
 * The helper open launches HomeTabLayoutActivity with one of those extras and returns its pager,
 * so a test can see which page is shown and which notice gets cancelled. setUp calls
 * TestPhone.start first, so every test begins with fresh statics and empty stores.
 */
package com.drarilor.blocksms.smsblocker.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationTest {
    /**
     * Id of the block notices. Call blocks and SMS blocks both use it, so a later block notice
     * replaces an earlier one.
     */
    private static final int BLOCK_ID = 2390489;
    /**
     * Id of the new-message notice.
     */
    private static final int NEW_SMS_ID = 12121;
    private Context context;
    private AppNotification app;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
        app = new AppNotification(context);
    }

    @Test
    public void eachNotificationOpensHomeOnItsPage() {
        // With an empty display name the text falls back to the number ("5551234 was blocked");
        // the call notice that follows has the name "Spam", so its text uses the name.
        app.blockSMSNotification("5551234", "", "Buy now");
        assertOpens(BLOCK_ID, "name", "5551234 was blocked");
        app.callNotificationCall("5551234", "Spam", "");
        assertOpens(BLOCK_ID, "name", "Spam was blocked");

        // The new-message notice depends on what is in the SMS store, so a message is inserted
        // before each call. With one stored message the text is that message's body; with two, the
        // title becomes "2 new messages".
        TestPhone.insertSms("inbox", "5556666", "Lunch", 1000, 0);
        app.newSMSNotification("5556666", null, "Lunch");
        assertOpens(NEW_SMS_ID, "tab3", "Lunch");
        TestPhone.insertSms("inbox", "5557777", "Hi", 2000, 0);
        app.newSMSNotification("5557777", "Bo", "Hi");
        assertEquals("2 new messages", title(NEW_SMS_ID));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // openChatNotification rebuilds the notice from the store alone. After cancelAll it posts
        // the notice again with empty text and the same count, and once the store is emptied it
        // posts nothing.
        app.openChatNotification();
        assertOpens(NEW_SMS_ID, "tab3", "");
        assertEquals("2 new messages", title(NEW_SMS_ID));
        context.getContentResolver().delete(TestPhone.SMS, null, null);
        app.openChatNotification();
        assertNull(notifications().getNotification(NEW_SMS_ID));
    }

    @Test
    public void openingAPageClearsItsNotification() {
        app.blockSMSNotification("5551234", "Spam", "Buy now");
        app.newSMSNotification("5556666", "Bo", "Lunch");
        // The "name" extra shows page 2 and cancels only the block notice. Further down, "tab3"
        // shows page 0 and cancels only the new-message notice.
        assertEquals(2, open("name").getCurrentItem());
        assertNull(notifications().getNotification(BLOCK_ID));
        assertNotNull(notifications().getNotification(NEW_SMS_ID));

        app.blockSMSNotification("5551234", "Spam", "Buy now");
        assertEquals(0, open("tab3").getCurrentItem());
        assertNull(notifications().getNotification(NEW_SMS_ID));
        assertNotNull(notifications().getNotification(BLOCK_ID));
    }

    @Test
    public void aSoundThatCannotBeOpenedLeavesTheVibration() throws Exception {
        // Makes the default notification sound throw IOException when loaded. With the ringer set
        // to normal, the test passes only if that failure does not stop the 400 ms vibration.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
                new IOException("no sound"));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app.playNotification();
        assertEquals(400, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    private ViewPager open(String extra) {
        Intent intent = new Intent(context, HomeTabLayoutActivity.class).putExtra(extra, true);
        // setup() runs the activity through create, start and resume; the idle that follows lets
        // posted work settle the pager's current item.
        HomeTabLayoutActivity home = Robolectric.buildActivity(HomeTabLayoutActivity.class, intent)
                .setup().get();
        TestPhone.idle();
        return home.findViewById(R.id.pager);
    }

    /**
     * Requires the notice to exist, its pending intent to target HomeTabLayoutActivity with the
     * given extra set to true, and its text to match. String.valueOf turns a missing text into
     * "null", so a notice without text fails when "" is expected.
     */
    private void assertOpens(int id, String extra, String text) {
        Notification n = notifications().getNotification(id);
        assertNotNull(n);
        // getSavedIntent returns the intent the PendingIntent was built from, without sending it.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeTabLayoutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(true, intent.getBooleanExtra(extra, false));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private String title(int id) {
        return String.valueOf(notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
