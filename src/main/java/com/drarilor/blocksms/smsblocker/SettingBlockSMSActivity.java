/*
 * Settings screen for SMS blocking. It has five checkboxes: block numbers outside contacts, block
 * all, notify, and one "only in a time range" box for each of the two blocking modes. Every change
 * to a box commits a boolean to the "password" preferences. The two blocking modes' listeners keep
 * them mutually exclusive, and each mode's time-range row is drawn black and clickable only while
 * that mode is on. onCreate attaches the listeners first and then restores saved state through
 * setChecked, using isChecked_ so that restoring does not open SetTimeBlockActivity, whose result
 * onActivityResult displays. Lifecycle methods share static flags in HomeTabLayoutActivity to
 * decide when ActivityStartingHandler runs, and they also drive optional banner and interstitial
 * ads.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.drarilor.blocksms.smsblocker.blockTime.SetTimeBlockActivity;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingBlockSMSActivity extends Activity {
	private CheckBox cbUnknowNumber ;
	private CheckBox cbNextUnknowTimeSetting;
	private CheckBox cbBlockAll;
	private CheckBox cbNextAllTimeSetting;
	private CheckBox cbNotification;
	/**
	 * True only while onCreate restores saved state; the two time-range listeners open the picker
	 * only when it is false, so it must be reset once restoring ends.
	 */
	private boolean isChecked_ = false ;
	/**
	 * Preferences file named "password" that holds every switch on this screen under separate
	 * boolean keys.
	 */
	SharedPreferences settingPassword;
	private TextView tvUnknowInTime;
	private TextView tvBlockAllInTime;
	private TextView tvUnknowInTimeTitle;
	private TextView tvBlockAllInTimeTitle;
	private TextView tvBlockAllTilte;
	private TextView tvBlockAllSetting;
	private TextView tvBlockAllLabel;
	private RelativeLayout rlLayoutUnknowSettingTime;
	private RelativeLayout rlLayoutAllSettingTime;
	private Context context;
	boolean enabled_all_sms;
	boolean enable_set_time;
	InterstitialAd mInterstitialAd;
	AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.block_all_call_sms_settings);
        // setFeatureInt only takes effect after requestWindowFeature(FEATURE_CUSTOM_TITLE), which
        // itself must precede setContentView, so this order is required for the custom title bar.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
        MyTextView tvTitle=(MyTextView) findViewById(R.id.txtlabel);
        RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // The title is centered in the custom title bar instead of placed beside another view.
        lp.removeRule(RelativeLayout.RIGHT_OF);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tvTitle.setLayoutParams(lp);
        tvTitle.setTextSize(18.0f);
        tvTitle.setText(R.string.add_check_block_sms);
        	// The back arrow calls finish directly, so onBackPressed and its interstitial are
        	// skipped on this path.
        	ImageView btn_back = (ImageView) findViewById(R.id.imageView1);
        btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        context = this;
       settingPassword = getApplicationContext().getSharedPreferences("password", Context.MODE_PRIVATE);
       cbUnknowNumber = (CheckBox) findViewById(R.id.ck_unknow_number);
       cbBlockAll = (CheckBox) findViewById(R.id.ck_blocl_all);
       cbNotification = (CheckBox) findViewById(R.id.ck_enable_nnotifiaction);
       cbNextUnknowTimeSetting = (CheckBox) findViewById(R.id.ck_seting_time);
       cbNextAllTimeSetting = (CheckBox) findViewById(R.id.ck_seting_all_time);
       tvUnknowInTimeTitle = (TextView) findViewById(R.id.tv_call_time);
       tvUnknowInTimeTitle.setText(getResources().getString(R.string.all_sms_in_time));
       tvUnknowInTime = (TextView) findViewById(R.id.tv_call_time_result);
       tvBlockAllLabel = (TextView) findViewById(R.id.txtlabel_all);
       tvBlockAllLabel.setText(getResources().getString(R.string.all_sms_setting_name));
       tvBlockAllTilte = (TextView) findViewById(R.id.tv_block_all);
       tvBlockAllTilte.setText(getResources().getString(R.string.all_sms_enabled));
       tvBlockAllSetting = (TextView) findViewById(R.id.tv_enable);
       tvBlockAllSetting.setText(getResources().getString(R.string.all_sms_description_disabled));
       tvBlockAllInTimeTitle = (TextView) findViewById(R.id.tv_all_call_time);
       tvBlockAllInTimeTitle.setText(getResources().getString(R.string.all_sms_in_time));
       tvBlockAllInTime = (TextView) findViewById(R.id.tv_all_call_time_result);
       rlLayoutUnknowSettingTime = (RelativeLayout) findViewById(R.id.layout_unknow_number_time);
       rlLayoutAllSettingTime = (RelativeLayout) findViewById(R.id.layout_all_time);
       // Saves the "outside contacts" mode. When the mode turns on it unchecks block-all, and if
       // block-all was checked, that call fires block-all's listener, which stores false for its
       // key and grays its row.
       cbUnknowNumber.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editorPass = settingPassword.edit();
				editorPass.putBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", isChecked);
				editorPass.commit();
				// The enabled state gives black labels, the enabled drawable and a clickable time
				// checkbox; the disabled state grays them and ignores taps, but leaves the time
				// checkbox's checked value and stored key as they are.
				if(isChecked){
					cbBlockAll.setChecked(false);
					tvUnknowInTimeTitle.setTextColor(getResources().getColor(R.color.black));
					tvUnknowInTime.setTextColor(getResources().getColor(R.color.black));
					cbNextUnknowTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
				    cbNextUnknowTimeSetting.setClickable(true);
					
				}else {
					tvUnknowInTimeTitle.setTextColor(getResources().getColor(R.color.gray));
					tvUnknowInTime.setTextColor(getResources().getColor(R.color.gray));
					cbNextUnknowTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
				    cbNextUnknowTimeSetting.setClickable(false);
				   
				}
			}
		});
	     
       // Mirror of the listener above for block-all, which also swaps the description text between
       // its enabled and disabled strings.
       cbBlockAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editorPass = settingPassword.edit();
				editorPass.putBoolean("allSms_enabled", isChecked);
				editorPass.commit();
				if(isChecked){
					cbUnknowNumber.setChecked(false);
					tvBlockAllInTimeTitle.setTextColor(getResources().getColor(R.color.black));
					tvBlockAllInTime.setTextColor(getResources().getColor(R.color.black));
					cbNextAllTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
				    cbNextAllTimeSetting.setClickable(true);
				    tvBlockAllSetting.setText(getResources().getString(R.string.all_sms_description_enabled));
				}else {
					tvBlockAllInTimeTitle.setTextColor(getResources().getColor(R.color.gray));
					tvBlockAllInTime.setTextColor(getResources().getColor(R.color.gray));
					   cbNextAllTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
					   cbNextAllTimeSetting.setClickable(false);
					   tvBlockAllSetting.setText(getResources().getString(R.string.all_sms_description_disabled));
				}
			}
		});
       // The notification switch has no dependent views and only stores its value.
       cbNotification.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editorPass = settingPassword.edit();
				editorPass.putBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", isChecked);
				editorPass.commit();
			}
		});
       // Time-range switch for the "outside contacts" mode. It stores its value on every change,
       // including while restoring; a user tick also starts the picker with
       // REQUET_CODE_UNKNOW_SETTIME, which onActivityResult uses to choose which label to update.
       cbNextUnknowTimeSetting.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isChecked_ is set while restoring saved state, so no picker opens then
				if(isChecked&&!isChecked_){
					Intent intent = new Intent();
					intent.setClass(SettingBlockSMSActivity.this, SetTimeBlockActivity.class);
					intent.putExtra("requestCode", AllSmsSetting.REQUET_CODE_UNKNOW_SETTIME);
					startActivityForResult(intent, AllSmsSetting.REQUET_CODE_UNKNOW_SETTIME);  
					// Clearing EXIT before the picker covers this activity makes this activity's
					// onPause store BLOCK_ON as false for this navigation.
					HomeTabLayoutActivity.EXIT = false;
				}
				SharedPreferences.Editor editorPass = settingPassword.edit();
				editorPass.putBoolean("setimeUnknowSms", isChecked);
				editorPass.commit();
			}
		});
       // Same as the switch above for block-all's range, using REQUET_CODE_ALL_SETTIME and the
       // "setimeAllSms" key.
       cbNextAllTimeSetting.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked&&!isChecked_){
					Intent intent = new Intent();
					intent.setClass(SettingBlockSMSActivity.this, SetTimeBlockActivity.class);
					intent.putExtra("requestCode", AllSmsSetting.REQUET_CODE_ALL_SETTIME);
					startActivityForResult(intent, AllSmsSetting.REQUET_CODE_ALL_SETTIME);  
					HomeTabLayoutActivity.EXIT = false;
				}
				SharedPreferences.Editor editorPass = settingPassword.edit();
				editorPass.putBoolean("setimeAllSms", isChecked);
				editorPass.commit();
			}
		});
       // Restoring runs after every listener is attached, so each setChecked below that changes a
       // box fires its listener, which writes the same value back. The explicit styling branches
       // are still needed because setChecked on a box already in the stored state fires nothing,
       // for example when every key reads false.
       isChecked_ = settingPassword.getBoolean("KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS", false);
       cbUnknowNumber.setChecked(isChecked_);
       if(isChecked_){
			cbBlockAll.setChecked(false);
			tvUnknowInTimeTitle.setTextColor(getResources().getColor(R.color.black));
			tvUnknowInTime.setTextColor(getResources().getColor(R.color.black));
			cbNextUnknowTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
			cbNextUnknowTimeSetting.setClickable(true);
			
		}else {
			tvUnknowInTimeTitle.setTextColor(getResources().getColor(R.color.gray));
			tvUnknowInTime.setTextColor(getResources().getColor(R.color.gray));
			cbNextUnknowTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
		    cbNextUnknowTimeSetting.setClickable(false);
			
		}
       // isChecked_ now holds the saved time flag, so if it is true, the listener fired by
       // setChecked stores it without opening the picker.
       isChecked_ = settingPassword.getBoolean("setimeUnknowSms", false);
       cbNextUnknowTimeSetting.setChecked(isChecked_);
       // Block-all is restored after the first mode. If both keys were true, unchecking the first
       // mode here fires its listener, which stores false, so block-all wins.
       isChecked_ = settingPassword.getBoolean("allSms_enabled", false);
       cbBlockAll.setChecked(isChecked_);
       if(isChecked_){
			cbUnknowNumber.setChecked(false);
			tvBlockAllInTimeTitle.setTextColor(getResources().getColor(R.color.black));
			tvBlockAllInTime.setTextColor(getResources().getColor(R.color.black));
			   cbNextAllTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
			   cbNextAllTimeSetting.setClickable(true);
			   tvBlockAllSetting.setText(getResources().getString(R.string.all_sms_description_enabled));
		}else {
			tvBlockAllInTimeTitle.setTextColor(getResources().getColor(R.color.gray));
			tvBlockAllInTime.setTextColor(getResources().getColor(R.color.gray));
			   cbNextAllTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
			   cbNextAllTimeSetting.setClickable(false);
			   tvBlockAllSetting.setText(getResources().getString(R.string.all_sms_description_disabled));
		}
       isChecked_ = settingPassword.getBoolean("setimeAllSms", false);
       cbNextAllTimeSetting.setChecked(isChecked_);
       // Reset so that later taps on either time checkbox open the picker.
       isChecked_ = false;
       cbNotification.setChecked(settingPassword.getBoolean("KEY_NOTIFICATION_BLOCK_ALL_SMS", false));
       // Each mode's range lives in its own preferences file, named like its flag key, under
       // hourBegin, minuteBegin, hourEnd and minuteEnd. Missing values default to 00:00 - 05:00,
       // since 00 and 05 are octal literals equal to 0 and 5.
       SharedPreferences settingUnkonwTime = getApplicationContext().getSharedPreferences("setimeUnknowSms", Context.MODE_PRIVATE);
       int hourBegin0 = settingUnkonwTime.getInt("hourBegin", 00);
       int minuteBegin0 = settingUnkonwTime.getInt("minuteBegin", 00);
       int hourEnd0 = settingUnkonwTime.getInt("hourEnd", 05);
       int minuteEnd0 = settingUnkonwTime.getInt("minuteEnd", 00);
       // Each part is zero-padded to two digits; for example, 22, 30, 6 and 0 give "22:30 -
       // 06:00".
       tvUnknowInTime.setText(String.format("%02d", hourBegin0)+":"+String.format("%02d", minuteBegin0)+" - "+String.format("%02d", hourEnd0)+":"+String.format("%02d", minuteEnd0));
       // Same read and format for the block-all range.
       SharedPreferences settingTime = getApplicationContext().getSharedPreferences("setimeAllSms", Context.MODE_PRIVATE);
       int hourBegin = settingTime.getInt("hourBegin", 00);
       int minuteBegin = settingTime.getInt("minuteBegin", 00);
       int hourEnd = settingTime.getInt("hourEnd", 05);
       int minuteEnd = settingTime.getInt("minuteEnd", 00);
       tvBlockAllInTime.setText(String.format("%02d", hourBegin)+":"+String.format("%02d", minuteBegin)+" - "+String.format("%02d", hourEnd)+":"+String.format("%02d", minuteEnd));

		// Ads are set up only when the global IS_SHOW_ADS flag is on and
		// AppSelfLib.isEnableBannerAds returns true for this key, start value and show-after
		// count.
		final String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PATTERN_APPEAR";
		if(HomeTabLayoutActivity.IS_SHOW_ADS)
		{
			// Create the interstitial.
			final String dtStart = "2016-06-30T09:27:37Z";
			int showAfterCount = 0;
			if (AppSelfLib.isEnableBannerAds(this,KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount)){
				try {
					// A failure while setting up the banner is only logged, so the interstitial
					// below is still created.
					callAds();
				} catch (Exception e){
					e.printStackTrace();

				}
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getString(R.string.full_screen_back_settings));

				// Create ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Begin loading your interstitial.
				mInterstitialAd.loadAd(adRequest);
				// Closing the interstitial also finishes the activity.
				mInterstitialAd.setAdListener(new AdListener() {
					public void onAdClosed() {
						finish();
					}
				});
			}

		}

	}

	/**
	 * Loads a banner into the layout's adView and keeps it GONE until onAdLoaded fires, so no
	 * empty space shows when no ad arrives.
	 */
	private void callAds() {
		adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}
	   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the two pickers this screen starts are handled, and only on RESULT_OK.
		// The matching label shows the returned extras in the same HH:MM - HH:MM format as
		// onCreate, and any absent extra reads as 0 through getInt.
		switch (requestCode) {
		case AllSmsSetting.REQUET_CODE_UNKNOW_SETTIME:
			if(resultCode==RESULT_OK){
				Bundle extraBundle = data.getExtras();
				tvUnknowInTime.setText(""+String.format("%02d", extraBundle.getInt("hourBegin"))+":"+String.format("%02d", extraBundle.getInt("minuteBegin"))+" - "+String.format("%02d", extraBundle.getInt("hourEnd"))+":"+String.format("%02d", extraBundle.getInt("minuteEnd")));
			}
			break;
		case AllSmsSetting.REQUET_CODE_ALL_SETTIME:
			if(resultCode==RESULT_OK){
				Bundle extraBundle = data.getExtras();
				tvBlockAllInTime.setText(""+String.format("%02d", extraBundle.getInt("hourBegin"))+":"+String.format("%02d", extraBundle.getInt("minuteBegin"))+" - "+String.format("%02d", extraBundle.getInt("hourEnd"))+":"+String.format("%02d", extraBundle.getInt("minuteEnd")));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adView is null when ads were not set up, so this guard is needed here and in onResume
		// and onPause.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home key sets the shared pause flag, launches the home screen and finishes this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.pause = true;
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN).addCategory(
					Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing EXIT here makes onPause set BLOCK_ON to false when leaving with back; the
			// framework tracks the key and then calls onBackPressed.
			HomeTabLayoutActivity.EXIT = false;
			return super.onKeyDown(keyCode, event);
		}
		// Every key except back, home included, is reported as not handled.
		return false;
	}

	@Override
	public void onBackPressed() {
		try {
			// Shows the interstitial if one has finished loading. super.onBackPressed then
			// finishes the activity either way, and any ad error is only logged so it does not
			// block leaving.
			if(HomeTabLayoutActivity.IS_SHOW_ADS){
				if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
		protected void onResume() {
			if (adView != null) {
				adView.resume();
			}
			super.onResume();
		}

	@Override
	protected void onStart() {
		// This activity's onPause sets BLOCK_ON to true when EXIT was still true, meaning it was
		// left some way other than back or the picker. With ENABLE_PASS also on, the handler then
		// receives this package and class name.
		if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
			new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
		}
		// Set after the check, so any exit that does not clear EXIT again, such as the back key or
		// the picker, makes onPause store BLOCK_ON as true.
		HomeTabLayoutActivity.EXIT = true;
		super.onStart();
	}

	@Override
	protected void onPause() {
		// BLOCK_ON takes the value of EXIT: true after onStart, and false if the back key or a
		// time checkbox has cleared it since.
		boolean EXIT = HomeTabLayoutActivity.EXIT;
		if(EXIT){
			HomeTabLayoutActivity.BLOCK_ON = true;
		}else {
			HomeTabLayoutActivity.BLOCK_ON = false;
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
}
