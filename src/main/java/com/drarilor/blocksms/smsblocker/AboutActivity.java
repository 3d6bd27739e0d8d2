/*
 * Shows the about screen under a custom title bar and takes part in the app-wide pattern lock kept
 * in HomeTabLayoutActivity's static flags. onStart may ask for the pattern, and leaving by the
 * close button or by back clears EXIT, so the onPause that follows leaves BLOCK_ON false.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;

/**
 * The app's name and what it does.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		((MyTextView) findViewById(R.id.txtlabel)).setText(R.string.app_name_sms_locker);
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeTabLayoutActivity.EXIT = false;
				finish();
			}
		});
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
		// EXIT is still true here only when the screen is left some other way than back or close,
		// such as by the home key, so the pattern is asked for on the next start.
		HomeTabLayoutActivity.BLOCK_ON = HomeTabLayoutActivity.EXIT;
		super.onPause();
	}
}
