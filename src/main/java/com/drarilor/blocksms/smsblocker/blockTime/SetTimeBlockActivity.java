/*
 * Lets the user pick a daily begin and end time for one of four block modes, chosen by the
 * requestCode extra, and stores them in that mode's SharedPreferences file. onCreate loads the
 * saved times into fields and labels. showDialogSetTime edits one of them through a TimePicker
 * dialog that rejects any begin not strictly before the end, and Done writes all four values back
 * and returns them to the caller. Cancel, Done and Back clear HomeTabLayoutActivity.EXIT before
 * finishing, while onStart sets it; onPause copies it into BLOCK_ON, which onStart later checks
 * together with ENABLE_PASS before calling ActivityStartingHandler.
 */
package com.drarilor.blocksms.smsblocker.blockTime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.drarilor.blocksms.smsblocker.AllCallSetting;
import com.drarilor.blocksms.smsblocker.AllSmsSetting;
import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;

public class SetTimeBlockActivity extends Activity {
	Context context;
	TextView timebegin, timeEnd;
	LinearLayout layout_Time_begin, layout_Time_end;
	Button btnDoneSetTime, btnCancelSetTime;
	/**
	 * Working copy of the times; the dialog changes only these, and nothing reaches the
	 * preferences until Done.
	 */
	int hourBegin, minuteBegin, hourEnd, minuteEnd;
	SharedPreferences settingTime;
	/**
	 * Selects which preference file is read and written; it is compared against codes defined on
	 * AllCallSetting and AllSmsSetting.
	 */
	int REQUES_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt then
		// installs actionbar_layout2 as the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.set_time_start_end_layout);
		context = this;
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_layout2);

		MyTextView txtLabel = (MyTextView) findViewById(R.id.txtlabel);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtLabel
				.getLayoutParams();
		// Detaches the title label from its neighbour and centres it in the title bar.
		layoutParams.removeRule(RelativeLayout.RIGHT_OF);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		txtLabel.setLayoutParams(layoutParams);
		txtLabel.setTextSize(18);
		txtLabel.setText(R.string.settime);
		ImageView btnBack = (ImageView) findViewById(R.id.imageView1);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnDoneSetTime = (Button) findViewById(R.id.btnSetTimeDone);
		btnCancelSetTime = (Button) findViewById(R.id.btnSetTimeCancel);
		layout_Time_begin = (LinearLayout) findViewById(R.id.layout_time_begin);
		layout_Time_end = (LinearLayout) findViewById(R.id.layout_time_end);
		timebegin = (TextView) findViewById(R.id.txtTimeDegin);
		timeEnd = (TextView) findViewById(R.id.txtTimeEnd);

		// pick the preferences for the block mode being configured
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, and the code must match one of the four
		// constants below; otherwise settingTime stays null and the first getInt throws
		// NullPointerException.
		REQUES_CODE = extras.getInt("requestCode", 0);
		if (REQUES_CODE == AllCallSetting.REQUET_CODE_UNKNOW_SETTIME) {
			settingTime = getApplicationContext().getSharedPreferences(
					"setimeUnknowCall",
					Activity.MODE_PRIVATE);
		} else if (REQUES_CODE == AllCallSetting.REQUET_CODE_ALL_SETTIME) {
			settingTime = getApplicationContext().getSharedPreferences(
					"setimeAllCall",
					Activity.MODE_PRIVATE);
		} else if (REQUES_CODE == AllSmsSetting.REQUET_CODE_UNKNOW_SETTIME) {
			settingTime = getApplicationContext().getSharedPreferences(
					"setimeUnknowSms",
					Activity.MODE_PRIVATE);
		} else if (REQUES_CODE == AllSmsSetting.REQUET_CODE_ALL_SETTIME) {
			settingTime = getApplicationContext().getSharedPreferences(
					"setimeAllSms",
					Activity.MODE_PRIVATE);
		}
		// With no saved values the window defaults to 00:00 through 23:59, the whole day.
		hourBegin = settingTime.getInt("hourBegin", 0);
		minuteBegin = settingTime.getInt(
				"minuteBegin", 0);
		hourEnd = settingTime.getInt("hourEnd", 23);
		minuteEnd = settingTime
				.getInt("minuteEnd", 59);

		// %02d pads each part to two digits, so hour 7 and minute 5 show as "07:05".
		timebegin.setText(new StringBuilder().append(
				String.format("%02d", settingTime.getInt(
						"hourBegin", 0))).append(":")
				.append(String.format("%02d", settingTime.getInt(
						"minuteBegin", 0))));
		timeEnd.setText(new StringBuilder().append(
				String.format("%02d", settingTime.getInt(
						"hourEnd", 23))).append(":")
				.append(String.format("%02d", settingTime.getInt(
						"minuteEnd", 59))));

		layout_Time_begin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetTime(0);

			}
		});
		layout_Time_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetTime(1);

			}
		});
		btnDoneSetTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editortime = settingTime.edit();
				editortime.putInt("hourBegin",
						hourBegin);
				editortime.putInt("minuteBegin",
						minuteBegin);
				editortime.putInt("hourEnd", hourEnd);
				editortime.putInt("minuteEnd",
						minuteEnd);
				// commit writes synchronously before the result is sent, so the caller can read
				// either the extras or the preference file.
				editortime.commit();
				Intent intent = new Intent();
				intent.putExtra("hourBegin", hourBegin);
				intent.putExtra("minuteBegin",
						minuteBegin);
				intent.putExtra("hourEnd", hourEnd);
				intent.putExtra("minuteEnd",
						minuteEnd);
				setResult(RESULT_OK, intent);
				// Clearing EXIT makes the following onPause set BLOCK_ON to false.
				HomeTabLayoutActivity.EXIT = false;
				finish();
			}
		});

		btnCancelSetTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is saved on cancel; the edited fields are discarded with the activity.
				setResult(RESULT_CANCELED);
				HomeTabLayoutActivity.EXIT = false;
				finish();
			}
		});

	}

	// status 0 edits the begin time, any other value the end time
	public void showDialogSetTime(final int status) {
		// Each call builds a new dialog; it is shown first and its views are filled afterwards
		// through the inflated textEntryView held here.
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.time_pic_layout, null);

		dialog.setContentView(textEntryView);
		dialog.show();
		TextView txtTitle = (TextView) textEntryView
				.findViewById(R.id.txtTimeStatus_title);
		if (status == 0) {
			txtTitle.setText(getText(R.string.set_time_block_begin));
		} else {
			txtTitle.setText(getText(R.string.set_time_block_end));
		}
		Button btnDoneTimePicker = (Button) textEntryView
				.findViewById(R.id.btnSetTimePickerDone);
		final TimePicker timepicker = (TimePicker) textEntryView
				.findViewById(R.id.timePicker1);

		// Keeps the picker's child views from taking focus.
		timepicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		// Follows the device's 12- or 24-hour setting; getCurrentHour still returns 0 to 23 either
		// way.
		boolean format = DateFormat
				.is24HourFormat(getApplicationContext());
		if (format) {
			timepicker.setIs24HourView(true);
		} else {
			timepicker.setIs24HourView(false);
		}
		if (status == 0) {
			timepicker.setCurrentHour(hourBegin);
			timepicker.setCurrentMinute(minuteBegin);
		} else {
			timepicker.setCurrentHour(hourEnd);
			timepicker.setCurrentMinute(minuteEnd);
		}

		btnDoneTimePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				int hour = timepicker.getCurrentHour();
				int minute = timepicker.getCurrentMinute();
				// Begin must be strictly earlier than the current end: with end 10:30, a begin of
				// 10:30 or 11:00 is rejected with a toast and 10:29 is accepted.
				if (status == 0) {
					if (hour > hourEnd) {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.set_time_block_begin_error),
								3000).show();
					} else if (hour == hourEnd && minute >= minuteEnd) {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.set_time_block_begin_error),
								3000).show();
					} else {
						hourBegin = hour;
						minuteBegin = minute;
						timebegin.setText(new StringBuilder().append(
								String.format("%02d", hourBegin))
								.append(":")
								.append(String.format("%02d", minuteBegin)));
					}
				} else {
					// End must be strictly later than the current begin: with begin 08:15, an end
					// of 08:15 is rejected and 08:16 accepted. Both checks compare within one day,
					// so a window crossing midnight such as 22:00 to 06:00 cannot be entered.
					if (hour < hourBegin) {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.set_time_block_end_error),
								3000).show();
					} else if (hour == hourBegin && minute <= minuteBegin) {
						Toast.makeText(
								context,
								getResources().getString(
										R.string.set_time_block_end_error),
								3000).show();
					} else {
						hourEnd = hour;
						minuteEnd = minute;
						timeEnd.setText(new StringBuilder().append(
								String.format("%02d", hourEnd)).append(":")
								.append(String.format("%02d", minuteEnd)));
					}
				}

				// The dialog closes whether or not the value was accepted; a rejected pick leaves
				// the fields and labels unchanged.
				dialog.cancel();
			}
		});

	}

	/**
	 * Home sends the user to the launcher and sets pause; Back clears EXIT and finishes. Returning
	 * false in every case leaves the key to default handling as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// When system home
															// press
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.pause = true;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN).addCategory(
					Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeTabLayoutActivity.EXIT = false;
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// When BLOCK_ON was left set by an earlier onPause and ENABLE_PASS is on,
		// ActivityStartingHandler is run for this activity before it shows.
		if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
			new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
		}
		// Set on every start so that leaving by any route other than Done, Cancel or Back still
		// reads as an exit in onPause.
		HomeTabLayoutActivity.EXIT = true;
		super.onStart();
	}

	@Override
	protected void onPause() {
		// BLOCK_ON mirrors EXIT at pause time.
		if (HomeTabLayoutActivity.EXIT) {
			HomeTabLayoutActivity.BLOCK_ON = true;
		} else {
			HomeTabLayoutActivity.BLOCK_ON = false;
		}
		super.onPause();
	}

}
