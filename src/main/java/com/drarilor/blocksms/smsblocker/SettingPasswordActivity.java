/*
 * Lists two rows, lock on/off and change pattern, and sends each tap to PatternChangePassActivity
 * with an action chosen from the current enabled flag. When that screen returns, onActivityResult
 * works out the flag again from the stored pattern, saves it, copies it into
 * HomeTabLayoutActivity.ENABLE_PASS and rebuilds the rows, so the check mark follows whatever
 * pattern is stored. onStart and onPause join the app-wide lock flow kept in
 * HomeTabLayoutActivity's static flags.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarilor.blocksms.smsblocker.adapter.SettingAdapter;
import com.drarilor.blocksms.smsblocker.data.Setting;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;

import java.util.ArrayList;

/**
 * Turns the pattern lock on (draw and confirm a new pattern) and off (draw the old one), and
 * changes the pattern, through PatternChangePassActivity. "enabled" in the "password" preferences
 * is true only while a pattern is set.
 */
public class SettingPasswordActivity extends Activity {
	static final String KEY_PASS = "password";
	static final String KEY_ENABLED = "enabled";

	private SharedPreferences settingPassword;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		((MyTextView) findViewById(R.id.txtlabel)).setText(R.string.pass_setting_name);
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeTabLayoutActivity.EXIT = false;
				finish();
			}
		});

		settingPassword = getSharedPreferences(KEY_PASS, MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.lv_setting);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean enabled = settingPassword.getBoolean(KEY_ENABLED, false);
				String action;
				// Row 0 turns the lock off when it is on and sets a first pattern when it is off.
				// Row 1 changes the pattern, but when no pattern is set it also starts a new one.
				if (position == 0) {
					action = enabled ? "ACTION_DESTROY_PIN" : "ACTION_NEW_PIN";
				} else {
					action = enabled ? "ACTION_CHANGE_PIN" : "ACTION_NEW_PIN";
				}
				// Cleared so the onPause that follows leaves BLOCK_ON false, and returning here
				// does not ask for the pattern again.
				HomeTabLayoutActivity.EXIT = false;
				Intent intent = new Intent(SettingPasswordActivity.this, PatternChangePassActivity.class);
				intent.putExtra("action", action);
				startActivityForResult(intent, position);
			}
		});
		showRows();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not read. Whatever the pattern screen did, even if it was cancelled,
		// the flag is rebuilt from the stored pattern string, where an empty or missing string
		// means no lock.
		boolean patternSet = !settingPassword.getString(KEY_PASS, "").equals("");
		settingPassword.edit().putBoolean(KEY_ENABLED, patternSet).commit();
		HomeTabLayoutActivity.ENABLE_PASS = patternSet;
		showRows();
	}

	private void showRows() {
		boolean enabled = settingPassword.getBoolean(KEY_ENABLED, false);
		ArrayList<Setting> rows = new ArrayList<Setting>();
		rows.add(new Setting(R.drawable.new_ic_pass, getString(R.string.pass_enable),
				enabled ? R.drawable.img_check : R.drawable.img_uncheck));
		rows.add(new Setting(R.drawable.new_ic_unlock, getString(R.string.pass_change),
				R.drawable.ic_tranferent));
		// A new adapter is made each time, so the check icon on row 0 shows the flag just read.
		listView.setAdapter(new SettingAdapter(this, 0, rows));
	}

	@Override
	public void onBackPressed() {
		HomeTabLayoutActivity.EXIT = false;
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
			new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
		}
		HomeTabLayoutActivity.EXIT = true;
		super.onStart();
	}

	@Override
	protected void onPause() {
		HomeTabLayoutActivity.BLOCK_ON = HomeTabLayoutActivity.EXIT;
		super.onPause();
	}
}
