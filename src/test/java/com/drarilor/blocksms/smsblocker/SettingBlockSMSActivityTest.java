/*
 * Robolectric tests of the SMS-blocking settings screen and the shared time-window picker.
 * Checkboxes write boolean keys to the "password" preferences file. The "unknown" and "block all"
 * modes clear each other, and each mode's time box can only be clicked while that mode is on. Time
 * boxes start SetTimeBlockActivity, whose request code, 6 to 9, picks which window file it reads
 * and writes. A window is four ints, and the picker refuses a begin that is not strictly before
 * the end, or an end that is not strictly after the begin. Stored windows are shown as "HH:MM -
 * HH:MM" on the settings screen.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingBlockSMSActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestPhone.start();
    }

    @Test
    public void switchesStoreWhatTheReceiverReadsAndTheModesExcludeEachOther() {
        SettingBlockSMSActivity screen = Robolectric.buildActivity(SettingBlockSMSActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        CheckBox unknown = screen.findViewById(R.id.ck_unknow_number);
        CheckBox all = screen.findViewById(R.id.ck_blocl_all);
        CheckBox unknownTime = screen.findViewById(R.id.ck_seting_time);
        CheckBox allTime = screen.findViewById(R.id.ck_seting_all_time);
        // With no mode on, neither time box can be clicked.
        assertFalse(unknownTime.isClickable());
        assertFalse(allTime.isClickable());

        unknown.performClick();
        assertTrue(flag("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS"));
        assertTrue(unknownTime.isClickable());
        unknownTime.performClick();
        assertTrue(flag("setimeUnknowSms"));
        // Code 8 is the unknown-sender SMS window; code 9, below, is the all-SMS window.
        assertTimePicker(shadow.getNextStartedActivityForResult(), 8);

        all.performClick();
        assertTrue(flag("allSms_enabled"));
        assertFalse(unknown.isChecked());
        assertFalse(flag("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS"));
        // Switching to block-all locks the unknown time box and unlocks its own.
        assertFalse(unknownTime.isClickable());
        assertTrue(allTime.isClickable());
        allTime.performClick();
        assertTrue(flag("setimeAllSms"));
        assertTimePicker(shadow.getNextStartedActivityForResult(), 9);
        // Unchecking a time box clears its flag and starts no picker.
        allTime.performClick();
        assertFalse(flag("setimeAllSms"));
        assertNull(shadow.getNextStartedActivityForResult());

        unknown.performClick();
        assertFalse(all.isChecked());
        assertFalse(flag("allSms_enabled"));
        assertTrue(flag("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS"));

        screen.findViewById(R.id.ck_enable_nnotifiaction).performClick();
        assertTrue(flag("KEY_NOTIFICATION_BLOCK_ALL_SMS"));
    }

    @Test
    public void restoringStoredValuesOpensNoPickerAndBlockAllWinsOverContactsOnly() {
        // Both modes are stored as on, to see which one wins when the screen restores them.
        prefs("password").edit().putBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", true)
                .putBoolean("setimeUnknowSms", true).putBoolean("allSms_enabled", true)
                .putBoolean("setimeAllSms", true).putBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", true).commit();
        // This window crosses midnight; stored values are shown as they are, even though the
        // picker would refuse an end before the begin.
        window("setimeAllSms", 22, 30, 6, 15);
        SettingBlockSMSActivity screen = Robolectric.buildActivity(SettingBlockSMSActivity.class).setup().get();

        // Restoring a checked time box must not open the picker; only a user click does.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertFalse(((CheckBox) screen.findViewById(R.id.ck_unknow_number)).isChecked());
        // Block-all wins, and the contacts-only key is written back to false.
        assertFalse(flag("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS"));
        assertTrue(((CheckBox) screen.findViewById(R.id.ck_blocl_all)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.ck_seting_all_time)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.ck_enable_nnotifiaction)).isChecked());
        assertTrue(flag("setimeAllSms"));
        // The unknown window has no stored file, so the screen shows its own default of 00:00 to
        // 05:00, not the picker's whole-day default.
        assertEquals("00:00 - 05:00", text(screen, R.id.tv_call_time_result));
        assertEquals("22:30 - 06:15", text(screen, R.id.tv_all_call_time_result));
    }

    @Test
    public void aPickedWindowIsStoredAndShownOnTheSettingsScreen() {
        SettingBlockSMSActivity screen = Robolectric.buildActivity(SettingBlockSMSActivity.class).setup().get();
        screen.findViewById(R.id.ck_blocl_all).performClick();
        screen.findViewById(R.id.ck_seting_all_time).performClick();
        // The request is for the all-SMS window, code 9, so the picker reads and writes
        // "setimeAllSms".
        Intent request = shadowOf(screen).getNextStartedActivity();

        SetTimeBlockActivity picker = Robolectric.buildActivity(SetTimeBlockActivity.class, request).setup().get();
        assertEquals("00:00", text(picker, R.id.txtTimeDegin));
        assertEquals("23:59", text(picker, R.id.txtTimeEnd));
        pick(picker, R.id.layout_time_begin, 8, 15);
        pick(picker, R.id.layout_time_end, 17, 30);
        assertEquals("08:15", text(picker, R.id.txtTimeDegin));
        assertEquals("17:30", text(picker, R.id.txtTimeEnd));
        picker.findViewById(R.id.btnSetTimeDone).performClick();

        assertTrue(picker.isFinishing());
        assertWindow("setimeAllSms", 8, 15, 17, 30);
        // Done writes only the file chosen by the request code; the unknown window's file stays
        // empty.
        assertTrue(prefs("setimeUnknowSms").getAll().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is passed back to the settings screen by hand, which then shows the
        // new window.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("08:15 - 17:30", text(screen, R.id.tv_all_call_time_result));
    }

    @Test
    public void eachRequestCodeHasItsOwnWindowFile() {
        String[] files = {"setimeUnknowCall", "setimeAllCall", "setimeUnknowSms", "setimeAllSms"};
        // Codes 6 to 9 map in order to the call-unknown, call-all, SMS-unknown and SMS-all files.
        for (int code = 6; code <= 9; code++) {
            // The begin hour is set to the code, so the picker showing "0" + code, for example
            // "07:00" for code 7, proves that it loaded that file.
            window(files[code - 6], code, 0, 20, 0);
            SetTimeBlockActivity picker = Robolectric.buildActivity(SetTimeBlockActivity.class,
                    new Intent(context, SetTimeBlockActivity.class).putExtra("requestCode", code)).setup().get();
            assertEquals("0" + code + ":00", text(picker, R.id.txtTimeDegin));
            pick(picker, R.id.layout_time_end, 21, code);
            picker.findViewById(R.id.btnSetTimeDone).performClick();
            assertWindow(files[code - 6], code, 0, 21, code);
            // The end minute is also set to the code, so the result extra shows which pick was
            // returned.
            assertEquals(code, shadowOf(picker).getResultIntent().getIntExtra("minuteEnd", -1));
        }
    }

    @Test
    public void aBeginNotBeforeTheEndOrAnEndNotAfterTheBeginIsRefused() {
        window("setimeUnknowSms", 8, 15, 17, 30);
        SetTimeBlockActivity picker = Robolectric.buildActivity(SetTimeBlockActivity.class,
                new Intent(context, SetTimeBlockActivity.class).putExtra("requestCode", 8)).setup().get();
        String beginError = context.getString(R.string.set_time_block_begin_error);
        String endError = context.getString(R.string.set_time_block_end_error);

        // The stored end is 17:30, so 18:00 is refused, and so is 17:30, because an equal time is
        // refused too.
        assertRefused(picker, R.id.layout_time_begin, 18, 0, beginError, R.id.txtTimeDegin, "08:15");
        assertRefused(picker, R.id.layout_time_begin, 17, 30, beginError, R.id.txtTimeDegin, "08:15");
        // One minute before the end is accepted and becomes the new begin.
        pick(picker, R.id.layout_time_begin, 17, 29);
        assertEquals("17:29", text(picker, R.id.txtTimeDegin));
        // The end is now checked against the new begin of 17:29, so both 16:59 and 17:29 are
        // refused.
        assertRefused(picker, R.id.layout_time_end, 16, 59, endError, R.id.txtTimeEnd, "17:30");
        assertRefused(picker, R.id.layout_time_end, 17, 29, endError, R.id.txtTimeEnd, "17:30");
        pick(picker, R.id.layout_time_end, 17, 45);
        assertEquals("17:45", text(picker, R.id.txtTimeEnd));

        picker.findViewById(R.id.btnSetTimeCancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Cancel leaves the file as it was, because picks only change the screen until Done.
        assertWindow("setimeUnknowSms", 8, 15, 17, 30);
    }

    private void assertRefused(Activity picker, int row, int hour, int minute, String toast, int field, String kept) {
        // Toasts are counted before the pick, so exactly one new toast is expected for the
        // refusal.
        int toasts = ShadowToast.shownToastCount();
        pick(picker, row, hour, minute);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refused time leaves the field showing its earlier value.
        assertEquals(kept, text(picker, field));
    }

    private static void assertTimePicker(ShadowActivity.IntentForResult started, int requestCode) {
        assertEquals(SetTimeBlockActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The picker chooses its file from this extra, so it must equal the request code.
        assertEquals(requestCode, started.intent.getIntExtra("requestCode", 0));
    }

    private static void pick(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btnSetTimePickerDone).performClick();
        // The dialog closes after Done even when the time is refused.
        assertFalse(dialog.isShowing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void window(String file, int hourBegin, int minuteBegin, int hourEnd, int minuteEnd) {
        // Writes a whole window into the given file, so a test can start from known values.
        prefs(file).edit().putInt("hourBegin", hourBegin).putInt("minuteBegin", minuteBegin)
                .putInt("hourEnd", hourEnd).putInt("minuteEnd", minuteEnd).commit();
    }

    private void assertWindow(String file, int hourBegin, int minuteBegin, int hourEnd, int minuteEnd) {
        SharedPreferences window = prefs(file);
        // All four values are compared as one string, so a failure shows every field at once.
        assertEquals(hourBegin + ":" + minuteBegin + "-" + hourEnd + ":" + minuteEnd,
                window.getInt("hourBegin", -1) + ":" + window.getInt("minuteBegin", -1) + "-"
                        + window.getInt("hourEnd", -1) + ":" + window.getInt("minuteEnd", -1));
    }

    private boolean flag(String key) {
        return prefs("password").getBoolean(key, false);
    }

    private SharedPreferences prefs(String file) {
        // Mode 0 is MODE_PRIVATE. Each window has its own file, separate from the "password" flags
        // file.
        return context.getSharedPreferences(file, 0);
    }
}
