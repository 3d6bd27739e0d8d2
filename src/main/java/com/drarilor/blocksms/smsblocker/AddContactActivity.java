/*
 * Creates or edits one blocked-number entry, made of a display name, a phone number and three 0/1
 * flags for call, SMS and notification blocking, and saves it through ApplicationData's SQL
 * helper. onCreate binds the views, hides option rows according to static mode fields in
 * HomeTabLayoutActivity, and pre-fills the form when the launching intent carries a Contact under
 * "DATA2"/"CONTACT2". The number can be picked from the system contacts (returned through
 * onActivityResult), from the call log, or from the SMS store via a chooser dialog, and each of
 * these paths only fills the two text fields. The lifecycle methods share the static EXIT,
 * BLOCK_ON and ENABLE_PASS flags with HomeTabLayoutActivity to decide when ActivityStartingHandler
 * runs on resume.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.banana.lib.AppSelfLib;
import com.drarilor.blocksms.smsblocker.adapter.AddItemAdapter;
import com.drarilor.blocksms.smsblocker.adapter.ChooseContactsAdapter;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.data.Item_Add;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.ActCode;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AddContactActivity extends Activity {
    static final String KEY_PASS = "password";
    static final String KEY_ENABLED = "enabled";

    SettingPasswordActivity passwordActivity = new SettingPasswordActivity();
    AdView adView;
    ToggleButton toggleButton_notifile, toggleButton_block_call,
            toggleButton_block_sms;

    CheckBox cbBlockNotify;
    CheckBox cbBlockCall;
    CheckBox cbBlockSMS;

    ImageView imgShowContactList;
    EditText edtDisplayName;
    EditText edtDisplayPhone;
    Button btnDel;
    Button btnAdd;
    Button btnCancel;
    TextView tvName;
    TextView tvPhone;
    /**
     * Starts as a new Contact and is replaced in onCreate when editing; the add button compares
     * its getId() with 0 to choose between updating this object and inserting a separate new one.
     */
    Contact contact = new Contact();
    /**
     * Set by onActivityResult after a system contact pick; it is copied only into newly inserted
     * contacts, never into an edited one.
     */
    String uriPhoto = null;
    LayoutInflater factory;
    ProgressDialog progress;
    int contactId;
    Context context;
    ProgressDialog loading;
    SharedPreferences settingPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, because the platform rejects
        // feature requests once content is set; the custom title layout is then installed by
        // setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.add_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout3);
        ((MyTextView) findViewById(R.id.txtlabel)).setText(R.string.add_contact_ac_title);
        context = this;

        LinearLayout layoutBlockCall = (LinearLayout) findViewById(R.id.layout_block_call);
        LinearLayout layoutBlockSMS = (LinearLayout) findViewById(R.id.layout_block_sms);
        tvName = (TextView) findViewById(R.id.tv_display_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        imgShowContactList = (ImageView) findViewById(R.id.img_show_contact_list);
        edtDisplayName = (EditText) findViewById(R.id.eidt_display_name);
        edtDisplayPhone = (EditText) findViewById(R.id.edt_display_phone);
        cbBlockCall = (CheckBox) findViewById(R.id.ck_block_call);
        cbBlockSMS = (CheckBox) findViewById(R.id.ck_block_sms);
        cbBlockNotify = (CheckBox) findViewById(R.id.ck_notifile);
        btnDel = (Button) findViewById(R.id.btn_delete);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_send);

        edtDisplayPhone.requestFocus();
        // In SMS-only mode the call row is hidden, in call-only mode the SMS row; any other mode
        // value leaves both rows visible.
        if (HomeTabLayoutActivity.APP_MODE_BLOCK == HomeTabLayoutActivity.APP_MODE_BLOCK_SMS) {// APP_MODE_BLOCK_SMS
            layoutBlockCall.setVisibility(View.GONE);
        } else if (HomeTabLayoutActivity.APP_MODE_BLOCK == HomeTabLayoutActivity.APP_MODE_BLOCK_CALL) {
            layoutBlockSMS.setVisibility(View.GONE);
        }

        onCloskListener();

        // Besides hiding the row, the matching checkbox is cleared, so an option the user cannot
        // see is saved as 0. With value 1 only calls stay selectable, with value 2 only SMS.
        if (HomeTabLayoutActivity.TYPE_BLOCK_CALL_AND_SMS == 1) {

            layoutBlockSMS.setVisibility(View.GONE);
            cbBlockSMS.setChecked(false);
        }
        if (HomeTabLayoutActivity.TYPE_BLOCK_CALL_AND_SMS == 2) {
            layoutBlockCall.setVisibility(View.GONE);
            cbBlockCall.setChecked(false);
        }
        // Edit mode is signalled by a Contact serialized in the "DATA2" bundle; any exception
        // while reading it is printed and the form keeps its add-mode defaults.
        try {
            Intent intentFormAct = this.getIntent();
            Bundle bun = intentFormAct.getBundleExtra("DATA2");
            if (bun != null) {
                contact = (Contact) bun.getSerializable("CONTACT2");
                if (contact != null) {
                    // The add button is relabelled to OK so the same click handler acts as
                    // save-changes for an existing entry.
                    btnAdd.setText(android.R.string.ok);

                    contactId = contact.getId();
                    edtDisplayName.setText(contact.getDisplayName());
                    edtDisplayPhone.setText(contact.getPhoneNumber());

                    // The flags are ints, so only the value 1 checks a box; 0 or any other number
                    // leaves it unchecked.
                    if (contact.isBolckCall() == 1) {
                        cbBlockCall.setChecked(true);
                    } else {
                        cbBlockCall.setChecked(false);
                    }
                    if (contact.isBolckSMS() == 1) {
                        cbBlockSMS.setChecked(true);
                    } else {
                        cbBlockSMS.setChecked(false);
                    }
                    if (contact.isBolckNotify() == 1) {
                        cbBlockNotify.setChecked(true);
                    } else {
                        cbBlockNotify.setChecked(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // start admob
        if (HomeTabLayoutActivity.IS_SHOW_ADS) {
            String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PATTERN_APPEAR";
            String dtStart = "2016-06-30T09:27:37Z";
            int showAfterCount = 0;
            // The banner is requested only when both IS_SHOW_ADS and AppSelfLib.isEnableBannerAds
            // allow it; a failure inside callAds is printed and the screen works without ads.
            if (AppSelfLib.isEnableBannerAds(this, KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount)) {
                try {
                    callAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void callAds() {

        // The ad view stays GONE until onAdLoaded makes it visible, so no empty banner space shows
        // while loading or when no ad arrives.
        adView = (AdView) this.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // BLOCK_ON takes the value of EXIT. onResume sets EXIT to true and every in-screen exit
        // path sets it to false before finish. So leaving through the app's own buttons leaves
        // BLOCK_ON false, while being covered by anything else (home screen, another app) sets it
        // true and arms the password check for the next onResume.
        if (HomeTabLayoutActivity.EXIT) {
            HomeTabLayoutActivity.BLOCK_ON = true;
        } else {
            HomeTabLayoutActivity.BLOCK_ON = false;
        }
        // pause admob
        if (adView != null) {
            // The ad view is paused with the activity and resumed in onResume, so it does no
            // loading while the screen is not visible.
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
        // The password check runs only when the screen was paused from outside (BLOCK_ON) and a
        // password is enabled. Returning from the contact picker skips it, because
        // onActivityResult, which the platform calls before onResume, has already set BLOCK_ON to
        // false.
        if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
            new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
        }

        if (adView != null) {
            adView.resume();
        }

        // EXIT is reset only after the check above, so the next pause counts as external unless a
        // button path clears it first.
        HomeTabLayoutActivity.EXIT = true;
        super.onResume();
    }

    /**
     * Sets the click listeners for the contact picker and the buttons.
     */
    private void onCloskListener() {

        imgShowContactList.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startContactList();
            }
        });

        // Only clears the two text fields; nothing is removed from storage and the checkboxes keep
        // their state.
        btnDel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtDisplayName.setText("");
                edtDisplayPhone.setText("");
            }
        });
        // add contact (call, msg)
        btnAdd.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected below; a number made of spaces passes
                // and is saved as typed.
                String phonenum = edtDisplayPhone.getText().toString();
                contact.setDisplayName(edtDisplayName.getText().toString());
                contact.setPhoneNumber(edtDisplayPhone.getText().toString());

                PhoneNumberUtils.formatNumber(phonenum);
                PhoneNumberUtils
                        .formatNumber(edtDisplayName.getText().toString());

                if (phonenum.equalsIgnoreCase("")) {
                    Toast.makeText(context, getString(R.string.str_empty_input_number), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // edit contact
                    if (contact.getId() != 0) {
                        contact.setDisplayName(edtDisplayName.getText().toString());
                        contact.setPhoneNumber(edtDisplayPhone.getText().toString());
                        if (cbBlockNotify.isChecked()) {
                            contact.setBolckNotify(1);
                        } else {
                            contact.setBolckNotify(0);
                        }
                        if (cbBlockCall.isChecked()) {
                            contact.setBolckCall(1);
                        } else {
                            contact.setBolckCall(0);
                        }
                        if (cbBlockSMS.isChecked()) {
                            contact.setBolckSMS(1);
                        } else {
                            contact.setBolckSMS(0);
                        }
                        ApplicationData.getInstance(context).getSqlData()
                                .updateAddContact(contact);
                    } else {
                        // This local Contact hides the field, so the field object stays unchanged
                        // and a fresh record, including any picked photo URI, is inserted.
                        Contact contact = new Contact();
                        String displayPhone = edtDisplayPhone.getText()
                                .toString();

                        contact.setDisplayName(edtDisplayName.getText()
                                .toString());
                        contact.setPhoneNumber(displayPhone);
                        contact.setUriAvartar(uriPhoto);

                        if (cbBlockCall.isChecked()) {
                            contact.setBolckCall(1);
                        } else {
                            contact.setBolckCall(0);
                        }
                        if (cbBlockSMS.isChecked()) {
                            contact.setBolckSMS(1);
                        } else {
                            contact.setBolckSMS(0);
                        }
                        if (cbBlockNotify.isChecked()) {
                            contact.setBolckNotify(1);
                        } else {
                            contact.setBolckNotify(0);
                        }
                        ApplicationData.getInstance(context).getSqlData()
                                .insertContact(contact);

                    }
                    // EXIT is cleared before finish so that onPause sets BLOCK_ON to false and
                    // leaving after a save does not arm the password check.
                    HomeTabLayoutActivity.EXIT = false;
                    finish();
                }
            }
        });

        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeTabLayoutActivity.EXIT = false;
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Every finish path (save, cancel, back key) passes through here, so
        // Utils.sendLocalTransferSMS runs before the activity closes.
        Utils.sendLocalTransferSMS(context);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = getContentResolver();
        Cursor cursor;
        String name = "";
        String phoneNumber = "";

        // Both picker request codes are handled the same way: the returned URI is read as a
        // contacts row. BLOCK_ON is cleared even when the pick was cancelled.
        if (requestCode == ActCode.ACT_CODE_RESULTS_PIC_CONTACT_CONTACTLIST
                || requestCode == ActCode.ACT_CODE_RESULTS_PIC_CONTACT_CALL_LOG) {
            HomeTabLayoutActivity.BLOCK_ON = false;
            if (resultCode == Activity.RESULT_OK) {
                // The returned URI points at one Contacts row, which supplies the display name and
                // the _ID used to look up its phone numbers.
                Uri contactData = data.getData();
                cursor = getContentResolver().query(contactData, null, null,
                        null, null);
                if (cursor.moveToFirst()) {
                    name = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts._ID));
                    // Only the first phone number is kept. For numbers A and B, the first pass
                    // sets A, and the second pass sees a non-empty value and breaks before B.
                    Cursor phones = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = " + contactId, null, null);
                    while (phones.moveToNext()) {
                        String number = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (phoneNumber.length() > 0) {
                            break;
                        }
                        phoneNumber = number;
                    }
                    phones.close();

                    // getPhotoUri returns null when the contact has no photo row. toString then
                    // throws, and the catch clears any photo an earlier pick set.
                    try {
                        Uri photoUri = getPhotoUri(AddContactActivity.this,
                                contactId);
                        uriPhoto = photoUri.toString();
                    } catch (NullPointerException e) {
                        uriPhoto = null;
                    }
                }
                cursor.close();
                // If the picked row cannot be read, name and number stay empty and both fields are
                // cleared.
                edtDisplayName.setText(name);
                edtDisplayPhone.setText(phoneNumber);
            }
        } else if (resultCode == 4) {
            Intent i = this.getIntent();
            Bundle bun = i.getBundleExtra("DATA1");
            Contact cc = (Contact) bun.getSerializable("contact1");

            edtDisplayName.setText(cc.getDisplayName());
            edtDisplayPhone.setText(cc.getPhoneNumber());
            if (cc.isBolckNotify() == 1) {
                cbBlockCall.setChecked(true);
            }
        }
    }

    /**
     * Query URI photo contact
     */
    public static Uri getPhotoUri(Context context, String contactId) {
        // Returns null when the contact has no Photo data row, when the query yields no cursor, or
        // when it throws. Otherwise it builds the contact's photo sub-URI, for id "42" the
        // Contacts URI with /42/photo appended.
        try {
            Cursor cur = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            + "'", null, null);
            if (cur == null) {
                return null;
            }
            // moveToFirst is true only if at least one photo row exists; the cursor is closed
            // before the result is used, so nothing leaks on either branch.
            boolean hasPhoto = cur.moveToFirst();
            cur.close();
            if (!hasPhoto) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contactId));
        return Uri.withAppendedPath(contactUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Start contact list
     */
    private void startContactList() {
        // The option labels and icons are parallel arrays, and the click index relies on their
        // order: 0 opens the system contact picker, 1 the call-log dialog, 2 the SMS dialog.
        final String[] item_name = {getString(R.string.add_contact_ac_from_contact), getString(R.string.add_contact_ac_from_call_log),
                getString(R.string.add_contact_ac_from_sms_log)};
        Integer[] icon = {R.drawable.contacts, R.drawable.call_log, R.drawable.message
        };
        ListAdapter adapter = new ChooseContactsAdapter(this,
                item_name, icon);

        new AlertDialog.Builder(this).setTitle(R.string.add_contact_ac_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                                // The picked contact comes back through onActivityResult, which
                                // fills the name and number fields.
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

    /**
     * Add contact from calls logs
     */
    private void fromCallsLog() {
        // Lists call-log entries newest first, keeping one row per number. For calls from 555
        // (newest), 777 and then 555 again, the list shows 555 and 777, and the kept 555 row
        // carries the newest call's cached name.
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.add_contact_from_log,
                null);
        TextView txt = (TextView) textEntryView.findViewById(R.id.txtTitleAddfrom);
        txt.setText(getText(R.string.add_contact_ac_add_from_call_dialog_title));
        dialog.setContentView(textEntryView);
        dialog.show();
        final ListView listViewAddLog = (ListView) textEntryView
                .findViewById(R.id.lv_contact_from_log);

        ArrayList<Item_Add> arrayList = new ArrayList<Item_Add>();

        String viaOrder = CallLog.Calls.DATE + " DESC";
        // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
        // in this method.
        Cursor managedCursor = managedQuery(CallLog.Calls.CONTENT_URI, null,
                null, null, viaOrder);
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

        while (managedCursor.moveToNext()) {
            boolean add_arrayList = true;
            String Strname = managedCursor.getString(name);
            String Strnum = managedCursor.getString(number);
            Item_Add item_Add = new Item_Add(Strname, Strnum);
            // A linear scan over the entries kept so far; null numbers never match, so each call
            // with a null number gets its own row.
            for (int i = 0; i < arrayList.size(); i++) {
                String strnum1 = arrayList.get(i).getNumber();
                if (Strnum != null && strnum1 != null && strnum1.equals(Strnum)) {
                    add_arrayList = false;
                    break;// if found same number then no add to array_list Component
                }
            }
            if (add_arrayList)
                arrayList.add(item_Add);
        }
        AddItemAdapter adapter = new AddItemAdapter(context,
                0, arrayList);
        listViewAddLog.setAdapter(adapter);
        // Choosing an entry copies its cached name and number into the form and closes the dialog
        // without saving anything.
        listViewAddLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Item_Add item_add = (Item_Add) listViewAddLog
                        .getItemAtPosition(position);
                edtDisplayName.setText(item_add.getName());
                edtDisplayPhone.setText(item_add.getNumber());
                dialog.cancel();
            }
        });
    }

    /**
     * Add contact from sms logs
     */
    private void fromSmsLog() {
        // The list is built on a worker thread behind an indeterminate progress dialog. The
        // factory and progress fields carry the inflater and the spinner into that thread, and the
        // final runOnUiThread shows the list and dismisses the spinner.
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        factory = LayoutInflater.from(this);
        progress = ProgressDialog.show(this, "Please wait",
                "Loading contact from SMS log", true);
        new Thread(new Runnable() {
            public void run() {
                final View textEntryView = factory.inflate(
                        R.layout.add_contact_from_log, null);
                dialog.setContentView(textEntryView);
                TextView txt = (TextView) textEntryView
                        .findViewById(R.id.txtTitleAddfrom);
                txt.setText(getText(R.string.add_contact_ac_add_from_sms_dialog_title));

                final ListView listViewAddLog = (ListView) textEntryView
                        .findViewById(R.id.lv_contact_from_log);
                ArrayList<Item_Add> arrayList = new ArrayList<Item_Add>();

                // The provider wraps the selection in parentheses, so the selection string below
                // closes and reopens them to give WHERE (address IS NOT NULL) GROUP BY (address),
                // one row per sender.
                Uri message = Uri.parse("content://sms/");
                // one row per distinct address, newest first
                Cursor c = getContentResolver().query(
                        message,
                        new String[]{"DISTINCT address", "body", "date", "type"},
                        "address IS NOT NULL) GROUP BY (address", null,
                        "date DESC");

                if (c.moveToFirst()) {
                    do {
                        try {
                            String strNumSms = c.getString(c
                                    .getColumnIndexOrThrow("address"));
                            // Each sender address is looked up in the contacts; when no contact
                            // matches, the name is null, calling equals on it throws, and the
                            // catch shows the number as the name.
                            String strNameSms = getContactName(
                                    getApplicationContext(),
                                    c.getString(c.getColumnIndexOrThrow("address")));
                            try {
                                if (strNameSms.equals(null)) {
                                    strNameSms = strNumSms;
                                }
                            } catch (Exception e) {
                                strNameSms = strNumSms;
                            }
                            Item_Add item_add = new Item_Add(strNameSms,
                                    strNumSms);
                            arrayList.add(item_add);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                }
                c.close();
                AddItemAdapter adapter = new AddItemAdapter(context, 0,
                        arrayList);
                listViewAddLog.setAdapter(adapter);
                listViewAddLog
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                Item_Add item_add = (Item_Add) listViewAddLog
                                        .getItemAtPosition(position);
                                edtDisplayName.setText(item_add.getName());
                                edtDisplayPhone.setText(item_add.getNumber());
                                dialog.cancel();
                            }
                        });

                // Showing the dialog and dismissing the spinner must happen on the UI thread, so
                // both are posted there once the list is built.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.show();
                        progress.dismiss();
                    }
                });
            }

        }).start();
    }

    /**
     * Query contact name
     */
    private String getContactName(final Context context, final String phoneNumber) {
        // PhoneLookup matches the number against stored contact numbers; Uri.encode keeps
        // characters such as '+' or '#' from breaking the path. The result is the first match's
        // display name, or null when there is no match or no cursor.
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null,
                null);
        String contactName = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Home key sets HomeTabLayoutActivity.pause and starts the launcher intent. The Back
        // key follows the cancel path: EXIT is cleared so the following pause does not arm the
        // password check.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            HomeTabLayoutActivity.pause = true;

            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN).addCategory(
                    Intent.CATEGORY_HOME);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeTabLayoutActivity.EXIT = false;
            finish();
        }
        return false;
    }
}
