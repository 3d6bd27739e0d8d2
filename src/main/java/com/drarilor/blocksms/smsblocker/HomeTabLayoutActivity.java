package com.drarilor.blocksms.smsblocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.slidingtabs.thridparty.TabBackListFragment;
import com.drarilor.blocksms.smsblocker.slidingtabs.thridparty.TabBlockHistoryFragment;
import com.drarilor.blocksms.smsblocker.slidingtabs.thridparty.TabSmsFragment;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;

/**
 * The launcher: the messages, black list and block history pages, and the way to the settings.
 * The extra "tab3" opens the messages page and "name" the history page.
 */
public class HomeTabLayoutActivity extends FragmentActivity {

	public static final int APP_MODE_BLOCK_CALL = 1;
	public static final int APP_MODE_BLOCK_SMS = 2;
	/** This build is the SMS blocker. */
	public static final int APP_MODE_BLOCK = APP_MODE_BLOCK_SMS;
	/** 1 blocks calls only, 2 SMS only. */
	public static int TYPE_BLOCK_CALL_AND_SMS = 2;
	public static boolean IS_SHOW_ADS = true;

	/**
	 * EXIT is set in every screen's onStart and cleared before moving within the app; each
	 * onPause copies it to BLOCK_ON, so BLOCK_ON is true when the app was left, and the pattern
	 * lock (ENABLE_PASS) is asked for on the next start.
	 */
	public static boolean EXIT = false;
	public static boolean BLOCK_ON = true;
	public static boolean ENABLE_PASS = false;
	public static boolean pause = false;

	static final int PAGE_MESSAGES = 0;
	static final int PAGE_HISTORY = 2;

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_tab_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout3);
		((MyTextView) findViewById(R.id.txtlabel)).setText(R.string.app_name_sms_locker);

		final int[] titles = {R.string.tab_messages, R.string.tab_black_list, R.string.tab_history};
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == PAGE_MESSAGES) {
					return new TabSmsFragment(position, HomeTabLayoutActivity.this);
				} else if (position == PAGE_HISTORY) {
					return new TabBlockHistoryFragment(position, HomeTabLayoutActivity.this);
				}
				return new TabBackListFragment(position, HomeTabLayoutActivity.this);
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});
		openPage(getIntent());

		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EXIT = false;
				startActivity(new Intent(HomeTabLayoutActivity.this, SettingActivity.class));
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openPage(intent);
	}

	private void openPage(Intent intent) {
		if (intent.getBooleanExtra("tab3", false)) {
			pager.setCurrentItem(PAGE_MESSAGES);
		} else if (intent.getBooleanExtra("name", false)) {
			pager.setCurrentItem(PAGE_HISTORY);
		}
	}

	@Override
	protected void onStart() {
		ENABLE_PASS = getSharedPreferences("password", MODE_PRIVATE).getBoolean("enabled", false);
		if (BLOCK_ON && ENABLE_PASS) {
			new ActivityStartingHandler(this).onActivityStarting(getPackageName(),
					getLocalClassName());
		}
		EXIT = true;
		super.onStart();
	}

	@Override
	protected void onPause() {
		BLOCK_ON = EXIT;
		super.onPause();
	}
}
