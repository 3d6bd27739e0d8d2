/*
 * Robolectric tests of the settings list. They check that its five rows show titles and check
 * marks read from the "password" preferences file, and which screen or store link each row opens
 * with which request code. They also check that the About screen shows the app's name and text,
 * and that results from the SMS and password screens make the list reread its flags. Rows are
 * clicked through the adapter's own views, and each started intent is taken from the activity
 * shadow before the next click.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
    }

    @Test
    public void fiveRowsShowTheStoredFlagsAndEachOpensItsScreen() {
        // "allSms_enabled" drives row 0's mark and "enabled" drives row 1's mark; the remaining
        // rows always show the transparent image.
        prefs().edit().putBoolean("allSms_enabled", true).putBoolean("enabled", false).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_setting);
        assertEquals(5, list.getAdapter().getCount());
        String[] titles = {"Block SMS", "Password", "More apps", "About", "Gift"};
        int[] marks = {R.drawable.img_check, R.drawable.img_uncheck, R.drawable.ic_tranferent,
                R.drawable.ic_tranferent, R.drawable.ic_tranferent};
        for (int i = 0; i < 5; i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.titleSetting);
            assertEquals(titles[i], title.getText().toString());
            assertEquals(marks[i], mark(list, i));
        }

        ShadowActivity shadow = shadowOf(settings);
        // A null entry marks a row that opens a store link instead of a screen of this app.
        Class<?>[] screens = {SettingBlockSMSActivity.class, SettingPasswordActivity.class, null,
                AboutActivity.class, null};
        // Request codes are only checked for rows that open a screen; the zeros are placeholders.
        int[] requestCodes = {2, 3, 0, 4, 0};
        for (int i = 0; i < 5; i++) {
            // Each click's intent is taken at once, so the queue never holds intents from earlier
            // rows.
            click(list, i);
            if (screens[i] == null) {
                // Store rows start a plain ACTION_VIEW intent on a "market" URI, not an activity
                // for a result.
                Intent market = shadow.getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, market.getAction());
                assertEquals("market", market.getData().getScheme());
            } else {
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
                assertEquals(requestCodes[i], started.requestCode);
            }
        }
    }

    @Test
    public void aboutOpensFromSettingsWithTheAppsNameAndText() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 3 is About. Its intent is taken from the plain started queue and used to build the
        // About screen.
        click(settings.findViewById(R.id.lv_setting), 3);
        Intent started = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals(context.getString(R.string.app_name_sms_locker),
                ((TextView) about.findViewById(R.id.txtlabel)).getText().toString());
        assertEquals(context.getString(R.string.about_text),
                ((TextView) about.findViewById(R.id.about_text_view)).getText().toString());
        // The top image works as a back button and finishes the screen.
        about.findViewById(R.id.imageView1).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void returningFromTheSmsSettingsOrThePasswordScreenRereadsTheirFlags() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_setting);
        // With no flags stored, rows 0 and 1 both start unchecked.
        assertEquals(R.drawable.img_uncheck, mark(list, 0));
        assertEquals(R.drawable.img_uncheck, mark(list, 1));

        click(list, 0);
        Intent smsSettings = shadowOf(settings).getNextStartedActivity();
        // The flag changes while the SMS screen is open. A cancelled result still makes the list
        // reread it, so only row 0 changes.
        prefs().edit().putBoolean("allSms_enabled", true).commit();
        shadowOf(settings).receiveResult(smsSettings, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.img_check, mark(list, 0));
        assertEquals(R.drawable.img_uncheck, mark(list, 1));

        click(list, 1);
        Intent password = shadowOf(settings).getNextStartedActivity();
        prefs().edit().putBoolean("enabled", true).commit();
        // An OK result from the password screen rereads "enabled", turning row 1's mark on.
        shadowOf(settings).receiveResult(password, Activity.RESULT_OK, null);
        assertEquals(R.drawable.img_check, mark(list, 1));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("password", 0);
    }

    private static void click(ListView list, int row) {
        // The row's view comes from the adapter, and the row number is passed as both the position
        // and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static int mark(ListView list, int row) {
        ImageView check = list.getAdapter().getView(row, null, list).findViewById(R.id.cbSetting);
        // Compares marks by the drawable's source resource id, since the image holds no id of its
        // own.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }
}
