/*
 * Settings screen for call blocking with two mutually exclusive modes, blocking unknown numbers or
 * blocking every call, each with an optional time window, plus a notification switch. Every
 * checkbox listener commits its boolean to the "password" preferences at once. onCreate attaches
 * all listeners before restoring the saved states, so restoring replays them and reapplies the
 * black or grey styling. Checking a time-window box opens SetTimeBlockActivity for a result, and
 * onActivityResult writes the returned times into the matching label. The static
 * HomeTabLayoutActivity flags EXIT and BLOCK_ON pass between onStart, onPause, the back key and
 * the picker launches, and decide whether onStart calls ActivityStartingHandler.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class SettingBlockCallActivity extends Activity {
	boolean enable_set_time=false;
	private CheckBox cbUnknowNumber, cbBlockAll,cbNotification,cbNextUnknowTimeSetting,cbNextAllTimeSetting;
	private RelativeLayout rlLayoutUnknowSettingTime,rlLayoutAllSettingTime;
	private TextView tvUnknowInTimeTitle, tvUnknowInTime;
	private TextView tvBlockAllLabel,tvBlockAllTilte, tvBlockAllSetting, tvBlockAllInTimeTitle, tvBlockAllInTime;
	private Context context;
	/**
	 * Preference file "password" that holds every switch on this screen: the two block modes, the
	 * two time-window switches and the notification switch.
	 */
	SharedPreferences settingPassword;
	/**
	 * Guard read by the two time-window listeners: while it is true, a check does not open the
	 * picker. onCreate loads each stored value into it just before restoring the matching box, so
	 * a box restored as checked does not launch the picker. It is reset to false once restoring
	 * ends, so later taps do open it.
	 */
	private boolean isChecked_ = false;
	boolean enabled_all_call = false;
	/**
	 * Stays null unless callAds ran, which is why the lifecycle methods test it before use.
	 */
	AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.block_all_call_sms_settings);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.actionbar_layout2);
		
		MyTextView txtLabel = (MyTextView) findViewById(R.id.txtlabel);
		// The label's RIGHT_OF rule is dropped so it can be centred instead. removeRule needs API
		// 17 or later.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
		txtLabel.getLayoutParams();
		layoutParams.removeRule(RelativeLayout.RIGHT_OF);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		txtLabel.setLayoutParams(layoutParams);
		txtLabel.setTextSize(18);
		txtLabel.setText(R.string.add_check_block_call);
		
		
		ImageView btnBack=(ImageView) findViewById(R.id.imageView1);
	
		// Unlike the back key, this icon leaves EXIT true, so the onPause that follows finish sets
		// BLOCK_ON to true.
		btnBack.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	
		context=this;
			settingPassword = getApplicationContext().getSharedPreferences("password", Context.MODE_PRIVATE);
			cbUnknowNumber = (CheckBox) findViewById(R.id.ck_unknow_number);
			cbBlockAll = (CheckBox) findViewById(R.id.ck_blocl_all);
		    cbNotification = (CheckBox) findViewById(R.id.ck_enable_nnotifiaction);
		    cbNextUnknowTimeSetting = (CheckBox) findViewById(R.id.ck_seting_time);	
		    cbNextAllTimeSetting = (CheckBox) findViewById(R.id.ck_seting_all_time);	    
		    tvUnknowInTimeTitle = (TextView) findViewById(R.id.tv_call_time);
		    tvUnknowInTime = (TextView) findViewById(R.id.tv_call_time_result);
		    tvBlockAllLabel = (TextView) findViewById(R.id.txtlabel_all);
		    tvBlockAllTilte = (TextView) findViewById(R.id.tv_block_all);
		    tvBlockAllSetting = (TextView) findViewById(R.id.tv_enable);	
		    tvBlockAllInTimeTitle = (TextView) findViewById(R.id.tv_all_call_time);
		    tvBlockAllInTime = (TextView) findViewById(R.id.tv_all_call_time_result);	  
		    rlLayoutUnknowSettingTime = (RelativeLayout) findViewById(R.id.layout_unknow_number_time);
		    rlLayoutAllSettingTime = (RelativeLayout) findViewById(R.id.layout_all_time);	 
		    	    
			// Unknown-number mode commits its value before touching the UI. Checking it unchecks
			// the block-all box, whose own listener then stores false for that mode. The new state
			// decides whether the time-window row is black and clickable or grey and not
			// clickable.
			cbUnknowNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				 @Override
			        public void onCheckedChanged(CompoundButton buttonView,
			          boolean isChecked) {
					   SharedPreferences.Editor editorPass = settingPassword.edit();
				       editorPass.putBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", isChecked);
				       editorPass.commit();
				   if (isChecked) {
					   cbBlockAll.setChecked(false);
					   tvUnknowInTimeTitle.setTextColor(getResources().getColor(R.color.black));
					   tvUnknowInTime.setTextColor(getResources().getColor(R.color.black));
					   cbNextUnknowTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
					   cbNextUnknowTimeSetting.setClickable(true);			
						
					} else {
						 tvUnknowInTimeTitle.setTextColor(getResources().getColor(R.color.gray));
						 tvUnknowInTime.setTextColor(getResources().getColor(R.color.gray));
						 cbNextUnknowTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
						 cbNextUnknowTimeSetting.setClickable(false);
					}
				}
			});
			
			// Block-all mode mirrors the unknown-number listener: it unchecks the other mode when
			// checked, toggles its own time-window row and swaps the description text between the
			// enabled and disabled strings.
			cbBlockAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				 @Override
			        public void onCheckedChanged(CompoundButton buttonView,
			          boolean isChecked) {
					 SharedPreferences.Editor editorPass = settingPassword.edit();
				       editorPass.putBoolean("allcall_enabled", isChecked);
				       editorPass.commit();
				    if (isChecked) {
				    	 cbUnknowNumber.setChecked(false);
				    	 tvBlockAllInTimeTitle.setTextColor(getResources().getColor(R.color.black));
				    	 tvBlockAllInTime.setTextColor(getResources().getColor(R.color.black));
				    	 cbNextAllTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
				    	 cbNextAllTimeSetting.setClickable(true);
				    	
				    	 tvBlockAllSetting.setText(getResources().getString(R.string.all_call_description_enabled));				    						
						
					} else {
						 tvBlockAllInTimeTitle.setTextColor(getResources().getColor(R.color.gray));
						 tvBlockAllInTime.setTextColor(getResources().getColor(R.color.gray));
						 cbNextAllTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
						 cbNextAllTimeSetting.setClickable(false);
						 tvBlockAllSetting.setText(getResources().getString(R.string.all_call_description_disabled));				    	 
					}
				}
			});
			// Only stores the notification switch and changes no other view.
			cbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				 @Override
			        public void onCheckedChanged(CompoundButton buttonView,
			          boolean isChecked) {
					 SharedPreferences.Editor editorPass = settingPassword.edit();
				       editorPass.putBoolean("KEY_NOTIFICATION_BLOCK_ALL_CALL", isChecked);
				       editorPass.commit();
				   
				}
			});
			
			cbNextUnknowTimeSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				 @Override
			        public void onCheckedChanged(CompoundButton buttonView,
			          boolean isChecked) {
					
					 // A check opens the picker only outside the restore phase, when isChecked_ is
					 // false. The switch is stored in every case, so unchecking just records false
					 // and leaves the window's time values untouched.
					 if(isChecked && isChecked_==false){						 
						   Intent intent = new Intent();
			               intent.setClass(SettingBlockCallActivity.this,SetTimeBlockActivity.class);
			               intent.putExtra("requestCode", AllCallSetting.REQUET_CODE_UNKNOW_SETTIME);
			               startActivityForResult(intent, AllCallSetting.REQUET_CODE_UNKNOW_SETTIME);
			               // Cleared in the same callback, before this activity's onPause runs, so
			               // that pause sets BLOCK_ON to false instead of true.
			               HomeTabLayoutActivity.EXIT=false;
					 }		
					 SharedPreferences.Editor editorPass = settingPassword.edit();
				       editorPass.putBoolean("setimeUnknowCall", isChecked);
				       editorPass.commit();
				  
				}
			});
			
			// Same picker-and-store logic as the unknown-number window, using the all-call request
			// code and the "setimeAllCall" key.
			cbNextAllTimeSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				 @Override
			        public void onCheckedChanged(CompoundButton buttonView,
			          boolean isChecked) {
					
					if(isChecked && isChecked_==false){						
						  Intent intent = new Intent();
			              intent.setClass(SettingBlockCallActivity.this,SetTimeBlockActivity.class);
			              intent.putExtra("requestCode", AllCallSetting.REQUET_CODE_ALL_SETTIME);
			              startActivityForResult(intent, AllCallSetting.REQUET_CODE_ALL_SETTIME);	
			              HomeTabLayoutActivity.EXIT=false;
					 }		
					SharedPreferences.Editor editorPass = settingPassword.edit();
				       editorPass.putBoolean("setimeAllCall", isChecked);
				       editorPass.commit();
				   
				}
			});
			// Restoring runs with the listeners attached, and a listener fires only when a box's
			// state actually changes. If both modes were stored as true, the unknown box is
			// checked first. Checking block-all later unchecks it again, and its listener stores
			// false, so block-all wins and only one mode stays saved.
			isChecked_ = settingPassword.getBoolean("KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS", false);
			cbUnknowNumber.setChecked(isChecked_);	
			
			// Styling is set here as well, because a box that stays unchecked fires no listener to
			// grey its row.
			if (isChecked_) {
				   cbBlockAll.setChecked(false);
				   tvUnknowInTimeTitle.setTextColor(getResources().getColor(R.color.black));
				   tvUnknowInTime.setTextColor(getResources().getColor(R.color.black));
				   cbNextUnknowTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
				   cbNextUnknowTimeSetting.setClickable(true);
				  
			} else {
				 tvUnknowInTimeTitle.setTextColor(getResources().getColor(R.color.gray));
				 tvUnknowInTime.setTextColor(getResources().getColor(R.color.gray));
				 cbNextUnknowTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
				 cbNextUnknowTimeSetting.setClickable(false);				
			}
			
			
			isChecked_ = settingPassword.getBoolean("setimeUnknowCall", false);
			cbNextUnknowTimeSetting.setChecked(isChecked_);	
			
			
			isChecked_ = settingPassword.getBoolean("allcall_enabled", false);
			cbBlockAll.setChecked(isChecked_);
			
			if (isChecked_) {
				   cbUnknowNumber.setChecked(false);
				   tvBlockAllInTimeTitle.setTextColor(getResources().getColor(R.color.black));
		    	   tvBlockAllInTime.setTextColor(getResources().getColor(R.color.black));
		    	   cbNextAllTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_enable));
		    	   cbNextAllTimeSetting.setClickable(true);
				    				  
				   tvBlockAllSetting.setText(getResources().getString(R.string.all_call_description_enabled));				  					
			} else {
				 tvBlockAllInTimeTitle.setTextColor(getResources().getColor(R.color.gray));
				 tvBlockAllInTime.setTextColor(getResources().getColor(R.color.gray));
				 cbNextAllTimeSetting.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_add_disable));
				 cbNextAllTimeSetting.setClickable(false);
				 tvBlockAllSetting.setText(getResources().getString(R.string.all_call_description_disabled));				 
			}
			
			isChecked_ = settingPassword.getBoolean("setimeAllCall", false);
			cbNextAllTimeSetting.setChecked(isChecked_);
			
			// The restore phase is over; from here a user's check on a time-window box opens the
			// picker.
			isChecked_ = false;
			cbNotification.setChecked(settingPassword.getBoolean("KEY_NOTIFICATION_BLOCK_ALL_CALL", false));
			
			
			// Time unknow call
			int hourBegin, minuteBegin;
			int hourEnd,minuteEnd;
			// Each window lives in its own preference file named after its switch key. Missing
			// values fall back to 00:00 - 05:00. For example, hour 9, minute 5 to hour 17, minute
			// 30 is shown as 09:05 - 17:30 through the %02d padding.
			SharedPreferences  settingUnkonwTime = getApplicationContext().getSharedPreferences("setimeUnknowCall", Context.MODE_PRIVATE);
			hourBegin = settingUnkonwTime.getInt("hourBegin", 0);
			minuteBegin = settingUnkonwTime.getInt("minuteBegin", 0);
			hourEnd = settingUnkonwTime.getInt("hourEnd", 5);
			minuteEnd = settingUnkonwTime.getInt("minuteEnd", 0);
				
			tvUnknowInTime.setText(new StringBuilder()
					.append(String.format("%02d",hourBegin)).append(":")
					.append(String.format("%02d",minuteBegin)).append(" - ")
					.append(String.format("%02d",hourEnd)).append(":").append(String.format("%02d",minuteEnd)).toString());
			
			
			// Time All call
			SharedPreferences  settingTime = getApplicationContext().getSharedPreferences("setimeAllCall", Context.MODE_PRIVATE);
			// Same defaults and format for the block-all window.
			hourBegin = settingTime.getInt("hourBegin", 0);
			minuteBegin = settingTime.getInt("minuteBegin", 0);
			hourEnd = settingTime.getInt("hourEnd", 5);
			minuteEnd = settingTime.getInt("minuteEnd", 0);
				
			tvBlockAllInTime.setText(new StringBuilder()
					.append(String.format("%02d",hourBegin)).append(":")
					.append(String.format("%02d",minuteBegin)).append(" - ")
					.append(String.format("%02d",hourEnd)).append(":").append(String.format("%02d",minuteEnd)).toString());
		
			 /*Load Ads*/
    		 if (HomeTabLayoutActivity.IS_SHOW_ADS) {
			String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PATTERN_APPEAR";
			String dtStart = "2016-06-30T09:27:37Z";
			int showAfterCount = 0;
			if (AppSelfLib.isEnableBannerAds(SettingBlockCallActivity.this, KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount)) {
   
				// The banner load is wrapped so that a failure in it still lets the interstitial
				// be set up below.
				try {
    			callAds();
	} catch (Exception e) {
		e.printStackTrace();
	}
					//	inter
					mInterstitialAd = new InterstitialAd(this);
					mInterstitialAd.setAdUnitId(getString(R.string.full_screen_back_settings));

					// Create ad request.
				    AdRequest adRequest = new AdRequest.Builder().build();

					// Begin loading your interstitial.
					mInterstitialAd.loadAd(adRequest);

					// Set the ad listener.
					mInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {

							// Closing the interstitial, which onBackPressed shows, also finishes
							// the activity.
							finish();
						}
					});
			}
			 }   
    		
	}
	
	/***
	*Load Ads
	*/
private void callAds(){
	
	// The banner starts hidden and becomes visible only once an ad has loaded, so the slot takes
	// no space while loading or after a failed load.
	adView = (AdView) findViewById(R.id.adView);
	adView.setVisibility(View.GONE);
	AdListener listener = new AdListener() {

		@Override
		public void onAdLoaded() {
			adView.setVisibility(View.VISIBLE);
			super.onAdLoaded();
		}
	};
	adView.setAdListener(listener);

	// Create an ad request.
	AdRequest adRequest = new AdRequest.Builder().build();
	
	// Start loading the ad in the background.
	adView.loadAd(adRequest);
}

	 /**
	  * Routes a picker result by request code to the label of its window. A result other than
	  * RESULT_OK, such as a cancelled picker, leaves the label unchanged. Missing extras read as 0
	  * through Bundle.getInt. Only the label is updated here; the stored window values are not
	  * written.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     switch(requestCode) {
	         case AllCallSetting.REQUET_CODE_UNKNOW_SETTIME : {
	             if (resultCode == Activity.RESULT_OK) {
	                
	            	 Bundle bundle = data.getExtras();  
	            	 tvUnknowInTime.setText(new StringBuilder()
	 					.append(String.format("%02d",bundle.getInt("hourBegin"))).append(":")
	 					.append(String.format("%02d",bundle.getInt("minuteBegin"))).append(" - ")
	 					.append(String.format("%02d",bundle.getInt("hourEnd"))).append(":").append(String.format("%02d",bundle.getInt("minuteEnd"))).toString());
	             }
	             break; 
	         }
	         case AllCallSetting.REQUET_CODE_ALL_SETTIME : {
	             if (resultCode == Activity.RESULT_OK) {
	            	 Bundle bundle = data.getExtras();  
	            	 tvBlockAllInTime.setText(new StringBuilder()
		 					.append(String.format("%02d",bundle.getInt("hourBegin"))).append(":")
		 					.append(String.format("%02d",bundle.getInt("minuteBegin"))).append(" - ")
		 					.append(String.format("%02d",bundle.getInt("hourEnd"))).append(":").append(String.format("%02d",bundle.getInt("minuteEnd"))).toString());
	             }
	             break; 
	         }
	         
	     }
	
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	
	/**
	*Called before the activity is destroyed.
	*/
	
	public void onDestroy(){
		
		super.onDestroy();
		// adView is null when ads were off, so only a banner that was actually created is
		// destroyed.
		if (adView != null) {
			adView.destroy();
		}
		
	}
	
	
	/**
	 * Home sets the pause flag, starts the launcher through a home intent with CLEAR_TOP and
	 * finishes this activity. It then still returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			   HomeTabLayoutActivity.pause = true;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving by back clears EXIT so the following onPause sets BLOCK_ON to false; the
			// framework tracks the key and then calls onBackPressed, which finishes.
			HomeTabLayoutActivity.EXIT=false;
			return super.onKeyDown(keyCode, event);
		}
		// Every key other than back, Home included, returns false without reaching the superclass,
		// which reports it as unhandled.
		return false;
	}
	//	inter
 InterstitialAd mInterstitialAd;
	// on back, show the interstitial if it is loaded, then leave the activity
	 
	@Override
	public void onBackPressed() {
		
		// The interstitial is shown only if it has finished loading. super.onBackPressed then runs
		// either way, and any exception from the ad is printed so the back action still happens.
		try {
			if (HomeTabLayoutActivity.IS_SHOW_ADS) {
				if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}
	
	
	@Override
	protected void onResume() {
		// The banner is resumed and paused together with the activity, and only when one was
		// created.
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}
	
	
	@Override
	protected void onStart() {
		// When BLOCK_ON and ENABLE_PASS are both set, starting the screen passes this package and
		// class name to ActivityStartingHandler. EXIT is then set to true, so any later pause not
		// preceded by the back key or a picker launch counts as leaving.
		if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
			new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
		}
		HomeTabLayoutActivity.EXIT=true;
		super.onStart();
	}
	
	
	@Override
	protected void onPause() {
		// BLOCK_ON copies EXIT. It is true after leaving by the back icon, Home or an app switch,
		// and false after the back key or a picker launch. That value is what the next onStart
		// tests.
		if (HomeTabLayoutActivity.EXIT) {
			HomeTabLayoutActivity.BLOCK_ON = true;
		} else {
			HomeTabLayoutActivity.BLOCK_ON = false;
		}
		
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	}
	
}
