/*
 * Shows the stored message history for one contact passed in through the launching intent, and
 * offers dial, compose and delete-all actions for that contact. onCreate reads the contact, loads
 * its history from SQLController into a list it shares with MessagerArrayAdapter, and wires the
 * buttons. Deleting clears that same list in place. The lifecycle callbacks keep static flags on
 * HomeTabLayoutActivity in step: onStart sets EXIT, while back and in-app navigation clear it, and
 * onPause copies it into BLOCK_ON, which the next onStart checks before running
 * ActivityStartingHandler.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.drarilor.blocksms.smsblocker.adapter.MessagerArrayAdapter;
import com.drarilor.blocksms.smsblocker.data.Contact;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.sqlite.SQLController;
import com.drarilor.blocksms.smsblocker.utils.settings.CustomDialog;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;
import com.drarilor.blocksms.smsblocker.utils.settings.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MessagerActitvity extends Activity {

    static final String KEY_PASS = "password";
    static final String KEY_ENABLED = "enabled";


    Context context;
    Contact contact = new Contact();
    String name = "";
    String address = "";
    MessagerArrayAdapter adapter;
    /**
     * Backing list handed to the adapter. It is changed in place rather than replaced, so that
     * notifyDataSetChanged sees the change.
     */
    private ArrayList<Contact> arrayListcontact = new ArrayList<Contact>();
    MyTextView txtLabel;
    Activity activity;
    Button btn_send_sms, btn_call, btn_delete;
    TextView tv_name;
    Contact contactSelected = new Contact();
    SharedPreferences settingPassword;
    ImageView btnBack;
    int j;
    RelativeLayout raelativelayout;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.messagerblocker);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
        txtLabel = (MyTextView) findViewById(R.id.txtlabel);
        activity = this;
        context = this;
        ListView lvmessager = (ListView) findViewById(R.id.lvmessagerblocker);
        btnBack = (ImageView) findViewById(R.id.imageView1);
        btn_call = (Button) findViewById(R.id.button_call);
        btn_send_sms = (Button) findViewById(R.id.button_send);
        btn_delete = (Button) findViewById(R.id.button_delete);

        // The launching intent must carry a bundle extra "SMS" that holds a serializable Contact
        // under "contactsms". Without it, bundle is null and this line throws.
        Bundle bundle = getIntent().getBundleExtra("SMS");
   	 contact = (Contact) bundle.getSerializable("contactsms");

        SQLController data = new SQLController(this);
        // The history is fetched before updateIsReadMessager runs below, so the list holds the
        // rows as they were on entry.
        arrayListcontact = data.getMessagerContactHistory(contact);

        if (HomeTabLayoutActivity.TYPE_BLOCK_CALL_AND_SMS == 1) {
            btn_send_sms.setVisibility(View.GONE);
        }


        // If the stored number equals "09XXX" (ignoring case), content_phone is shown instead. A
        // null number makes equalsIgnoreCase throw, and the catch then leaves the label empty. For
        // example, name "Ann" with number "555" gives "Ann\n555".
        try {
            name = contact.getDisplayName();
            address = contact.getPhoneNumber();
            if (address.equalsIgnoreCase("09XXX")) {
                txtLabel.setText(contact.getContent_phone());
            } else {
                if (contact.getDisplayName() != null) {
                    txtLabel.setText(contact.getDisplayName() + "\n" + address);
                } else {
                    txtLabel.setText(address);
                }
            }
        } catch (Exception e) {
            txtLabel.setText("");
        }
        data.updateIsReadMessager(contact);
        adapter = new MessagerArrayAdapter(this, this, R.layout.custom_mesagerblock, arrayListcontact);
        lvmessager.setAdapter(adapter);


        btnBack.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });


        btn_call.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {

                Intent call = new Intent(Intent.ACTION_DIAL);
                // Uses the same marker rule as the label, so the dialer is prefilled with
                // content_phone in that case. ACTION_DIAL only opens the dialer and places no
                // call.
                if (contact.getPhoneNumber().equalsIgnoreCase("09XXX")) {
                    call.setData(Uri.parse("tel:" + contact.getContent_phone()));
                } else {
                    call.setData(Uri.parse("tel:" + contact.getPhoneNumber()));
                }

                context.startActivity(call);

            }
        });

        btn_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final CustomDialog dialog = new CustomDialog(context);
                dialog.setBarText(getResources().getString(R.string.delete));
                dialog.setTitle(getResources().getString(R.string.delete_all_confirm));
                dialog.setBarIcon(R.drawable.new_ic_delete_white_24dp);
                dialog.setNegativeButton(
                        getResources().getString(android.R.string.no),
                        true,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                dialog.setPositiveButton(
                        getResources().getString(android.R.string.yes),
                        true,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The list is cleared only when the delete removed at least one
                                // row. Calling removeAll with the list itself empties it while
                                // keeping the adapter's reference to the same object.
                                boolean isDeleteOK = deleteSms(contact);
                                if (isDeleteOK) {
                                    arrayListcontact.removeAll(arrayListcontact);
                                    adapter.notifyDataSetChanged();
                                    Utils.sendLocalTransferSMS(context);
                                }
                                dialog.dismiss();
                            }
                        });
                dialog.show();


            }
        });

        btn_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a delete-all the list is empty, so this button then does nothing.
                if (arrayListcontact.size() > 0) {
                    // Clearing EXIT means the onPause caused by opening ListSmsManager sets
                    // BLOCK_ON to false, so returning here skips the lock handler in onStart.
                    HomeTabLayoutActivity.EXIT = false;

                    Intent intent = new Intent(MessagerActitvity.this, ListSmsManager.class);

                    name = contact.getDisplayName();
                    address = contact.getPhoneNumber();
                    String strNumber;
                    if (address.equalsIgnoreCase("09XXX")) {
                        strNumber = contact.getContent_phone();
                    } else {
                        strNumber = contact.getPhoneNumber();
                    }

                    // The conversation with this number opens in the app's own compose screen.
                    intent.putExtra("number", strNumber);
                    context.startActivity(intent);

                }

            }
        });

        // The banner is requested only when both the global flag and the AppSelfLib check allow
        // it.
        if (HomeTabLayoutActivity.IS_SHOW_ADS) {
            boolean enableBanner = AppSelfLib.isEnableBannerAds(
                    MessagerActitvity.this,
                    "KEY_NUMBER_UNLOCK_PATTERN_APPEAR",
                    "2016-06-30T09:27:37Z",
                    0
            );
            if (enableBanner) {
                try {
                    callAds();
                } catch (Exception e) {
                    // An ad failure is only logged and does not stop the activity from starting.
                    e.printStackTrace();
                }
            }
        }

        Utils.sendLocalTransferSMS(context);
    }

    private void callAds() {
        adView = (AdView) findViewById(R.id.adView);
        // The view stays hidden until onAdLoaded, so no empty banner space shows while the ad
        // loads or if it fails.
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

    public void onBackPressed() {
        super.onBackPressed();

        HomeTabLayoutActivity.EXIT = false;
    }

    /**
     * BLOCK_ON mirrors EXIT. Leaving by Home after onStart keeps EXIT true, so BLOCK_ON becomes
     * true, and the next onStart runs ActivityStartingHandler when ENABLE_PASS is set. Leaving by
     * back clears EXIT first, so BLOCK_ON becomes false.
     */
    public void onPause() {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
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
        if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
            new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
        }
        // EXIT is set after the check, so the check uses the BLOCK_ON value recorded at the
        // previous pause.
        HomeTabLayoutActivity.EXIT = true;

        super.onStart();
    }

    /**
     * Opens whatever app handles an sms: URI for the given recipient, with the body prefilled in
     * the "sms_body" extra. It needs only a Context, so other classes can call it.
     */
    public static void sendSMS(Context context, String to, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri
                .parse("sms:" + to));
        sendIntent.putExtra("sms_body",
                body);
        context.startActivity(sendIntent);
    }

    /**
     * Returns true only when deleteDataSms reports a positive count; a count of zero means nothing
     * was deleted. The database is opened with the application context.
     */
    public boolean deleteSms(Contact contact) {
        boolean isDeleteOK = false;


        SQLController data = new SQLController(getApplicationContext());
        int intDeleteOK = data.deleteDataSms(contact);
        if (intDeleteOK > 0) {
            isDeleteOK = true;
        }
        Utils.sendLocalTransferSMS(context);

        return isDeleteOK;
    }


    /**
     * Home sets the pause flag and launches the home screen with CLEAR_TOP. Back clears EXIT and
     * then finishes, so onPause records BLOCK_ON as false. The method returns false for every key,
     * so the event is reported as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            HomeTabLayoutActivity.pause = true;


            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);

        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeTabLayoutActivity.EXIT = false;
            finish();

        }


        return false;
    }


}
