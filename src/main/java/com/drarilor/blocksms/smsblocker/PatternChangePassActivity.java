/*
 * Lets the user set, change, remove or enter a drawn pattern password, kept under key "password"
 * in the "password" SharedPreferences. The intent extra "action" picks the starting mode, and the
 * Next button handler moves between steps by rewriting that field: ACTION_CHANGE_PIN checks the
 * old pattern and goes to ACTION_NEW_PIN, then ACTION_CONFIRM_PIN, which saves the pattern and
 * finishes with RESULT_OK. ACTION_DESTROY_PIN checks the old pattern and blanks it.
 * ACTION_LOGIN_APP hides the buttons and lets PatternView report each drawing through
 * OnLoginListener.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;

public class PatternChangePassActivity extends Activity {
	private Button btnCancel;
	private Button btnNext;
	private PatternView mLockPatternView;
	private PatternView.OnPatternListener mPatternListener;

	/**
	 * Current step of the flow; seeded from the intent extra in onCreate and advanced by
	 * tvNextOnClick.
	 */
	private String action = "";
	private LinearLayout lockViewContain;
	private TextView tvPatternHint;
	private LinearLayout openLockView;
	/**
	 * Gates both vibration() and playSound(), and is passed to the pattern view as its tactile
	 * feedback setting.
	 */
	boolean PREF_LOCK_VIBRATION = false;
	private String APP_PASSWORD = "0123";
	/**
	 * Pattern drawn in the ACTION_NEW_PIN step, kept until the confirm step compares it with
	 * SECOND_PIN.
	 */
	private String FIRST_PIN = "";
	private String SECOND_PIN = "";
	private String OLD_PIN = "";
	/**
	 * Stored pattern, read once in onCreate; an empty string means none has been saved.
	 */
	private String OLD_PASS = "";
	SharedPreferences settingPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
		// custom title is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pattern_change_pass);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_layout2);
		MyTextView txtLabel = (MyTextView) findViewById(R.id.txtlabel);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtLabel
				.getLayoutParams();
		// Drops the RIGHT_OF rule so the label can be centred in the custom title bar.
		layoutParams.removeRule(RelativeLayout.RIGHT_OF);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		txtLabel.setLayoutParams(layoutParams);
		txtLabel.setTextSize(18);
		txtLabel.setText(R.string.pass_setting_name);
		final ImageView btnBack = (ImageView) findViewById(R.id.imageView1);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		settingPassword = getApplicationContext().getSharedPreferences(
				"password", Context.MODE_PRIVATE);
		OLD_PASS = settingPassword.getString("password", "");
		// Lấy bundle từ Intent gọi.
		Bundle extras = getIntent().getExtras();
		action = extras.getString("action");
		Log.d("onCreate action", action);
		lockViewContain = (LinearLayout) findViewById(R.id.lock_view_contain);
		tvPatternHint = (TextView) findViewById(R.id.tv_pattern_state);
		btnCancel = (Button) findViewById(R.id.pattern_btn_cancel);
		btnNext = (Button) findViewById(R.id.pattern_btn_next);
		openLockView = (LinearLayout) findViewById(R.id.pattern_change_pass_layout);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});

		btnNext.setOnClickListener(tvNextOnClick);

		// The pattern layout is inflated into the container, and the PatternView is then looked up
		// inside it.
		lockViewContain.removeAllViews();
		LayoutInflater li = LayoutInflater.from(this);
		li.inflate(R.layout.view_lock_pattern, lockViewContain, true);

		// Login mode: the view passes the drawn pattern here. A match with the stored one clears
		// the static BLOCK_ON and pause flags on HomeTabLayoutActivity and closes the screen. A
		// mismatch shows the wrong-pattern hint and clears the drawing.
		final OnLoginListener loginListener = new OnLoginListener() {
			@Override
			public void onLogin(String s) {
				if (validateNewPIN(OLD_PASS, s)) {
					HomeTabLayoutActivity.BLOCK_ON = false;
					HomeTabLayoutActivity.pause = false;
					finish();
				} else {
					tvPatternHint.setText(R.string.pl_wrong_pattern);
					mLockPatternView.clearPattern();
				}
			}

		};

		mPatternListener = new MyOnPatternListener();
		mLockPatternView = (PatternView) lockViewContain
				.findViewById(R.id.patternView);
		mLockPatternView.setOnPatternListener(mPatternListener);
		mLockPatternView.setSelectedBitmap(R.drawable.new_pattern_circle_blue);
		mLockPatternView.setSize(3);
		mLockPatternView.setTactileFeedbackEnabled(PREF_LOCK_VIBRATION);
		mLockPatternView.setInStealthMode(false);
		mLockPatternView.setInErrorStealthMode(false);
		mLockPatternView.onShow();
		mLockPatternView.setVisibility(View.VISIBLE);
		// With no stored pattern, only the hint changes; the action field keeps its intent value.
		if (OLD_PASS.equals("")) {
			tvPatternHint.setText(R.string.hint_set_new_pattern);
		} else {
			if (action.equals("ACTION_CHANGE_PIN")) {
				tvPatternHint.setText(R.string.pl_draw_pattern);
			} else if (action.equals("ACTION_LOGIN_APP")) {
				// In login mode the title back arrow and the rl_btn button row are hidden, so
				// PatternView's login callback is the only way to submit a pattern.
				btnBack.setVisibility(View.INVISIBLE);
				btnBack.setClickable(false);
				txtLabel.setText(R.string.pass_input_pass);
				RelativeLayout rlhs = (RelativeLayout) findViewById(R.id.rl_btn);
				rlhs.setVisibility(View.GONE);
				tvPatternHint.setText(R.string.pl_draw_pattern_to_unlock);
				mLockPatternView.setActionLoginApp(loginListener, true);
			}

		}

	}

	/**
	 * Vibrates the device if vibration is enabled
	 * @param context
	 * @param milisecond
	 */
	public void vibration(Context context, long milisecond) {
		// Only works when PREF_LOCK_VIBRATION is set; otherwise it just logs.
		if (PREF_LOCK_VIBRATION == true) {
			Vibrator vibe = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibe.vibrate(milisecond);
		} else {
			Log.d("Vibration", "disable");
		}
	}

	/**
	 * Plays the raw resource sound_2 if vibration is enabled
	 * @param context
	 */
	public void playSound(Context context) {
		if (PREF_LOCK_VIBRATION == true) {
			MediaPlayer mPlayer;
			String uri = "sound_2";
			// Looks up the raw resource by name at run time, so no R.raw constant is needed.
			int soundResId = context.getResources().getIdentifier(uri, "raw",
					context.getPackageName());
			mPlayer = MediaPlayer.create(context, soundResId);
			mPlayer.start();
		} else {
			Log.d("sound", "disable");
		}
	}

	/**
	 * Check the password entered by user
	 * @param toComparePassword
	 * @return
	 */
	private boolean comparePassword(String toComparePassword) {
		// Compares the input with the APP_PASSWORD field. A match ends through unlock(); a miss
		// vibrates, shows the not-match hint and clears the drawing.
		boolean result = false;
		if (toComparePassword.equals(APP_PASSWORD)) {
			result = true;
			unlock();
		} else {
			vibration(PatternChangePassActivity.this, 150);
			tvPatternHint.setText(R.string.unlock_pattern_hint_not_match);
			mLockPatternView.clearPattern();
		}
		return result;
	}

	/**
	 * Closes the screen after a successful unlock
	 */
	private void unlock() {
		Log.d("Unlocked", "OK");
		playSound(PatternChangePassActivity.this);
		finish();
	}

	/**
	 * Checks that the first and second password match
	 */
	private boolean validateNewPIN(String firstPIN, String secondPIN) {
		// Also used by the login listener. On a mismatch it vibrates and sets the not-match hint,
		// and callers may then overwrite that hint.
		boolean isChecked = false;
		if (firstPIN.equals(secondPIN)) {
			isChecked = true;
		} else {
			vibration(PatternChangePassActivity.this, 150);
			tvPatternHint.setText(R.string.unlock_pattern_hint_not_match);
		}
		return isChecked;
	}

	/**
	 * Checks the entered pattern against the old password
	 * @param PIN
	 * @param currentPIN
	 * @return
	 */
	private boolean validateOldPIN(String PIN, String currentPIN) {
		// Same check as validateNewPIN, used in the change and destroy steps against OLD_PASS.
		boolean isChecked = false;
		if (PIN.equals(currentPIN)) {
			isChecked = true;
		} else {
			vibration(PatternChangePassActivity.this, 150);
			tvPatternHint.setText(R.string.unlock_pattern_hint_not_match);
		}
		return isChecked;
	}

	private void destroyPIN() {
		Log.d("destroyPIN", "destroyPIN");
		// commit() writes synchronously. The empty string is what onCreate reads as "no pattern
		// set".
		settingPassword.edit().putString("password", "").commit();
	}

	private OnClickListener tvNextOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("checkaction", action);
			// First drawing of a new pattern: store it, clear the view and wait for the
			// confirmation drawing.
			if (action.equals("ACTION_NEW_PIN")) {
				FIRST_PIN = mLockPatternView.getPatternString();
				btnNext.setText(R.string.set_pin_btn_done);
				tvPatternHint.setText(R.string.hint_confirm_pattern);
				mLockPatternView.clearPattern();
				action = "ACTION_CONFIRM_PIN";

			} else if (action.equals("ACTION_CONFIRM_PIN")) {
				btnNext.setText(R.string.set_pin_btn_done);
				SECOND_PIN = mLockPatternView.getPatternString();
				// If the two strings are equal, the pattern is saved and the screen closes. If
				// not, the action stays ACTION_CONFIRM_PIN and FIRST_PIN is kept, so only the
				// confirmation needs to be redrawn.
				if (validateNewPIN(FIRST_PIN, SECOND_PIN)) {
					Log.d("validatePIN", "OK");
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					SharedPreferences.Editor editorPass = settingPassword
							.edit();
					editorPass.putString("password", SECOND_PIN);
					editorPass.commit();

					finish();

				} else {
					Log.d("validatePIN", "false");
				}
				// Runs in both outcomes, so the view is always empty for the next attempt.
				mLockPatternView.clearPattern();

			} else if (action.equals("ACTION_CHANGE_PIN")) {
				OLD_PIN = mLockPatternView.getPatternString();
				// On a match the flow moves to ACTION_NEW_PIN, and the next Next press records the
				// replacement pattern.
				if (validateOldPIN(OLD_PIN, OLD_PASS)) {
					action = "ACTION_NEW_PIN";
					mLockPatternView.clearPattern();
					tvPatternHint.setText(R.string.pl_pattern_confirmed);
					mLockPatternView.clearPattern();
					action = "ACTION_NEW_PIN";

				} else {
					tvPatternHint.setText(R.string.pl_wrong_pattern);
					mLockPatternView.clearPattern();

				}

			} else if (action.equals("ACTION_DESTROY_PIN")) {
				OLD_PIN = mLockPatternView.getPatternString();
				// The stored pattern is blanked only after the old one is drawn correctly, and the
				// caller then gets RESULT_OK.
				if (validateOldPIN(OLD_PIN, OLD_PASS)) {
					destroyPIN();
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					tvPatternHint.setText(R.string.pl_wrong_pattern);
					mLockPatternView.clearPattern();

				}
			} else {
				// Reached for actions with no Next step, such as ACTION_LOGIN_APP.
				Log.d("SetPINActivity", "unknown action");
			}
		}
	};

	/**
	 * Only logs the view's progress callbacks; the flow itself is driven by the Next button and
	 * the login listener.
	 */
	private class MyOnPatternListener implements
			PatternView.OnPatternListener {

		@Override
		public void onPatternCellAdded() {
			Log.d("onPatternCellAdded", "1");
		}

		@Override
		public void onPatternCleared() {
			Log.d("onPatternCleared", "2");
		}

		@Override
		public void onPatternDetected() {
			Log.d("onPatternDetected", "3");
		}

		@Override
		public void onPatternStart() {
			Log.d("onPatternStart", "4");
		}
	}

	/**
	 * Callback handed to PatternView.setActionLoginApp, which receives the drawn pattern as a
	 * string.
	 */
	public interface OnLoginListener {
		void onLogin(String pass);

	}

	@Override
	public void onBackPressed() {
		// In login mode, Back sends the user to the home screen instead of returning to the
		// previous activity.
		if (action.equals("ACTION_LOGIN_APP")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN).addCategory(
					Intent.CATEGORY_HOME)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

}
