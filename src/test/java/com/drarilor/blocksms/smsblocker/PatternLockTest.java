/*
 * Robolectric tests of the pattern lock, driven the way a user would drive it. Rows of the
 * password settings list are clicked, and each test reads back the pattern-screen intent that the
 * click started for a result. That screen is then built from the intent, fed simulated finger
 * drags over its 3x3 grid, and its result is returned to the list by hand. Assertions check the
 * hint text, whether the screen is finishing, and the "password" preferences file, where the
 * pattern is stored as the cell indices it passed through, together with an "enabled" flag. Cell
 * indices run 0 to 8 in rows, from the top left.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    /**
     * Side length in pixels given to a pattern view that has not been laid out yet, so each cell
     * is 100 px square and cell 4's centre is at (150, 150).
     */
    private static final int SIZE = 300;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the context and preferences that
        // TestPhone.start returns.
        context = TestPhone.start();
    }

    @Test
    public void aConfirmedPatternLocksTheAppUntilItIsDrawn() {
        // With no pattern stored yet, both row 0 and row 1 start the new-pattern action.
        SettingPasswordActivity password = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        ListView rows = password.findViewById(R.id.lv_setting);
        assertEquals("ACTION_NEW_PIN", action(password, rows, 1).getStringExtra("action"));
        Intent newPin = action(password, rows, 0);
        assertEquals("ACTION_NEW_PIN", newPin.getStringExtra("action"));

        PatternChangePassActivity lock = Robolectric.buildActivity(PatternChangePassActivity.class, newPin).setup().get();
        assertEquals(context.getString(R.string.hint_set_new_pattern), hint(lock));
        // Top row left to right, then down to the middle right, which is stored as "0125".
        draw(lock, 0, 1, 2, 5);
        next(lock);
        assertEquals(context.getString(R.string.hint_confirm_pattern), hint(lock));
        draw(lock, 0, 1, 2, 5);
        next(lock);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("0125", prefs().getString("password", ""));
        // The activities are not linked by the test runner, so the lock's code and result intent
        // are passed back to the password screen by hand; only then does it set "enabled" and show
        // the check mark on row 0.
        shadowOf(password).receiveResult(newPin, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        assertTrue(prefs().getBoolean("enabled", false));
        assertEquals(R.drawable.img_check, mark(rows));

        // Clears pending intents so that the next started intent read comes from the home screen.
        shadowOf(password).clearNextStartedActivities();
        ActivityController<HomeTabLayoutActivity> home = Robolectric.buildActivity(HomeTabLayoutActivity.class).setup();
        Intent login = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PatternChangePassActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("ACTION_LOGIN_APP", login.getStringExtra("action"));
        PatternChangePassActivity unlock = Robolectric.buildActivity(PatternChangePassActivity.class, login).setup().get();
        // The lock screen reporting its own start must not stack another lock screen on top of
        // itself.
        new ActivityStartingHandler(unlock).onActivityStarting(unlock.getPackageName(), unlock.getLocalClassName());
        assertNull(shadowOf(unlock).getNextStartedActivity());
        // Home is stopped while the unlock screen is in front, as the system would do, so the
        // later restart counts as coming back to it.
        home.pause().stop();
        // The left column is wrong. In login mode there is no Next button step: the hint changes
        // at once and the screen stays.
        draw(unlock, 0, 3, 6);
        assertEquals(context.getString(R.string.pl_wrong_pattern), hint(unlock));
        assertFalse(unlock.isFinishing());
        // A correct drawing finishes the screen immediately, with no Next click.
        draw(unlock, 0, 1, 2, 5);
        assertTrue(unlock.isFinishing());
        // A correct unlock clears this flag, which is why restarting home below starts no new
        // login screen.
        assertFalse(HomeTabLayoutActivity.BLOCK_ON);
        home.restart().start().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void comingBackToASubScreenAsksForThePatternButMovingWithinTheAppDoesNot() {
        // A pattern is stored, but "enabled" is not yet set.
        prefs().edit().putString("password", "0125").commit();
        ActivityController<SettingPasswordActivity> password = Robolectric.buildActivity(SettingPasswordActivity.class).setup();
        Intent newPin = action(password.get(), password.get().findViewById(R.id.lv_setting), 0);
        // Delivers a successful result for the new-pattern request with no result intent, so only
        // the OK code reaches the password screen.
        shadowOf(password.get()).receiveResult(newPin, Activity.RESULT_OK, null);
        password.get().onBackPressed();
        password.pause().stop();
        shadowOf(password.get()).clearNextStartedActivities();
        // Opening settings straight after leaving the password screen is a move within the app, so
        // no login screen is started.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        settings.pause().stop();
        // Restarting after a stop counts as coming back to the app, so the login screen is
        // requested.
        settings.restart().resume();
        Intent login = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PatternChangePassActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("ACTION_LOGIN_APP", login.getStringExtra("action"));
        PatternChangePassActivity unlock = Robolectric.buildActivity(PatternChangePassActivity.class, login).setup().get();
        // Settings stops again while the unlock screen covers it, so it is restarted after the
        // unlock, as on a device.
        settings.pause().stop();
        draw(unlock, 0, 1, 2, 5);
        assertTrue(unlock.isFinishing());
        settings.restart().resume();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
    }

    @Test
    public void aDifferentConfirmationSavesNothing() {
        PatternChangePassActivity lock = open("ACTION_NEW_PIN");
        draw(lock, 0, 1, 2, 5);
        next(lock);
        // The confirmation is one cell shorter than the first drawing, so it does not match.
        draw(lock, 0, 1, 2);
        next(lock);
        assertFalse(lock.isFinishing());
        assertEquals(context.getString(R.string.unlock_pattern_hint_not_match), hint(lock));
        // Nothing is saved on a mismatch; the empty default shows that no key was written.
        assertEquals("", prefs().getString("password", ""));
    }

    @Test
    public void turningTheLockOffTakesTheOldPattern() {
        // With a pattern stored and the lock on, row 0 turns the lock off instead of starting a
        // new pattern.
        prefs().edit().putString("password", "0125").putBoolean("enabled", true).commit();
        SettingPasswordActivity password = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        ListView rows = password.findViewById(R.id.lv_setting);
        assertEquals(R.drawable.img_check, mark(rows));

        Intent destroy = action(password, rows, 0);
        assertEquals("ACTION_DESTROY_PIN", destroy.getStringExtra("action"));
        PatternChangePassActivity lock = Robolectric.buildActivity(PatternChangePassActivity.class, destroy).setup().get();
        // A two-cell drawing that is not the stored pattern is rejected, and the screen stays
        // open.
        draw(lock, 4, 8);
        next(lock);
        assertEquals(context.getString(R.string.pl_wrong_pattern), hint(lock));
        assertFalse(lock.isFinishing());
        // Cancel returns RESULT_CANCELED, and the password screen then keeps the lock on.
        lock.findViewById(R.id.pattern_btn_cancel).performClick();
        shadowOf(password).receiveResult(destroy, Activity.RESULT_CANCELED, null);
        assertTrue(prefs().getBoolean("enabled", false));

        destroy = action(password, rows, 0);
        lock = Robolectric.buildActivity(PatternChangePassActivity.class, destroy).setup().get();
        draw(lock, 0, 1, 2, 5);
        next(lock);
        assertTrue(lock.isFinishing());
        // The default "x" makes this pass only if the key holds an empty string, not if it was
        // removed.
        assertEquals("", prefs().getString("password", "x"));
        shadowOf(password).receiveResult(destroy, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        // The default true makes this pass only if "false" was actually written.
        assertFalse(prefs().getBoolean("enabled", true));
        assertEquals(R.drawable.img_uncheck, mark(rows));
    }

    @Test
    public void changingThePatternNeedsTheOldOne() {
        prefs().edit().putString("password", "0125").putBoolean("enabled", true).commit();
        SettingPasswordActivity password = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        // With the lock on, row 1 starts the change action, which first asks for the old pattern.
        Intent change = action(password, password.findViewById(R.id.lv_setting), 1);
        assertEquals("ACTION_CHANGE_PIN", change.getStringExtra("action"));
        PatternChangePassActivity lock = Robolectric.buildActivity(PatternChangePassActivity.class, change).setup().get();
        assertEquals(context.getString(R.string.pl_draw_pattern), hint(lock));

        // The new pattern is entered before the old one has been checked, so it is rejected and
        // the stored "0125" is left as it was.
        draw(lock, 2, 4, 6);
        next(lock);
        assertEquals(context.getString(R.string.pl_wrong_pattern), hint(lock));
        assertEquals("0125", prefs().getString("password", ""));
        draw(lock, 0, 1, 2, 5);
        next(lock);
        assertEquals(context.getString(R.string.pl_pattern_confirmed), hint(lock));
        // After the old pattern is confirmed, the new one must be drawn twice, as in the
        // new-pattern flow.
        draw(lock, 2, 4, 6);
        next(lock);
        draw(lock, 2, 4, 6);
        next(lock);
        assertTrue(lock.isFinishing());
        assertEquals("246", prefs().getString("password", ""));
    }

    @Test
    public void patternViewPicksEachDotOnceInOrderAndReportsOnlyAFinishedPattern() {
        // No attribute set is needed here; the grid size is set by hand.
        PatternView view = new PatternView(context, null);
        view.setSize(3);
        // A 3x3 grid over 300 px gives cells of 100 px, matching the centres that the touch helper
        // computes.
        view.layout(0, 0, SIZE, SIZE);
        StringBuilder events = new StringBuilder();
        List<String> logins = new ArrayList<>();
        view.setOnPatternListener(new PatternView.OnPatternListener() {
            public void onPatternStart() { events.append('S'); }
            public void onPatternCleared() { events.append('C'); }
            public void onPatternCellAdded() { events.append('A'); }
            public void onPatternDetected() { events.append('D'); }
        });
        // Each finished pattern is handed to this callback as its string of cell indices.
        view.setActionLoginApp(logins::add, true);

        // Touching down on cell 4 starts the pattern and adds that cell: "S" then "A".
        touch(view, MotionEvent.ACTION_DOWN, 4);
        touch(view, MotionEvent.ACTION_MOVE, 0);
        // Moving back onto cell 4 adds nothing, because each cell is picked at most once.
        touch(view, MotionEvent.ACTION_MOVE, 4);
        // This point lies on the border between cells 0 and 1, at x = 100 and y = 50. The final
        // string shows that it picks neither cell.
        touchAt(view, MotionEvent.ACTION_MOVE, SIZE / 3f, SIZE / 6f);
        // A point past the right edge of the view adds nothing.
        touchAt(view, MotionEvent.ACTION_MOVE, SIZE + 20, SIZE / 2f);
        touch(view, MotionEvent.ACTION_MOVE, 8);
        assertEquals("408", view.getPatternString());
        assertEquals("SAAA", events.toString());
        assertTrue(logins.isEmpty());
        // Only lifting the finger reports the pattern: "D" fires and the callback gets "408" once.
        touch(view, MotionEvent.ACTION_UP, 8);
        assertEquals("SAAAD", events.toString());
        assertEquals(List.of("408"), logins);

        // A stroke near a corner, away from any cell centre, fires only a start. It also discards
        // the previous "408" and gives no second callback.
        touchAt(view, MotionEvent.ACTION_DOWN, 5, 5);
        touchAt(view, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("", view.getPatternString());
        assertEquals("SAAADS", events.toString());
        assertEquals(1, logins.size());

        // Down on cell 2 gives "SA"; clearing then gives "C" and an empty pattern.
        touch(view, MotionEvent.ACTION_DOWN, 2);
        view.clearPattern();
        assertEquals("", view.getPatternString());
        assertTrue(events.toString().endsWith("SAC"));
    }

    /**
     * Builds the pattern screen straight from an action extra, without going through the password
     * list.
     */
    private PatternChangePassActivity open(String action) {
        Intent intent = new Intent(context, PatternChangePassActivity.class).putExtra("action", action);
        return Robolectric.buildActivity(PatternChangePassActivity.class, intent).setup().get();
    }

    /** Clicks a row of the password screen and gives the pattern screen it opened. */
    private static Intent action(Activity password, ListView rows, int row) {
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // The row click starts the pattern screen for a result, so the intent is read from the
        // for-result queue.
        return shadowOf(password).getNextStartedActivityForResult().intent;
    }

    private static int mark(ListView rows) {
        ImageView check = rows.getAdapter().getView(0, null, rows).findViewById(R.id.cbSetting);
        // Gives the resource id that row 0's check image was loaded from, so it can be compared
        // with R.drawable ids.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    private static String hint(Activity lock) {
        return ((TextView) lock.findViewById(R.id.tv_pattern_state)).getText().toString();
    }

    private static void next(Activity lock) {
        lock.findViewById(R.id.pattern_btn_next).performClick();
    }

    /** Draws through the cells' centres, as a finger does: down, moves, up. */
    private static void draw(Activity lock, int... cells) {
        View view = lock.findViewById(R.id.patternView);
        // An unmeasured view has width 0, so every computed centre would be (0, 0). It is given
        // the fixed size first, and one already laid out is left alone.
        if (view.getWidth() == 0) {
            view.layout(0, 0, SIZE, SIZE);
        }
        touch(view, MotionEvent.ACTION_DOWN, cells[0]);
        for (int i = 1; i < cells.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, cells[i]);
        }
        // The finger lifts at the last cell's centre, so the up event adds no new cell.
        touch(view, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static void touch(View view, int action, int cell) {
        // For cell 5 in a 300 px view: column 5 % 3 = 2 and row 5 / 3 = 1, so x = 2.5 * 300 / 3 =
        // 250 and y = 1.5 * 100 = 150.
        touchAt(view, action, (cell % 3 + 0.5f) * view.getWidth() / 3, (cell / 3 + 0.5f) * view.getHeight() / 3);
    }

    private static void touchAt(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The event is recycled after dispatch
        // because MotionEvent objects come from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This one file holds the pattern and every on/off flag that the
        // tests check.
        return context.getSharedPreferences("password", 0);
    }
}
