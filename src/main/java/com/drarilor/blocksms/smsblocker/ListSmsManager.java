/*
 * Shows the SMS conversation with one phone number and lets the user send, delete, copy and call
 * from it. The number comes from the launching intent. loadingSMS reads matching rows from the SMS
 * provider on an AsyncTask into loadedSms, and reloadListView then hands that list to the adapter
 * on the UI thread. Sending writes a copy to the sent box, reloads the list and passes the text to
 * SmsManager. Static flags shared with HomeTabLayoutActivity (EXIT, BLOCK_ON, ENABLE_PASS) link
 * onKeyDown, onPause and onStart, which decide whether ActivityStartingHandler runs when the
 * screen starts again.
 */
package com.drarilor.blocksms.smsblocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.gsm.SmsManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.banana.lib.AppSelfLib;
import com.drarilor.blocksms.smsblocker.adapter.ListMenuArrayAdapter;
import com.drarilor.blocksms.smsblocker.adapter.SmsAdapter2;
import com.drarilor.blocksms.smsblocker.data.NewSms;
import com.drarilor.blocksms.smsblocker.implement.AppNotification;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.StringUtils;
import com.drarilor.blocksms.smsblocker.utils.settings.UISettings;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ListSmsManager extends Activity{
	
	/**
	 * Action of the sent-status PendingIntent built in sendSMS, and the filter receiverSendSMS is
	 * registered for in onCreate.
	 */
	static String SENT_FILTER ="SMS_SENT";
	/**
	 * Action of the delivery PendingIntent built in sendSMS.
	 */
	static String DELIVERED_FILTER ="SMS_DELIVERED";
	/**
	 * Set to the conversation's number in onResume and reset to empty in onPause, so it is
	 * non-empty only while this screen is in the foreground.
	 */
	public static String lastedSMSOpened = "";

	TextView txtNumber, txtPerson;
	ListView listSMS;
	SmsAdapter2 adapter;
	Button btnSend;
	/**
	 * The list that menu positions index into; it is replaced only by reloadListView, so it always
	 * matches what the adapter was last given.
	 */
	ArrayList<NewSms> listSms = new ArrayList<NewSms>();
	/** The list a background load built; the UI thread takes it over in reloadListView. */
	ArrayList<NewSms> loadedSms = listSms;
	ImageView btnDelAllSMS,btnCall;
	EditText editTextSendBodySMS;
	
	StringBuilder builder = null;
	String strNumber;
	String SMSText="";
	Context context;
	AppNotification appNotification ;

	/**
	 * True between onResume and onPause.
	 */
	boolean isOnResume = false;
	
	/**
	 * On the ACTION_UPDATE_UI_MESSAGE local broadcast, reloads the conversation for strNumber
	 * without a progress dialog.
	 */
	private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new SmsAsyncTaskNoProgress().execute(strNumber);
		}
	};
	
	/**
	 * Swaps in whatever loadedSms currently holds; any exception is only printed.
	 */
	private final BroadcastReceiver uiReceiverTabSMS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				reloadListView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	AdView adView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_sms_manager);	
        context = this;
        
        txtNumber = (TextView)findViewById(R.id.txtNumberSms);
        txtPerson = (TextView)findViewById(R.id.txtPeronSms);
        listSMS = (ListView)findViewById(R.id.lvBodySMS);
        btnSend = (Button)findViewById(R.id.btnSend);
        editTextSendBodySMS = (EditText)findViewById(R.id.editTextSendBodySMS);
        appNotification = new AppNotification(this);
        btnCall = (ImageView) findViewById(R.id.img_call);
        
        
        // Extras are read even for SENDTO/VIEW intents, because the contact-name fallback below
        // uses them.
        Bundle bundle = getIntent().getExtras();
        
        Intent intent = getIntent();
        String action = intent.getAction();
        
    	if ("android.intent.action.SENDTO".equals(action) || "android.intent.action.VIEW".equals(action)) {
    		Uri numberUri = intent.getData();

    		if (numberUri != null) {
    			 // The scheme-specific part drops the scheme, so "smsto:12345" gives "12345".
    			 strNumber = numberUri.getSchemeSpecificPart();
    			
    		}
    	}else if(bundle != null){
        	strNumber = bundle.getString("number");
        }
    	
    	// The contacts lookup wins; the "person" extra is used only when it returns null.
    	String strPerson = Utils.getContactName( this, strNumber);
    	if(strPerson == null){
    		if(bundle != null){
    			strPerson = bundle.getString("person");
    			}
    	}
    	
    	if(strPerson == null){
    		txtPerson.setText(" ");
    	}else{
    		txtPerson.setText(" "+strPerson);
    	}
        txtNumber.setText(" "+strNumber);

        // The adapter starts on the empty listSms; messages appear when the SmsAsyncTask started
        // at the end of onCreate finishes.
        adapter = new SmsAdapter2(ListSmsManager.this, listSms);
        listSMS.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
		// Both receivers are registered before any load starts and are unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(uiReceiver,	new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));

		LocalBroadcastManager.getInstance(this).registerReceiver(receiverSendSMS,
				new IntentFilter(SENT_FILTER));
		       
       initOnclcik();
       
       // The banner is requested only when ads are on globally and AppSelfLib allows it; a failure
       // in callAds is printed and does not stop the screen opening.
       if(HomeTabLayoutActivity.IS_SHOW_ADS){
			String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PATTERN_APPEAR";
			String dtStart = "2016-3-30T09:27:37Z";
			int showAfterCount = 0;
			if(AppSelfLib.isEnableBannerAds(this, KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount))
     	   		try { callAds();} catch (Exception e) {e.printStackTrace();}
		}
       // The first load shows a progress dialog; later reloads use SmsAsyncTaskNoProgress.
       new SmsAsyncTask().execute(strNumber);
       
       appNotification.openChatNotification();
    }
    
    /**
     * The ad view stays hidden until onAdLoaded fires, so no empty space is shown while the ad
     * loads or if it never loads.
     */
    private void callAds(){
 	   adView = (AdView)findViewById(R.id.adView);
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

    /**
	 * Delete SMS by ID
	 */
	private long deleteMessage(int smsId) {

		long numberDeleted =0;
		try{
			ContentResolver cr = getContentResolver();
			// This URI addresses a single message by its id. A failed delete is passed on to the
			// caller, which shows its failure toast.
			Uri uri = Uri.parse("content://sms/"+smsId);
			 numberDeleted = cr.delete(uri, null, null);
		}catch(Exception ex){ex.printStackTrace(); throw ex;}

		// Reached only when the delete did not throw; it runs even when no row was deleted.
		Utils.sendLocalTransferSMS(context);
		return numberDeleted;
	}
	
	/**
	 * Delete ALL SMS by number phone
	 */
	private long deleteALL(String number) {
		// Scans every SMS row and deletes the whole thread of each row whose address, trimmed,
		// equals the trimmed number. The result is the count from the last matching delete, not a
		// sum.
		Uri deleteUri = Uri.parse("content://sms/");
		long numberDeleted =0;
		// Columns are read by position below: index 1 is used as the thread id and index 2 as the
		// address.
		Cursor c = getContentResolver().query(deleteUri, null, null, null, null);
		while (c.moveToNext()) {
			System.out.println("Inside if loop");
			// Errors are caught per row, so a row that throws (for example one with no address) is
			// skipped and the scan goes on.
			try {
				String address = c.getString(2);
				String trimmedNumber = number.trim();
				if (address.trim().equals(trimmedNumber)) {
					String threadId = c.getString(1);
					String uri = "content://sms/conversations/"+threadId;
					numberDeleted = getContentResolver().delete(Uri.parse(uri), null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		Utils.sendLocalTransferSMS(context);
		return numberDeleted;
	}
	
	
	private void loadingSMS(String number) {
		// A fresh list is built on the background thread. The screen's list and the adapter only
		// see it when reloadListView hands it over on the UI thread.
		ArrayList<NewSms> listSms = new ArrayList<NewSms>();
		
		Uri uri = Uri.parse("content://sms/");
		ContentResolver resolver = getContentResolver();

		// select SMS whose address contains the number
		String select = "address LIKE ?";
		// The number is normalised by StringUtils and wrapped in %, so LIKE matches any address
		// containing it: "12345" becomes "%12345%".
		String number2 = StringUtils.getBestPhoneNumber(number);
		String strNumber = "%"+number2+"%";
		String[] arg = { strNumber };
		
		Cursor cusor = resolver.query(uri, null, select, arg, null);
		if (cusor.moveToFirst()) { // looping SMS
			do {
				int _id = Integer.parseInt(cusor.getString(cusor.getColumnIndexOrThrow("_id")).toString());
				String phoneNumber = cusor.getString(cusor.getColumnIndexOrThrow("address"));
				String body = cusor.getString(cusor.getColumnIndexOrThrow("body"));
				// The provider stores the date as epoch milliseconds in text, so it is parsed to a
				// long before formatting.
				Long date = Long.parseLong(cusor.getString(cusor.getColumnIndexOrThrow("date")).toString());
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(date);
				String type = cusor.getString(cusor.getColumnIndex("type"));
			
				// Fixed pattern in the US locale, so the text does not follow the device language;
				// five past two in the afternoon shows as "14:05" followed by the day, month and
				// year.
				DateFormat formatter = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US);
				String finalDateString = formatter.format(date);
								
				NewSms newSms = new NewSms(_id, phoneNumber, body, "",
						finalDateString,0,type,0);
				listSms.add(newSms);
			} while (cusor.moveToNext()); // true until end of cusor
		}
		cusor.close();
		// Published only after the cursor is closed, so a reload never sees a half-built list.
		loadedSms = listSms;
	}
	
		
		/**
		 * Wires the send, delete-all, long-press and call actions; it must run after the views are
		 * looked up in onCreate.
		 */
		private void initOnclcik() {
			btnSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// Send is refused with a toast when there is no number or the text is
						// empty.
						if(strNumber==null || strNumber.equals("")){Toast.makeText(ListSmsManager.this, R.string.insert_bunber, Toast.LENGTH_SHORT).show();return;}
						String strMessage = editTextSendBodySMS.getText().toString();
						if(strMessage==null || strMessage.equals("")){Toast.makeText(ListSmsManager.this, context.getString(R.string.insert_failed), Toast.LENGTH_SHORT).show();return;}
							
							String PhoneNumber = strNumber;
							SMSText = editTextSendBodySMS.getText().toString();
							
							long time = Calendar.getInstance().getTimeInMillis();
							 
							// A copy of the outgoing text is written to the sent box before
							// sending, so the reload started next can already include it.
							ContentValues values = new ContentValues();
							values.put("address", strNumber);
							values.put("body", SMSText);
							values.put("type", 6);
							values.put("date_sent", time);
							getContentResolver().insert(Uri.parse("content://sms/sent/"), values);
							
							new SmsAsyncTaskNoProgress().execute(strNumber);

							// Texts under 160 characters go as one SMS; a 159-character text is
							// sent single and a 160-character one goes through divideMessage.
							if(SMSText.length() < 160){
								sendSMS(PhoneNumber, SMSText, time, false);
							}else{
								sendSMS(PhoneNumber, SMSText, time, true);
							}
							
							
							// Clears the input and hides the keyboard only after the send call
							// returned without throwing.
							editTextSendBodySMS.setText("");
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editTextSendBodySMS.getWindowToken(), 0);
						} catch (Exception e) {
							Log.e("ERROR", e.toString());
							Toast.makeText(ListSmsManager.this, R.string.send_failed, Toast.LENGTH_SHORT).show();
						}
				}
			});
			// Delete-all asks for confirmation first. On OK it runs deleteALL for the whole
			// number, and a failure shows delete_failed.
			btnDelAllSMS = (ImageView)findViewById(R.id.imgRecyclebin);
			btnDelAllSMS.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder b = new AlertDialog.Builder(ListSmsManager.this);
				    b.setTitle(R.string.delete);
				    b.setMessage(R.string.delete_all_confirm);
				    
				    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	try{
								long numberDeleted = deleteALL(strNumber);
								if(numberDeleted > 0){
									// A second transfer notice is sent only when deleteALL
									// reported deleted rows; deleteALL has already sent one
									// itself.
									Utils.sendLocalTransferSMS(context);
									
								}
							}catch(Exception e){
								e.printStackTrace();
								Toast.makeText(ListSmsManager.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
							}
				        }
				    });

				    b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {    
				        public void onClick(DialogInterface dialog, int whichButton) {
				  	        dialog.dismiss();
				        }
				    });
				    b.create().show();
				}
			});
			
			// A long press opens the action menu. Returning false leaves the event unconsumed.
			listSMS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					showDialogMenu(position);
					return false;
				}
			});
			
			// Dials the number directly with ACTION_CALL; any exception from starting the call is
			// only printed.
			btnCall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+strNumber));
						context.startActivity(intent);
					}catch(Exception e){e.printStackTrace();}
				}
			});
		}
		
		/**
		 * Menu entries are indexed in order: item 0 is delete and item 1 is copy, matching the
		 * icon array.
		 */
		private void showDialogMenu(final int position){
			String[] items = {context.getString(R.string.delete),context.getString(R.string.upload_copy_toClipboard)};
	        Integer[] imgInt = {R.drawable.delete_icon_white_48, R.drawable.copy_48_white};
	        ListMenuArrayAdapter adapter = new ListMenuArrayAdapter(context, items, imgInt);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.CustomDialog);
	        dialog.setTitle(context.getResources().getString(R.string.menu_choose_action_title));
	        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The row is counted from the end of listSms: with 5 messages, row 0 maps
						// to index 4 and row 4 to index 0.
						int pos = listSms.size() - position - 1;
						if (item == 0) {
							showDialogDelete(pos);
						} else if (item == 1) {
							copyToClipboard(pos);
						}
					}
			}).show();
		}
		
		private void showDialogDelete(final int pos) {
			 AlertDialog.Builder dialog = new AlertDialog.Builder(ListSmsManager.this);
			 dialog.setTitle(R.string.delete);
			 dialog.setMessage(R.string.delete_confirm);
			 dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	deleteItem(pos);
		        }
		    });
		    dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {    
		            public void onClick(DialogInterface dialog, int whichButton) {
		                dialog.dismiss();
		            }
		    });
		    dialog.create().show();
		}
		
		/**
		 * A negative position, for example a row tapped when the list is empty, is ignored. A
		 * failed delete shows the delete_failed toast.
		 */
		private void deleteItem(int pos) {
			if (pos >= 0) {
				try {
					NewSms sms = listSms.get(pos);

					long numberDeleted = deleteMessage(sms.get_id());
					if (numberDeleted > 0) {
						Utils.sendLocalTransferSMS(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ListSmsManager.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@SuppressWarnings("deprecation")
		private void copyToClipboard(int pos) {
			String text = listSms.get(pos).getBody();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("", text);
				clipboard.setPrimaryClip(clip);
			}
		}

	@Override  
	protected void onPause() {
		// isPaused stops later loads from opening a progress dialog, and an open dialog is
		// dismissed so it is not left attached to a paused window.
		lastedSMSOpened = ""; isPaused = true;
		try{
			if(progress!=null)progress.dismiss();
		}catch(Exception e){e.printStackTrace();}
		
		// EXIT is set true in onStart and false only by the back key, so leaving any other way
		// sets BLOCK_ON, and the next onStart can then run the pass check.
		if(HomeTabLayoutActivity.EXIT){
	    	HomeTabLayoutActivity.BLOCK_ON = true;
		}else{
			HomeTabLayoutActivity.BLOCK_ON = false;
		}
		if(adView!=null) adView.pause();
		super.onPause();
		isOnResume = false;
	}
	
	@Override
    protected void onStart() {
		// ActivityStartingHandler runs only when the screen was left without the back key and the
		// pass option is on.
		if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
			new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
		}
		HomeTabLayoutActivity.EXIT = true;

    		
		super.onStart();
	}

	@Override
	protected void onResume() {
	    // Marks this number as the open conversation until onPause clears it.
	    lastedSMSOpened = strNumber; 

	    super.onResume();

	    if(adView!=null) adView.resume();
	    
	    isOnResume = true;

		// Sends a local transfer notice each time the screen comes to the front.
		Utils.sendLocalTransferSMS(context);
	    
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uiReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uiReceiverTabSMS);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSendSMS);
		
		if(adView!=null) adView.destroy();
		
		super.onDestroy();
	}
	
	/**
	 * Looks the number up through the contacts phone filter URI, encoding it first, and returns
	 * the first row's display name. It returns null when the cursor is null or has no rows.
	 */
	public String getContactName(Context context,String phoneNumber) {

	    ContentResolver cr = context.getContentResolver();
	    Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
	    Cursor cursor = cr.query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);
	    if (cursor == null) { 
	        return null;
	    }
	    String contactName = null;
	    if(cursor.moveToFirst()) { 
	    	contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
	    }
	    if(cursor != null && !cursor.isClosed()) { 
	        cursor.close();
	    }
	    return contactName;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The home key sets HomeTabLayoutActivity.pause and starts the home screen explicitly.
	    if (keyCode == KeyEvent.KEYCODE_HOME) {
	    	HomeTabLayoutActivity.pause = true;
	           Intent intent = new Intent();
	           intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
	           startActivity(intent);
	    }
	    // The back key clears EXIT so onPause leaves BLOCK_ON false, marks this number's inbox
	    // messages read (exact address match) and finishes the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	HomeTabLayoutActivity.EXIT = false;
	    	ContentValues values = new ContentValues();
	        values.put("read", true);
	        getContentResolver().update(Uri.parse("content://sms/inbox"), values, "address=?",
	                new String[]{strNumber});
	        
	        Utils.sendLocalTransferSMS(context);
	        finish();
	    }
	    return false;
	}
	
	private boolean isPaused = false;
	/**
	 * Loads the conversation in the background while a cancelable progress dialog is shown, unless
	 * the screen has been paused.
	 */
	private class SmsAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				if(!isPaused)progress =ProgressDialog.show(ListSmsManager.this, null, "Loading SMS", true,true);
			}catch(Exception e){e.printStackTrace();}
		}

		@Override
		protected Void doInBackground(String... params) {
			String number = params[0];
			loadingSMS(number);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				// The dialog is dismissed only when not paused; onPause has already dismissed it
				// otherwise.
				if(!isPaused && progress!= null)progress.dismiss();
			}catch(Exception e){e.printStackTrace();}
			reloadListView();
			super.onPostExecute(result);
		}
	}
	
	ProgressDialog progress;
	/**
	 * Same load as SmsAsyncTask, without a dialog; used for reloads after a broadcast or a send.
	 */
	private class SmsAsyncTaskNoProgress extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected Void doInBackground(String... params) {
			String number = params[0];
			loadingSMS(number);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			reloadListView();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Called only from onPostExecute and receiver callbacks, both of which run on the UI thread,
	 * so the list and the adapter are changed on the thread that draws them.
	 */
	private void reloadListView() {
		synchronized (this) {
			listSms = loadedSms;
			adapter.setListSms(listSms);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Registered in onCreate for SENT_FILTER through LocalBroadcastManager and unregistered in
	 * onDestroy.
	 */
	BroadcastReceiver receiverSendSMS = new BroadcastReceiver() {           
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            switch (getResultCode()){   
	               case Activity.RESULT_OK:
	     
	               break;
	               case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	               break;
	               case SmsManager.RESULT_ERROR_RADIO_OFF:
	               break;
	               case SmsManager.RESULT_ERROR_NULL_PDU:
	               break;
	       }
        }
	};

	private void sendSMS(String phoneNo, String message, long date, boolean isSplit) {

		// The send time and body go in as extras, so a receiver of the sent broadcast can tell
		// which message the result belongs to.
		Intent intentSent = new Intent(SENT_FILTER);
		intentSent.putExtra("senddate", date);
		intentSent.putExtra("sentbody", message);

		// The request code is the send time cut down to an int, so sends made in different
		// milliseconds usually get separate PendingIntents instead of reusing one. The sent and
		// delivered intents share this code but have different actions, so they stay distinct.
		// The parts of a long message share them, so those may fire more than once.
		int once = isSplit ? 0 : PendingIntent.FLAG_ONE_SHOT;
		// The int cast keeps the low 32 bits of the millisecond time.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, (int)date, intentSent, once);
		
		Intent intentDelivered = new Intent(DELIVERED_FILTER);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, (int)date, intentDelivered, once);

		SmsManager smsManager = SmsManager.getDefault();
		
		if (isSplit) { // Long message (multiple SMS)
			Log.d("SMSTest", "Sending '"+message+"' in multiple parts.");
			// divideMessage splits the text into parts that each fit one SMS.
			ArrayList<String> parts = smsManager.divideMessage(message);
			Log.d("SMSTest", String.valueOf(parts.size())+" parts:");
			for (String string : parts) { Log.d("SMSTest", string); }

			ArrayList<PendingIntent> sentList = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveredList = new ArrayList<PendingIntent>();
			// The sent and delivered lists need one entry per part. The same PendingIntent is
			// repeated for every part, and each part reports through it.
			for (int i=0; i<parts.size(); i++) {
				sentList.add(sentPI);
				deliveredList.add(deliveredPI);
			}

			smsManager.sendMultipartTextMessage(phoneNo, null, parts, sentList, deliveredList);
		}
		else { // Single SMS
			Log.d("SMSTest", "Sending single message: "+message);
			smsManager.sendTextMessage(phoneNo, null, message, sentPI, deliveredPI);
		}
	}
    
}
