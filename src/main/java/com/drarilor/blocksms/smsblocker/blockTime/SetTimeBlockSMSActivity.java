/*
 * Lets the user choose a begin and an end time of day for SMS blocking, kept in the "setimeAllSms"
 * shared preferences. onCreate loads the saved times, or 00:00 and 23:59 by default, into four int
 * fields and shows them as HH:MM. Tapping either row opens showDialogSetTime, which changes only
 * those fields and labels. Done saves the fields and returns them as extras with RESULT_OK, while
 * Cancel returns RESULT_CANCELED without saving. onStart, onPause, the buttons and the Back key
 * share static flags on HomeTabLayoutActivity: EXIT is set true on start and false on an in-app
 * exit, and onPause copies EXIT into BLOCK_ON.
 */
package com.drarilor.blocksms.smsblocker.blockTime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarilor.blocksms.smsblocker.AllSmsSetting;
import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;

public class SetTimeBlockSMSActivity extends Activity   {
	TextView txtTimeBegin, txtTimeEnd;
	/**
	 * Working copy of the begin time; the dialog edits it, but it reaches preferences only when
	 * Done is pressed.
	 */
	int hourBeginSMS, minuteBeginSMS;
	int hourEndSMS, minuteEndSMS;
	LinearLayout layout_setting_time_begin, layout_setting_time_end ;
	Button btnDoneSMS, btnCancelSMS;
	AllSmsSetting Sms = new AllSmsSetting();
	SharedPreferences settingTime ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_time_start_end_sms_layout);
		settingTime = getApplicationContext().getSharedPreferences("setimeAllSms", MODE_PRIVATE);
		// With no saved values the range is 00:00 to 23:59, which covers the whole day.
		hourBeginSMS = settingTime.getInt("hourBegin", 0);
		minuteBeginSMS = settingTime.getInt("minuteBegin", 0);
		hourEndSMS = settingTime.getInt("hourEnd", 23);
		minuteEndSMS = settingTime.getInt("minuteEnd", 59);
		txtTimeBegin = (TextView) findViewById(R.id.txtTimeDeginSMS);
		txtTimeEnd = (TextView) findViewById(R.id.txtTimeEndSMS);
		
		// "%02d" pads each part, so hour 7 and minute 5 show as "07:05"; the labels read
		// preferences directly with the same defaults as the fields.
		txtTimeBegin.setText(new StringBuilder().append(String.format("%02d", settingTime.getInt("hourBegin", 0)))
                .append(":").append(String.format("%02d", settingTime.getInt("minuteBegin", 0))).toString());
		txtTimeEnd.setText(new StringBuilder().append(String.format("%02d", settingTime.getInt("hourEnd", 23)))
                .append(":").append(String.format("%02d", settingTime.getInt("minuteEnd", 59))).toString());
		btnDoneSMS = (Button) findViewById(R.id.btnSetTimeDoneSMS);
		btnDoneSMS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingTime = getApplicationContext().getSharedPreferences("setimeAllSms", MODE_PRIVATE);
				SharedPreferences.Editor editortime= settingTime.edit();
				editortime.putInt("hourBegin", hourBeginSMS);
				editortime.putInt("minuteBegin", minuteBeginSMS);
				editortime.putInt("hourEnd", hourEndSMS);
				editortime.putInt("minuteEnd", minuteEndSMS);
				// commit writes synchronously, so the new times are stored before finish returns
				// control to the caller.
				editortime.commit();
				// The result extras repeat the four saved values under the same keys as the
				// preferences.
				Intent intent = new Intent();
				intent.putExtra("hourBegin", hourBeginSMS);
				intent.putExtra("minuteBegin", minuteBeginSMS);
				intent.putExtra("hourEnd", hourEndSMS);
				intent.putExtra("minuteEnd", minuteEndSMS);
				setResult(RESULT_OK, intent);
				// EXIT false marks this as an in-app exit, so the following onPause sets BLOCK_ON
				// false.
				HomeTabLayoutActivity.EXIT = false;
				finish();
			}
		});
		btnCancelSMS = (Button) findViewById(R.id.btnSetTimeCancelSMS);
		btnCancelSMS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edits made in the dialog live only in the fields, so cancelling leaves the
				// stored times unchanged.
				setResult(RESULT_CANCELED);
				HomeTabLayoutActivity.EXIT = false;
				finish();
				
			}
		});
		layout_setting_time_begin = (LinearLayout) findViewById(R.id.layout_time_begin_SMS);
		layout_setting_time_begin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 0 edits the begin time; the end row passes 1.
				showDialogSetTime(0);

			}
		});
		layout_setting_time_end = (LinearLayout) findViewById(R.id.layout_time_endSMS);
		layout_setting_time_end.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetTime(1);

			}
		});
	}
	/**
	 * Opens a time picker for the begin time when status is 0, or for the end time for any other
	 * value. Only the dialog's Done button copies the picked time back; closing the dialog any
	 * other way leaves the fields untouched.
	 */
	public void showDialogSetTime(final int status) {
		final Dialog dialog = new Dialog(SetTimeBlockSMSActivity.this,
				R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.time_pic_layout, null);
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
		// The picker follows the device's 12/24-hour setting for display only; the fields always
		// hold hours 0 to 23.
		boolean format = DateFormat.is24HourFormat(getApplicationContext());
		timepicker
				.setDescendantFocusability(timepicker.FOCUS_BLOCK_DESCENDANTS);
		timepicker.setIs24HourView(format);
		if (status == 0) {
			timepicker.setCurrentHour(hourBeginSMS);
			timepicker.setCurrentMinute(minuteBeginSMS);
		} else {
			timepicker.setCurrentHour(hourEndSMS);
			timepicker.setCurrentMinute(minuteEndSMS);
		}

		btnDoneTimePicker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status == 0) {
					hourBeginSMS = timepicker.getCurrentHour();
					minuteBeginSMS = timepicker.getCurrentMinute();
					txtTimeBegin.setText(new StringBuilder()
							.append(String.format("%02d", hourBeginSMS))
							.append(":")
							.append(String.format("%02d", minuteBeginSMS))
							.toString());
				} else {
					hourEndSMS = timepicker.getCurrentHour();
					minuteEndSMS = timepicker.getCurrentMinute();
					txtTimeEnd.setText(new StringBuilder()
							.append(String.format("%02d", hourEndSMS))
							.append(":")
							.append(String.format("%02d", minuteEndSMS))
							.toString());
				}
				// cancel closes the dialog after the field and label are updated.
				dialog.cancel();
			}
		});

	}
	/**
	 * Home sets HomeTabLayoutActivity.pause and launches the home screen; Back marks an in-app
	 * exit and finishes. Returning false leaves the event unconsumed, so default key handling
	 * still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.pause = true;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME);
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
		// ActivityStartingHandler runs only when both BLOCK_ON and ENABLE_PASS are set, and it
		// gets this package and class name.
		if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
			new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
		}
		// Set after the check, so any later pause not preceded by Done, Cancel or Back leaves
		// BLOCK_ON true.
		HomeTabLayoutActivity.EXIT = true;
		
		super.onStart();
	}

	@Override
	protected void onPause() {
		// BLOCK_ON becomes EXIT. Leaving through Done, Cancel or Back makes it false, and leaving
		// any other way makes it true, which lets the next onStart reach the handler when
		// ENABLE_PASS is on.
		if (HomeTabLayoutActivity.EXIT) {
			HomeTabLayoutActivity.BLOCK_ON = true;
		} else {

			HomeTabLayoutActivity.BLOCK_ON = false;
		}
		super.onPause();
	}

}
