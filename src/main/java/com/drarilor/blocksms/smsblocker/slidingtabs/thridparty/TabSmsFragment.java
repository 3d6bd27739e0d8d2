/*
 * A fragment that lists one row per SMS address, newest first, each with its latest message,
 * formatted date and, for unread conversations, a count of unread inbox messages. A background
 * task reads the SMS provider into a fresh list and stores it in loadedSms. reloadListSMS then
 * swaps that list into listSmsTemp and the adapter on the UI thread, keeping the scroll position.
 * Local broadcasts trigger silent reloads. Sent reports rewrite the type of the matching sent
 * message and broadcast again, so the list refreshes.
 */
package com.drarilor.blocksms.smsblocker.slidingtabs.thridparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.drarilor.blocksms.smsblocker.HomeTabLayoutActivity;
import com.drarilor.blocksms.smsblocker.ListSmsManager;
import com.drarilor.blocksms.smsblocker.NewMessagerActivity;
import com.drarilor.blocksms.smsblocker.R;
import com.drarilor.blocksms.smsblocker.adapter.SmsAdapter;
import com.drarilor.blocksms.smsblocker.data.NewSms;
import com.drarilor.blocksms.smsblocker.implement.AppNotification;
import com.drarilor.blocksms.smsblocker.utils.settings.UISettings;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TabSmsFragment extends Fragment{
	/**
	 * Set only by the two-argument constructor; nothing shown reads it.
	 */
	private int position;
	Context context;
	Button btnNewSms;
	private static final String ARG_POSITION = "position";
	/** Held by this app alone (signature level, see the manifest), so only its sent reports arrive. */
	static final String SENT_REPORT_PERMISSION = "com.drarilor.blocksms.smsblocker.permission.SMS_SENT";
	private ListView listChildSMS;
	ArrayList<NewSms> listSmsTemp = new ArrayList<NewSms>();
	/** The list a background load built; the UI thread takes it over in reloadListSMS. */
	ArrayList<NewSms> loadedSms = listSmsTemp;
	/**
	 * Static, so it is shared by every instance and replaced each time a view is created.
	 */
	public static SmsAdapter adapter = null;
	public static final int OPEN_TABSMS = 1;
	public static final int SEND_DATA_FROM_TABSMS_ACTIVITY = 2;
	ProgressDialog progress;
	
	View view;
	/**
	 * True only between onResume and onPause; mReceiver uses it to clear the notification only
	 * while the tab is showing.
	 */
	boolean flag = false;
	boolean flagUpdate = false;
	private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new SmsAsyncTaskNoProgress().execute((Void) null);
		}
	};
	/**
	 * Reloads the SMS list when triggered
	 */
	private final BroadcastReceiver uiReceiverTabSMS = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			new SmsAsyncTaskNoProgress().execute((Void) null);
		}
	};
	/**
	 * The stored context is replaced by the host activity in onCreateView before it is used.
	 */
	public TabSmsFragment(int i, Context context) {
		position = i;
		this.context = context;
	}

	/** Used by the system when it recreates the fragment; the context is taken in onCreateView. */
	public TabSmsFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.sms_activity, null);
		listChildSMS = (ListView) view.findViewById(R.id.lvSms);
		
		//button Add
		btnNewSms = (Button) view.findViewById(R.id.btnNewSms);

		btnNewSms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeTabLayoutActivity.EXIT = false;
				Intent sendIntent = new Intent(context,NewMessagerActivity.class);
				startActivity(sendIntent);
			}
		});
		
		// set event for list view
		listChildSMS.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HomeTabLayoutActivity.EXIT = false;
				// arg2 indexes listSmsTemp, which is the list the adapter shows, because
				// reloadListSMS assigns both together on the UI thread.
				NewSms sms = listSmsTemp.get(arg2);
				Intent intent = new Intent(context, ListSmsManager.class);
				intent.putExtra("number", sms.getNumberphone());
				intent.putExtra("body", sms.getBody());
				intent.putExtra("person", sms.getPerson());
				startActivity(intent);
				
				//update is read sms
				ContentValues values = new ContentValues();  
				values.put("read", true);  
				// Marks every inbox message from this address as read, then sends a local
				// broadcast so the list can reload its unread counts.
				context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "address=?", new String[]{sms.getNumberphone().toString()});
				Utils.sendLocalTransferSMS(context);
			}
		});
		// Set Data for list child
		adapter = new SmsAdapter((Activity) context, listSmsTemp);
		listChildSMS.setAdapter(adapter);

		
		// for update UI when receive sms
		LocalBroadcastManager.getInstance(context).registerReceiver(uiReceiver, new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));
		// Both receivers listen for the same action: one reloads the list and the other may cancel
		// the notification.
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));
		// Only this app, which holds the permission, can deliver a sent report.
		context.registerReceiver(receiverSendSMS, new IntentFilter("SMS_SENT"), SENT_REPORT_PERMISSION, null);
		// The first load shows a progress dialog, while later reloads from broadcasts use the
		// silent task.
		new SmsAsyncTask().execute((Void) null);
		return view;
	}

	/**
	 * get SMS from database
	 */
	private void getListSMS() {
		// Built apart from the list that the clicks read, which changes only on the UI thread.
		ArrayList<NewSms> listSmsTemp = new ArrayList<NewSms>();
		
		Uri inboxURI = Uri.parse("content://sms/");
		ContentResolver cr = context.getContentResolver();
		// The selection closes the parenthesis the provider puts around the WHERE clause and opens
		// one after GROUP BY, so rows are grouped by address. Sorted by date DESC, each address
		// becomes one row, and rows with a null address are skipped.
		Cursor c = cr.query(inboxURI, new String[] { "DISTINCT address", "_id", "thread_id", "person", "body", "date", "type", "read" }, "address IS NOT NULL) GROUP BY (address", null, "date DESC");
		String person;
		if (c.moveToFirst()) {
			do {
				 person = c
						.getString(c
								.getColumnIndexOrThrow("person"));
				
				if(person != null){
					try{
						// A person value of "0" is replaced by a contact name looked up from the
						// address. An IllegalArgumentException from that lookup is printed, and
						// the row is still added with the value it had.
						if(person.equalsIgnoreCase("0")){
							person = Utils.getContactName(context, c.getString(c.getColumnIndexOrThrow("address")));
						}
					}catch(IllegalArgumentException e){
						e.printStackTrace();
					}
				}
				
				String address = c.getString(c.getColumnIndexOrThrow("address"));
				String body = c.getString(c.getColumnIndexOrThrow("body"));
				// The provider's date column holds epoch milliseconds as text, so it is parsed as
				// a long before formatting.
				long date = Long.parseLong(c.getString(c.getColumnIndexOrThrow("date")).toString());
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(date);
				// Locale.US keeps digits ASCII whatever the device locale. The pattern gives
				// hour:minute, then day/month/year.
				DateFormat formatter =   new SimpleDateFormat("HH:mm dd/MM/yyyy",Locale.US);
				
				String finalDateString = formatter.format(date);
				// Stays 0 for read conversations, and the adapter receives it as the unread count.
				int index = 0;
				
				String type = c
						.getString(c
								.getColumnIndexOrThrow("type"));

				int isRead = c
						.getInt(c.getColumnIndexOrThrow("read"));
				
				int _id = c
						.getInt(c.getColumnIndexOrThrow("_id"));
				
				NewSms sms = new NewSms(_id, address, body, person, finalDateString, index, type, isRead);
				
				
				
				if(isRead == 0){
					Uri SMS_INBOX = Uri.parse("content://sms/inbox");
					// For example, three unread inbox messages from this address give an index of
					// 3. Only inbox rows are counted, not sent ones.
					Cursor unreadCursor = context.getContentResolver().query(SMS_INBOX, null, "address=? and read = 0", new String[]{address}, null);
					int total = unreadCursor.getCount();
					unreadCursor.close();
					sms.setIndex(total);
				}
				
				
				listSmsTemp.add(sms);
			} while (c.moveToNext());
		}
		c.close();
		loadedSms = listSmsTemp;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		flag = true;
		try{
			// Opening the tab clears the SMS notification; any failure is printed and ignored.
			AppNotification.cancelSMSNotification(context);	
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * background when not use this
	 */
	@Override
	public void onPause() {
		// Once set, onPreExecute no longer shows a progress dialog and onPostExecute no longer
		// dismisses one.
		isPaused  = true;
		try{
			if(progress != null)
				progress.dismiss();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onPause();
		flag = false;
		Log.d("STATUS", "onPause");
	}
	@Override
	public void onDestroy(){
		// Each registration made in onCreateView is undone here; the context receiver needs the
		// same context it was registered with.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(uiReceiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(uiReceiverTabSMS);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
		context.unregisterReceiver(receiverSendSMS);
		Log.d("STATUS", "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * reset list SMS when has SMS notification
	 */
	private void reloadListSMS() {
		synchronized (this) {
			// The first visible row and its pixel offset are saved before the list changes. For
			// example, row 7 with its top at -20 is restored at 7, 20 pixels scrolled past its
			// top.
			int index = listChildSMS.getFirstVisiblePosition();
			View v = listChildSMS.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();

			// Runs on the UI thread, so the click handler never sees a list half built by the
			// background thread.
			listSmsTemp = loadedSms;
			adapter.setListSMS(listSmsTemp);
			listChildSMS.setSelectionFromTop(index, top);
		}
	}
	
	/**
	 * Background Async Task to load the SMS list
	 * */
	private class SmsAsyncTask extends AsyncTask<Void, Void, Void> {
		 /**
		  * Before starting background thread Show Progress Dialog
		  * */
		@Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 try{
				 // Showing a dialog can throw if the window is gone, so the error is printed and
				 // loading goes on.
				 if(!isPaused) 
					 progress = ProgressDialog.show(context, null, "Loading SMS", true, true);
			 }catch(Exception e){
				 e.printStackTrace();
			 }
			
		 }
		
		@Override
		protected Void doInBackground(Void... arg0) {
			getListSMS();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try{
				if (!isPaused && progress != null)
					progress.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					reloadListSMS();
				}
			});
			
			super.onPostExecute(result);
		}
	}
		
	/**
	 * Background Async Task to load the SMS list without a progress dialog
	 * */
	private class SmsAsyncTaskNoProgress extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getListSMS();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute already runs on the UI thread, so the swap is called directly.
			reloadListSMS();
			super.onPostExecute(result);
		}
	}
	
	private boolean isPaused = false;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Synchronized on the receiver instance, so overlapping deliveries run one at a time.
        public synchronized  void onReceive(Context context, Intent intent) {
        	if (flag && !flagUpdate) {
        		//remove notification bar
        		AppNotification.cancelSMSNotification(context);
        	} 
        }
    };
 
	private BroadcastReceiver receiverSendSMS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			boolean isSendingOK = false;
			long senddate;
			// Only RESULT_OK counts as success; each listed error code and any unlisted code leave
			// isSendingOK false.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				isSendingOK = true;
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				break;
			}
			// The sender must put a "senddate" long extra, because it is the key used to find the
			// sent message.
			senddate = intent.getExtras().getLong("senddate");
			//call method update type
			updateType(senddate,isSendingOK); 
		}
	};
	
	/**
	 * @flag: true if sendding sms successfull and vise versa.
	 * change type of sms in database
	 * @param time
	 * @param flag
	 */
	private void updateType(long time,boolean flag){
		ContentValues values = new ContentValues(); 
		if(flag == true){
			values.put("type", 2);
		}else{
			values.put("type", 5);
		}
		
		context.getContentResolver().update(Uri.parse("content://sms/sent/"), values, "date_sent=?", new String[]{Long.toString(time)});
		Utils.sendLocalTransferSMS(context); //send broadcast to tab SMS
	}
}
