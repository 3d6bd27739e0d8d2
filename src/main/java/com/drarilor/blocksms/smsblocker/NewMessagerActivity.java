/*
 * Composes and sends an SMS from a recipient field and a message field, and lets the user fill the
 * recipient from the contacts picker, the call log or the SMS log. The send button stores the
 * message in the sent SMS provider, hands it to SmsManager (split into parts when long), then
 * finishes and opens ListSmsManager with the number, body and picked contact name. Lifecycle
 * methods share static flags of HomeTabLayoutActivity: EXIT marks an in-app leave, onPause turns
 * it into BLOCK_ON, and onStart uses BLOCK_ON and ENABLE_PASS to call ActivityStartingHandler. A
 * banner ad loads only when ads are enabled and AppSelfLib allows it.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.banana.lib.AppSelfLib;
import com.drarilor.blocksms.smsblocker.adapter.AddItemAdapter;
import com.drarilor.blocksms.smsblocker.adapter.ChooseContactsAdapter;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.data.Item_Add;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.ActCode;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

public class NewMessagerActivity extends Activity {
	EditText edittextMessage, edittextAddressMessage;
	Button btnSendMessage;
	Context context;
	String SMSText;
	ImageView imgShowContactList;
	/**
	 * Display name of the contact last chosen through the contacts picker in onActivityResult. It
	 * stays null when the number is typed or taken from a log, and it is passed on as the "person"
	 * extra.
	 */
	String name;
	/**
	 * Shown on the UI thread in fromSmsLog and dismissed from the worker thread's runOnUiThread
	 * callback once the list is ready.
	 */
	ProgressDialog progress;
	LayoutInflater factory;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it, otherwise requesting the feature throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.new_sms_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_layout2);
		MyTextView txtlabel = (MyTextView) findViewById(R.id.txtlabel);
		txtlabel.setText(R.string.app_name_sms_locker);

		context = NewMessagerActivity.this;
		edittextMessage = (EditText) findViewById(R.id.edittextMessage);
		edittextAddressMessage = (EditText) findViewById(R.id.edittextAddressMessage);
		imgShowContactList = (ImageView) findViewById(R.id.img_show_contact_list_sms);
		btnSendMessage = (Button) findViewById(R.id.btnSendMessage);

		edittextAddressMessage.setFocusable(true);
		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Clearing EXIT before finish makes the following onPause set BLOCK_ON to false,
				// so leaving by sending is not treated as leaving the app.
				HomeTabLayoutActivity.EXIT = false;
				if (edittextAddressMessage.getText().toString() != null
						&& !edittextAddressMessage.getText().toString()
								.equals("")) {
					if (edittextMessage.getText().toString() != null
							&& !edittextMessage.getText().toString().equals("")) {
						try {
							Calendar cal = Calendar.getInstance();
							long time = cal.getTimeInMillis();

							String PhoneNumber = edittextAddressMessage
									.getText().toString();
							SMSText = edittextMessage.getText()
									.toString();
							// The message is stored in the sent box with type 6 and the send time
							// before SmsManager is called. The same time value becomes the
							// PendingIntent request code in sendSMS.
							ContentValues values = new ContentValues();
							values.put("address", edittextAddressMessage
									.getText().toString());
							values.put("body", SMSText);
							// 6 = queued message type
							values.put("type", 6);
							values.put("date_sent", time);
							getContentResolver()
									.insert(Uri.parse("content://sms/sent"),
											values);
							// Texts of up to 159 characters go out as one message. At 160 or more,
							// for example a 200-character text, the split path divides them into
							// parts.
							if (SMSText.length() < 160)
								sendSMS(PhoneNumber, SMSText, time, false);
							else
								sendSMS(PhoneNumber, SMSText, time, true);
							// finish runs before startActivity, so this screen is not left under
							// ListSmsManager. An exception anywhere above skips both and only
							// shows the send_failed toast.
							finish();
							Intent i = new Intent(NewMessagerActivity.this,
									ListSmsManager.class);
							i.putExtra("number", edittextAddressMessage
									.getText().toString());
							i.putExtra("body", SMSText);
							i.putExtra("person", name);

							startActivity(i);
						} catch (Exception e) {
							Toast.makeText(NewMessagerActivity.this,
									R.string.send_failed, Toast.LENGTH_SHORT)
									.show();
							Log.e("ERROR", e.toString());

						}
					} else
						Toast.makeText(NewMessagerActivity.this,
								context.getString(R.string.insert_failed),
								Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(NewMessagerActivity.this,
							R.string.insert_bunber, Toast.LENGTH_SHORT).show();

			}
		});

		imgShowContactList.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog();
			}
		});

		if (HomeTabLayoutActivity.IS_SHOW_ADS) {
			// isEnableBannerAds decides from these values whether the banner is allowed. Failures
			// while loading it are only printed, so the screen keeps working.
			String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PATTERN_APPEAR";
			String dtStart = "2016-06-30T09:27:37Z";
			int showAfterCount = 0;
			if (AppSelfLib.isEnableBannerAds(this, KEY_NUMBER_UNLOCK_APPEAR,
					dtStart, showAfterCount)) {
				try {
					callAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void callAds() {
		adView = (AdView) findViewById(R.id.adView);
		// The banner stays hidden until onAdLoaded reports a filled ad, so no blank space shows
		// when loading fails.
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

	public void dialog() {
		final String[] items = {
				this.getString(R.string.add_contact_ac_from_contact),
				this.getString(R.string.add_contact_ac_from_call_log),
				this.getString(R.string.add_contact_ac_from_sms_log) };
		Integer[] icons = { R.drawable.contacts, R.drawable.call_log,
				R.drawable.message };
		ListAdapter adapter = new ChooseContactsAdapter(this, items, icons);
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_contact_ac_title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The cases follow the order of items. Case 0 opens the system contact
						// picker, whose result arrives in onActivityResult; cases 1 and 2 open
						// in-app lists built from the call log and the SMS log.
						switch (item) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_PICK,
									ContactsContract.Contacts.CONTENT_URI);

							startActivityForResult(intent, ActCode.ACT_CODE_RESULTS_PIC_CONTACT_CONTACTLIST);
							dialog.cancel();
							break;
						case 1:
							fromCallsLog();
							dialog.cancel();
							break;
						case 2:
							fromSmsLog();
							dialog.cancel();
							break;
						}
					}
				}).show();
	}

	public void fromCallsLog() {
		final Dialog dialog = new Dialog(NewMessagerActivity.this,
				R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutinflater = LayoutInflater
				.from(NewMessagerActivity.this);
		View textEntryView = layoutinflater.inflate(
				R.layout.add_contact_from_log, null);
		TextView txt = (TextView) textEntryView
				.findViewById(R.id.txtTitleAddfrom);
		txt.setText(getText(R.string.add_contact_ac_add_from_call_dialog_title));
		dialog.setContentView(textEntryView);
		dialog.show();
		final ListView listViewAddLog = (ListView) textEntryView
				.findViewById(R.id.lv_contact_from_log);
		ArrayList<Item_Add> array = new ArrayList<Item_Add>();
		// Newest calls come first, and only the first row per number is kept, so each number
		// appears once with the cached name from its most recent call.
		String viaOrder = CallLog.Calls.DATE + " DESC";
		Cursor managedCursor = managedQuery(CallLog.Calls.CONTENT_URI, null,
				null, null, viaOrder);
		int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
		int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		String Strname;
		while (managedCursor.moveToNext()) {
			boolean check = true;
			Strname = managedCursor.getString(name);
			String Strnum = managedCursor.getString(number);
			Item_Add item = new Item_Add(Strname, Strnum);
			// skip numbers that are already in the list
			for (int i = 0; i < array.size(); i++) {
				String strnum1 = array.get(i).getNumber();
				// Rows whose number is null never match here, so each of them is added as its own
				// entry.
				if (strnum1 != null && strnum1.equals(Strnum)) {
					check = false;
					break;
				}
			}
			if (check)
				array.add(item);
		}
		AddItemAdapter adapter = new AddItemAdapter(NewMessagerActivity.this,
				0, array);
		listViewAddLog.setAdapter(adapter);
		listViewAddLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Item_Add item_add = (Item_Add) listViewAddLog
						.getItemAtPosition(arg2);
				// Picking an entry replaces the recipient field with its number. The contact name
				// is not copied into name.
				edittextAddressMessage.setText(item_add.getNumber());
				dialog.cancel();
			}

		});
	}

	public void fromSmsLog() {
		final Dialog dialog = new Dialog(NewMessagerActivity.this,
				R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// factory and progress are fields so that the worker thread started below can reach them.
		factory = LayoutInflater.from(NewMessagerActivity.this);
		progress = ProgressDialog.show(NewMessagerActivity.this, "Please wait",
				"Loading contact from SMS log", true);
		// The query and the list are built on a worker thread. The dialog is shown and the
		// progress dialog removed only in the runOnUiThread block at the end.
		new Thread(new Runnable() {
			@Override
			public void run() {

				View textEntryView = factory.inflate(
						R.layout.add_contact_from_log, null);
				dialog.setContentView(textEntryView);
				TextView txt = (TextView) textEntryView
						.findViewById(R.id.txtTitleAddfrom);
				txt.setText(getText(R.string.add_contact_ac_add_from_sms_dialog_title));
				final ListView listViewAddLog = (ListView) textEntryView
						.findViewById(R.id.lv_contact_from_log);
				String strNameSms;
				String strNumSms;
				ArrayList<Item_Add> array = new ArrayList<Item_Add>();

				Uri message = Uri.parse("content://sms/");
				ContentResolver cr = getContentResolver();
				// DISTINCT together with the GROUP BY in the selection yields one row per address.
				// The date DESC order puts recently used addresses first.
				String[] PROJECTION = new String[] { "DISTINCT address",
						"body", "date", "type" };
				// closes the implicit WHERE parenthesis to group by address
				String SELECTION = "address IS NOT NULL) GROUP BY (address";
				String sortOrder = "date DESC";
				Cursor c = cr.query(message, PROJECTION, SELECTION, null,
						sortOrder);
				if (c.moveToFirst()) {
					do {
						try {
							strNumSms = c.getString(c
									.getColumnIndexOrThrow("address"));
							strNameSms = getContactName(
									getApplicationContext(), c.getString(c
											.getColumnIndexOrThrow("address")));
							// When no contact matches, getContactName returns null and calling
							// equals on it throws, so the catch substitutes the raw number as the
							// displayed name.
							try {
								if (strNameSms.equals(null))
									strNameSms = strNumSms;
							} catch (Exception e) {
								strNameSms = strNumSms;

							}
							Item_Add item_add = new Item_Add(strNameSms,
									strNumSms);
							array.add(item_add);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (c.moveToNext());
				}
				c.close();
				AddItemAdapter adapter = new AddItemAdapter(
						NewMessagerActivity.this, 0, array);
				listViewAddLog.setAdapter(adapter);
				listViewAddLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Item_Add item_add = (Item_Add) listViewAddLog
								.getItemAtPosition(arg2);
						edittextAddressMessage.setText(item_add.getNumber());
						dialog.dismiss();
					}

				});
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.show();
						progress.dismiss();
					}
				});

			}

		}).start();
	}

	/**
	 * Looks up the first display name that matches phoneNumber through PhoneLookup. It returns
	 * null when the query gives no cursor or finds no match, and it closes the cursor it opened.
	 */
	public String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return contactName;
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		ContentResolver cr = getContentResolver();
		// Both picker request codes share this path. The returned contact URI gives the display
		// name (kept in name) and the id, then every phone row of that contact is joined, so
		// numbers 111 and 222 become "111, 222" in the recipient field.
		if (reqCode == ActCode.ACT_CODE_RESULTS_PIC_CONTACT_CONTACTLIST
				|| reqCode == ActCode.ACT_CODE_RESULTS_PIC_CONTACT_CALL_LOG) {
			String phoneNumber = "";
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cursor = getContentResolver().query(contactData, null,
						null, null, null);
				if (cursor.moveToFirst()) {
					String id;
					name = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					id = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

					// get the phone number
					Cursor cp = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + id, null, null);
					while (cp.moveToNext()) {
						String number = cp
								.getString(cp
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
						if (phoneNumber.length() > 0) {
							phoneNumber += (", " + number);
						} else
							phoneNumber = number;
					}
					cp.close();
				}
				cursor.close();
				edittextAddressMessage.setText(phoneNumber);
			}

		} else if (resultCode == 4) {
			// Result code 4 fills the recipient from the Contact serialized under "contact1" in
			// the "DATA1" bundle. That bundle comes from the intent that started this activity,
			// not from the returned data.
			Bundle bundle = getIntent().getBundleExtra("DATA1");
			Contact contact1 = (Contact) bundle.getSerializable("contact1");
			edittextAddressMessage.setText(contact1.getPhoneNumber());
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// BLOCK_ON becomes true only while EXIT is still true, that is, when the activity is left
		// without the send button or the back key clearing it first.
		if (HomeTabLayoutActivity.EXIT)
			HomeTabLayoutActivity.BLOCK_ON = true;
		else
			HomeTabLayoutActivity.BLOCK_ON = false;
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		// A start after such a leave, with ENABLE_PASS on, goes through ActivityStartingHandler.
		// EXIT is then reset to true, so the next leave counts as leaving the app unless something
		// clears it.
		if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
			new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
		}
		HomeTabLayoutActivity.EXIT = true;

		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home sets pause and launches the home screen; back clears EXIT and finishes. Returning
		// false in every case reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.pause = true;
			Intent home = new Intent();
			home.setAction(Intent.ACTION_MAIN).addCategory(
					Intent.CATEGORY_HOME);
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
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
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * Builds one sent and one delivered PendingIntent, both keyed by the truncated send time. The
	 * sent broadcast carries the send date and body as "senddate" and "sentbody".
	 */
	private void sendSMS(String phoneNo, String message, long date, boolean split) {
		final String Sent = "SMS_SENT";
		final String Delivered = "SMS_DELIVERED";
		Intent intents = new Intent(Sent);
		intents.putExtra("senddate", date);
		intents.putExtra("sentbody", message);
		// The send time, cut to its low 32 bits, is the request code, so each send gets its own
		// PendingIntent carrying its own extras instead of reusing an earlier one with the same
		// action. The parts of a long message all report through it, so it is then not one-shot.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, (int) date,
				intents, split ? 0 : PendingIntent.FLAG_ONE_SHOT);
		// ---when the SMS has been delivered---
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this,
				(int) date, new Intent(Delivered), 0);

		SmsManager sm = SmsManager.getDefault();

		if (split) {
			// ---send the SMS---
			Log.d("SMSTest", "Sending '" + message + "' in multiple parts.");
			ArrayList<String> parts = sm.divideMessage(message);
			Log.d("SMSTest", parts.size() + " parts:");
			for (String part : parts) {
				Log.d("SMSTest", part);
			}

			ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();

			// Every part gets the same two PendingIntents, so a three-part message can fire the
			// sent and delivered broadcasts up to three times each, with identical extras.
			for (int i = 0; i < parts.size(); ++i) {
				sentPendingIntents.add(sentPI);
				deliveredPendingIntents.add(deliveredPI);
			}

			sm.sendMultipartTextMessage(phoneNo, null, parts, sentPendingIntents,
					deliveredPendingIntents);
		} else {
			Log.d("SMSTest", "Sending single message: " + message);
			// A single text passes the one-shot sent intent directly.
			sm.sendTextMessage(phoneNo, null, message, sentPI, deliveredPI);
		}

	}
}
