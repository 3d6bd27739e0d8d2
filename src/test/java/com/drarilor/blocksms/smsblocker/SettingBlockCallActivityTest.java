/*
 * Robolectric tests of the call-blocking settings screen and of the SMS time-window picker. Each
 * checkbox writes a boolean key to the "password" preferences file. The "unknown numbers" and
 * "block all" modes clear each other, and the two time boxes start SetTimeBlockActivity with
 * request codes 6 and 7, passing the same code as an extra. A window returned as four int extras
 * is shown as zero-padded "HH:MM - HH:MM" text. The SMS picker stores its window in the
 * "setimeAllSms" file only on Done, and returns the same four values as extras.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarilor.blocksms.smsblocker.blockTime.SetTimeBlockActivity;
import com.drarilor.blocksms.smsblocker.blockTime.SetTimeBlockSMSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingBlockCallActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
    }

    @Test
    public void callSwitchesStoreTheCallKeysAndTheModesExcludeEachOther() {
        SettingBlockCallActivity screen = Robolectric.buildActivity(SettingBlockCallActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        CheckBox unknown = screen.findViewById(R.id.ck_unknow_number);
        CheckBox all = screen.findViewById(R.id.ck_blocl_all);

        // The unknown-number box is backed by the "except contacts" key.
        unknown.performClick();
        assertTrue(flag("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS"));
        // Checking the time box also records "setimeUnknowCall" before it opens the picker.
        screen.findViewById(R.id.ck_seting_time).performClick();
        assertTrue(flag("setimeUnknowCall"));
        ShadowActivity.IntentForResult unknownWindow = shadow.getNextStartedActivityForResult();
        assertEquals(SetTimeBlockActivity.class.getName(), unknownWindow.intent.getComponent().getClassName());
        assertEquals(6, unknownWindow.requestCode);
        // The picker reads this extra to choose its window, so it must equal the request code.
        assertEquals(6, unknownWindow.intent.getIntExtra("requestCode", 0));

        // Turning on block-all unchecks the unknown-number mode and writes its key back to false.
        all.performClick();
        assertTrue(flag("allcall_enabled"));
        assertFalse(unknown.isChecked());
        assertFalse(flag("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS"));
        screen.findViewById(R.id.ck_seting_all_time).performClick();
        assertTrue(flag("setimeAllCall"));
        ShadowActivity.IntentForResult allWindow = shadow.getNextStartedActivityForResult();
        assertEquals(7, allWindow.requestCode);
        assertEquals(7, allWindow.intent.getIntExtra("requestCode", 0));
        Intent picked = new Intent().putExtra("hourBegin", 21).putExtra("minuteBegin", 5)
                .putExtra("hourEnd", 23).putExtra("minuteEnd", 0);
        // The result is delivered by hand. Minute 5 is zero-padded, giving "21:05 - 23:00".
        shadow.receiveResult(allWindow.intent, Activity.RESULT_OK, picked);
        assertEquals("21:05 - 23:00", text(screen, R.id.tv_all_call_time_result));

        // The exclusion works in both directions: re-checking unknown numbers clears block-all.
        unknown.performClick();
        assertFalse(all.isChecked());
        assertFalse(flag("allcall_enabled"));
        screen.findViewById(R.id.ck_enable_nnotifiaction).performClick();
        // The notification box on this screen sets only the call key; the SMS key stays false.
        assertTrue(flag("KEY_NOTIFICATION_BLOCK_ALL_CALL"));
        assertFalse(flag("KEY_NOTIFICATION_BLOCK_ALL_SMS"));
        // Both earlier picker intents were already taken, so this shows that neither the mode
        // switches nor the notification box opened another picker.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void theAllSmsWindowIsStoredAndReturnedOnDoneAndKeptOnCancel() {
        SetTimeBlockSMSActivity picker = Robolectric.buildActivity(SetTimeBlockSMSActivity.class).setup().get();
        // With nothing stored, the window defaults to the whole day.
        assertEquals("00:00", text(picker, R.id.txtTimeDeginSMS));
        assertEquals("23:59", text(picker, R.id.txtTimeEndSMS));
        pick(picker, R.id.layout_time_begin_SMS, 9, 5);
        pick(picker, R.id.layout_time_endSMS, 17, 45);
        assertEquals("09:05", text(picker, R.id.txtTimeDeginSMS));
        assertEquals("17:45", text(picker, R.id.txtTimeEndSMS));
        picker.findViewById(R.id.btnSetTimeDoneSMS).performClick();

        assertTrue(picker.isFinishing());
        SharedPreferences window = context.getSharedPreferences("setimeAllSms", 0);
        assertEquals(9, window.getInt("hourBegin", -1));
        assertEquals(5, window.getInt("minuteBegin", -1));
        assertEquals(17, window.getInt("hourEnd", -1));
        assertEquals(45, window.getInt("minuteEnd", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The four extras are joined into one string, unpadded, so that a failure shows all of
        // them at once.
        assertEquals("9:5-17:45", result.getIntExtra("hourBegin", -1) + ":" + result.getIntExtra("minuteBegin", -1)
                + "-" + result.getIntExtra("hourEnd", -1) + ":" + result.getIntExtra("minuteEnd", -1));

        // A fresh picker shows the stored window, which proves it reads the file on start.
        SetTimeBlockSMSActivity again = Robolectric.buildActivity(SetTimeBlockSMSActivity.class).setup().get();
        assertEquals("09:05", text(again, R.id.txtTimeDeginSMS));
        assertEquals("17:45", text(again, R.id.txtTimeEndSMS));
        pick(again, R.id.layout_time_begin_SMS, 10, 0);
        again.findViewById(R.id.btnSetTimeCancelSMS).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        // Cancel writes nothing, so the hour picked in the dialog is not saved and the stored 9
        // remains.
        assertEquals(9, window.getInt("hourBegin", -1));
    }

    private static void pick(Activity screen, int row, int hour, int minute) {
        // Clicking a time row opens the time dialog; the most recent dialog is the one just
        // opened.
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        // The dialog's Done button copies the picked time to the row.
        dialog.findViewById(R.id.btnSetTimePickerDone).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean flag(String key) {
        // Every on/off switch lives in the same "password" file, with false as the default.
        return context.getSharedPreferences("password", 0).getBoolean(key, false);
    }
}
