/*
 * Lets the user type a message text and a notify flag and saves them as a Contact through the
 * shared ApplicationData's SQL controller. If the Contact id is 0 it inserts a new record; any
 * other id updates the existing one. When started with a "DATA3" bundle holding a serialized
 * Contact under "CONTENT", the form is pre-filled and the button reads "Update Contact". Lifecycle
 * callbacks share static flags on HomeTabLayoutActivity: onStart sets EXIT true, the cancel, save
 * and back paths set it false before finishing, and onPause copies EXIT into BLOCK_ON. The next
 * onStart checks BLOCK_ON together with ENABLE_PASS before running ActivityStartingHandler.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.banana.lib.AppSelfLib;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AddContentActivity extends Activity{
	
	final static String KEY_PASS = "password";
	final static String KEY_ENABLED = "enabled";
	
	EditText edit_content;
	Button btn_add_content;
	Button btn_cancle_conten;
	Button btn_clear_content;
	CheckBox ck_notification;
	Context context;
	/**
	 * Record being saved: the Contact from the intent replaces it when editing; otherwise this
	 * fresh instance is filled in and inserted.
	 */
	Contact contact = new Contact();
	Dialog dialog;
	SharedPreferences settingPassword ;
	int contactId;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_content_sms);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.actionbar_layout3);
		
		ImageView imgNavi = (ImageView) (findViewById(R.id.imageView1));
		imgNavi.setImageResource(R.drawable.new_ic_addcontent_navi);
		MyTextView txt_label = (MyTextView) (findViewById(R.id.txtlabel));
		txt_label.setText(R.string.add_content_title);
		
		edit_content = (EditText) findViewById(R.id.edit_display_content_sms);
		btn_add_content = (Button) findViewById(R.id.btn_add_content);
		btn_cancle_conten = (Button) findViewById(R.id.btn_send_cancel_content);
		btn_clear_content = (Button) findViewById(R.id.btn_delete_content);
		ck_notification = (CheckBox) findViewById(R.id.ck_notifile_content);
		context = this;
		onClicklisterner();	
		
		
		/*
		 * 
		 *  update for edit a content
		 */
		
		try {
			// Any exception while reading the extra, such as a ClassCastException when "CONTENT"
			// holds another type, is printed and the form stays empty for a new entry.
			Bundle b = getIntent().getBundleExtra("DATA3");
			if(b!= null){
		    	contact = (Contact)b.getSerializable("CONTENT");	    	
		    	if(contact != null){
		    		btn_add_content.setText("Update Contact");
		    		contactId = contact.getId();
		    		edit_content.setText(contact.getContent());
		    		// The notify flag is stored as an int, and only the value 1 ticks the box.
		    		if(contact.isBolckNotify() == 1){
		    			ck_notification.setChecked(true);
					}
		    	}
		    }    
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		
		
		//---------callAds----------------------------------
		
		if (HomeTabLayoutActivity.IS_SHOW_ADS) {
			String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PATTERN_APPEAR";
			String dtStart = "2016-06-30T09:27:37Z";
			int showAfterCount = 0;

			// The banner loads only when the global IS_SHOW_ADS flag is on and AppSelfLib returns
			// true for these arguments. A failure inside callAds is printed, so the screen still
			// opens.
			boolean isShow = AppSelfLib.isEnableBannerAds(AddContentActivity.this,
					KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount);
			if (isShow) {
				try {
					callAds();

				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}
	}
	AdView adView;
	private void callAds(){
		adView = (AdView)findViewById(R.id.adView);
		// The ad view stays hidden until onAdLoaded makes it visible, so no empty ad space shows
		// when no ad arrives.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        adView.setVisibility(View.VISIBLE);                       
		        super.onAdLoaded();

		    }

		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
	}
		
	@Override
	public void onPause() {
	  // EXIT is still true here when the screen is left by other means, such as Home or another
	  // app. Then BLOCK_ON becomes true and the next onStart may run the lock check. Cancel, save
	  // and back clear EXIT first, so returning after them skips it.
	  if (HomeTabLayoutActivity.EXIT) {	       
            HomeTabLayoutActivity.BLOCK_ON = true;
        } else {	     
        	HomeTabLayoutActivity.BLOCK_ON = false;
        }
	  // adView is null when ads were never loaded, so pause, resume and destroy each guard against
	  // null.
	  if (adView != null) {
            adView.pause();
        }
	  super.onPause();
	}

	@Override
	public void onDestroy() {
	 super.onDestroy();
	 if (adView != null) {
	      adView.destroy();
	   }
	 }

	@Override
	public void onResume() {
	  if (adView != null) {
            adView.resume();
        }
	  super.onResume();
	 }

	@Override
	protected void onStart() {
	  
	    if(HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS){
	    	new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
	    }
	    // Set on every start, so a later pause counts as leaving the app unless a close path
	    // clears it again.
	    HomeTabLayoutActivity.EXIT = true;
	    super.onStart();
	}
	
	/*------------Xu li add content sms ---------------------*/
	public void onClicklisterner() {
		btn_clear_content.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				edit_content.setText("");				
			}
		});
		
		btn_cancle_conten.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HomeTabLayoutActivity.EXIT = false;
				finish();			
			}
		});
		
		btn_add_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String editcontent=edit_content.getText().toString();
				// Only "" and a single space are rejected. For example, two spaces still get saved
				// as content.
				if(editcontent.equalsIgnoreCase(" ") || editcontent.equalsIgnoreCase("")){
					Toast.makeText(AddContentActivity.this, "Enter your content", Toast.LENGTH_LONG).show();
				}else{
					// A nonzero id means a record loaded for editing, which is updated in place.
					// An id of 0 goes to insertContact instead.
					if(contact.getId() != 0){
						if(ck_notification.isChecked()){
							contact.setBolckNotify(1);					
						}else{
							contact.setBolckNotify(0);
						}
						contact.setPhoneNumber("09XXX");
						contact.setContent(editcontent);						
						ApplicationData.getInstance(context).getSqlData().updateContactContent(contact);
					}else{
						if(ck_notification.isChecked()) contact.setBolckNotify(1);
						else contact.setBolckNotify(0);
						contact.setContent(editcontent);
						contact.setPhoneNumber("09XXX");		
						ApplicationData.getInstance(context).getSqlData().insertContact(contact);
					}					
					
					// Cleared before finish, so the following onPause sets BLOCK_ON false.
					HomeTabLayoutActivity.EXIT = false;
					finish();
				}				
			}
		});
	}
		
	@Override
	public void finish() {	
		// Every call to finish, including those from the cancel, save and back paths, first runs
		// Utils.sendLocalTransferSMS with this activity's context.
		Utils.sendLocalTransferSMS(context);
		super.finish();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		 if (keyCode == KeyEvent.KEYCODE_HOME) {
		        // For the Home key, the pause flag is set and the home screen is launched with
		        // CLEAR_TOP.
		        HomeTabLayoutActivity.pause = true;
		        Intent i = new Intent();
		        i.setAction(Intent.ACTION_MAIN).addCategory(
		                Intent.CATEGORY_HOME);
		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(i);
		 }	
		 // Back is handled here directly: EXIT is cleared and the screen finishes, once per press.
		 if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			 HomeTabLayoutActivity.EXIT = false;
			 finish();
		 }
		// Returns false for every key, including the ones handled above, so none is reported as
		// consumed here.
		return false;
	}
	
	
}
