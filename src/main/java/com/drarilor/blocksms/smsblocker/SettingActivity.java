/*
 * Shows the blocker's settings as a list whose rows depend on
 * HomeTabLayoutActivity.APP_MODE_BLOCK: a call row, an SMS row or both, then password, more apps,
 * about and gift rows. add() builds the rows from three flags read out of the preferences file
 * named by KEY_PASS, and onActivityResult rereads one flag and rebuilds the list when the matching
 * child screen returns. The activity shares static state with HomeTabLayoutActivity: Back and most
 * row taps clear EXIT, onStart sets it, and onPause copies it into BLOCK_ON, which onStart reads
 * to decide whether to run ActivityStartingHandler. When ads are enabled, onCreate loads a banner
 * and two interstitials, and the lifecycle methods pause, resume and destroy the banner.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.banana.lib.AppSelfLib;
import com.drarilor.blocksms.smsblocker.adapter.SettingAdapter;
import com.drarilor.blocksms.smsblocker.data.Setting;
import com.drarilor.blocksms.smsblocker.service.ActivityStartingHandler;
import com.drarilor.blocksms.smsblocker.utils.settings.MyTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SettingActivity extends Activity {
    private ArrayList<Setting> arrayList;
    private ListView listView;
    private Context context;
    /**
     * Key of the boolean that says whether the password lock is on; read by showDialogInputPass
     * and getReferencePass.
     */
    static final String KEY_ENABLED = "enabled";
    /**
     * Serves both as the preferences file name and as the key of the stored password string inside
     * that file.
     */
    static final String KEY_PASS = "password";
    /**
     * Reassigned by every preference getter, so it only holds the handle fetched most recently.
     */
    SharedPreferences settingPassword;
    static int pause2 = 1;
    /**
     * Both stay null unless the ads branch in onCreate runs, so every use checks for null. The
     * first is shown from the list, the second on Back.
     */
    InterstitialAd mInterstitialAd, mInterstitialAd2;

    /**
     * Checked states of the call, SMS and password rows; set in onCreate and refreshed per request
     * code in onActivityResult before add() rebuilds the list.
     */
    boolean allSMS, allcall, Pass;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView, and its layout can only be set
        // afterwards with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.setting_layout);

        // set header titlebar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
        MyTextView txtLabel = (MyTextView) findViewById(R.id.txtlabel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtLabel.getLayoutParams();
        // The title is detached from its left neighbour and centred.
        layoutParams.removeRule(RelativeLayout.RIGHT_OF);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        txtLabel.setLayoutParams(layoutParams);
        txtLabel.setTextSize(18);
        txtLabel.setText(R.string.setting_ac_title);

        ImageView btnBack = (ImageView) findViewById(R.id.imageView1);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing EXIT makes the coming onPause set BLOCK_ON to false for this departure.
                HomeTabLayoutActivity.EXIT = false;
                finish();
            }

        });

        context = this;
        listView = (ListView) findViewById(R.id.lv_setting);
        arrayList = new ArrayList<>();
        // The flags must be read before add(), which turns them into check icons.
        allcall = getReferenceBlockAllCalls();
        allSMS = getReferenceBlockAllSms();
        Pass = getReferencePass();
        add();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The call modes put the call row first; with six rows the SMS, password, more
                // apps and about rows follow it, one place below where the SMS mode has them.
                if (position == 0 && HomeTabLayoutActivity.APP_MODE_BLOCK != HomeTabLayoutActivity.APP_MODE_BLOCK_SMS) {
                    HomeTabLayoutActivity.EXIT = false;
                    startActivityForResult(new Intent(context, SettingBlockCallActivity.class), 1);
                    return;
                }
                // Trace with six rows: a tap on row 2 (password) becomes 1 and opens the password
                // screen, while row 5 (gift) is not shifted and lands on case 5. With five rows
                // nothing shifts, so the last row (index 4) reaches case 4.
                if (arrayList.size() == 6 && position < 5) position--;

                switch (position) {
                    case 0:
                        HomeTabLayoutActivity.EXIT = false;
                        Intent intentSms = new Intent();
                        intentSms.setClass(context, SettingBlockSMSActivity.class);
                        // Request codes 1 to 3 tell onActivityResult which flag to reread; code 4
                        // falls into its default and changes nothing.
                        startActivityForResult(intentSms, 2);
                        break;
                    case 1:
                        HomeTabLayoutActivity.EXIT = false;
                        Intent intentPass = new Intent();
                        intentPass.setClass(SettingActivity.this, SettingPasswordActivity.class);
                        startActivityForResult(intentPass, 3);
                        break;
                    case 2:
                        HomeTabLayoutActivity.EXIT = false;
                        AppSelfLib.openGooglePlayNewApp(context);

                        break;
                    case 3:
                        HomeTabLayoutActivity.EXIT = false;
                        Intent intentAbount = new Intent();
                        intentAbount.setClass(SettingActivity.this, AboutActivity.class);
                        startActivityForResult(intentAbount, 4);
                        break;
                    case 4:
                        // With ads off mInterstitialAd is null, so the tap calls
                        // AppSelfLib.openGooglePlayNewApp directly; when the ad is shown, its
                        // close listener makes the same call.
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            AppSelfLib.openGooglePlayNewApp(context);
                        }

                        break;
                    case 5:
                        // EXIT is not cleared on this path, so leaving for the store makes onPause
                        // set BLOCK_ON. An exception from startActivity, such as no app handling
                        // the market URI, is printed and the tap does nothing else.
                        try {
                            //IT IS GIFT for user
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.securesoltuion.app.blocksmscallnoads")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        //BANNER ADS and InterstitialAds
        if (HomeTabLayoutActivity.IS_SHOW_ADS) {
            String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PATTERN_APPEAR";
            String dtStart = "2016-06-30T09:27:37Z";
            int showAfterCount = 0;
            // Banner and interstitials are set up only when AppSelfLib.isEnableBannerAds returns
            // true for this key, start stamp and count; otherwise adView and both interstitials
            // stay null.
            if (AppSelfLib.isEnableBannerAds(SettingActivity.this, KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount)) {
                // A failing banner setup is caught here so the interstitials below are still
                // created.
                try {
                    callAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Create the InterstitialAd and set it up.
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.full_screen_2));

                // Load the InterstitialAd.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        AppSelfLib.openGooglePlayNewApp(context);
                    }
                });

                // Create the InterstitialAd and set it up.
                mInterstitialAd2 = new InterstitialAd(this);
                // Uses the same ad unit as the first interstitial.
                mInterstitialAd2.setAdUnitId(getString(R.string.full_screen_2));

                // Load the InterstitialAd.
                AdRequest adRequest2 = new AdRequest.Builder().build();
                mInterstitialAd2.loadAd(adRequest2);
                mInterstitialAd2.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Closing the Back-press ad reloads the first interstitial, not this one,
                        // so the list ad is ready again after it was consumed.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest);
                    }
                });
            }
        }
    }

    /**
     * for ads
     */
    private void callAds() {
        adView = (AdView) findViewById(R.id.adView);
        // Kept hidden until an ad arrives, so an empty banner takes no space in the layout.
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
    public void onDestroy() {
        super.onDestroy();
        // adView stays null when the ads branch did not run.
        if (adView != null) {
            adView.destroy();
        }
    }

    //Handle the phone's Home and Back keys
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Home sets pause and launches the home screen itself; the method still returns false
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            HomeTabLayoutActivity.pause = true;

            // kick off the HOME activity directly
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Back is tracked by the framework, which then calls onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeTabLayoutActivity.EXIT = false;
            return super.onKeyDown(keyCode, event);
        }
        // Returning false, for other keys and after Home, reports the key as not handled here.
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // The ad is shown before super.onBackPressed finishes the activity; an exception from
            // showing it is printed and does not stop the back navigation.
            if (HomeTabLayoutActivity.IS_SHOW_ADS && mInterstitialAd2 != null && mInterstitialAd2.isLoaded()) {
                mInterstitialAd2.show();
            }
        } catch (Exception e) {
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
        // BLOCK_ON is true when the last onPause ran with EXIT still true; with the password
        // enabled, the handler is given this package and class name.
        if (HomeTabLayoutActivity.BLOCK_ON && HomeTabLayoutActivity.ENABLE_PASS) {
            new ActivityStartingHandler(this).onActivityStarting(getPackageName(), getLocalClassName());
        }
        // Set on every start so that, unless Back or a row tap clears it first, the next onPause
        // turns it into BLOCK_ON.
        HomeTabLayoutActivity.EXIT = true;
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Copies EXIT into BLOCK_ON: true when leaving by Home or the gift and store rows, false
        // after Back or a row that opens a child screen.
        if (HomeTabLayoutActivity.EXIT == true) {
            HomeTabLayoutActivity.BLOCK_ON = true;
        } else HomeTabLayoutActivity.BLOCK_ON = false;

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    public void showDialogInputPass() {
        // The password, its enabled flag and the block-all flags all live in one preferences file
        // whose name equals KEY_PASS.
        settingPassword = getApplicationContext().getSharedPreferences(KEY_PASS, Context.MODE_PRIVATE);
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View textEntryView = LayoutInflater.from(this).inflate(R.layout.input_pass_layout, null);
        dialog.setContentView(textEntryView);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        final EditText input_pass = (EditText) textEntryView.findViewById(R.id.ed_inputPassAc);
        Button btn_OK = (Button) textEntryView.findViewById(R.id.btn_ok);
        Button btn_Cancel = (Button) textEntryView.findViewById(R.id.btn_CancelAcs);

        // Not cancelable, so Back or an outside touch cannot close it; only the two buttons do.
        dialog.setCancelable(false);
        // Read once when the dialog is built; a later change to the stored password does not reach
        // this dialog.
        final String pass = settingPassword.getString(KEY_PASS, "");
        boolean enabled = settingPassword.getBoolean(KEY_ENABLED, false);
        // With the lock off the dialog is built and its buttons wired, but it is never shown.
        if (enabled == true) dialog.show();
        btn_OK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Exact string match against the stored password; a miss shows a toast, clears the
                // field and keeps the dialog open.
                if (input_pass.getText().toString().equals(pass)) {
                    dialog.cancel();
                    HomeTabLayoutActivity.pause = false;
                } else {
                    Toast.makeText(getApplicationContext(), "Input password wong", Toast.LENGTH_SHORT).show();
                    input_pass.setText("");
                }
            }
        });
        btn_Cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.cancel();
                // Refusing to enter the password sends the user to the home screen and leaves
                // pause set.
                HomeTabLayoutActivity.pause = true;
                // kick off the HOME activity directly
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the flag is reread whatever the child screen returned,
        // including a cancel.
        switch (requestCode) {
            case 1:
                allcall = getReferenceBlockAllCalls();
                add();
                break;
            case 2:
                allSMS = getReferenceBlockAllSms();
                add();
                break;
            case 3:
                Pass = getReferencePass();
                add();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean getReferenceBlockAllCalls() {
        settingPassword = getApplicationContext().getSharedPreferences(KEY_PASS, Context.MODE_PRIVATE);
        // Each getter returns false when its key has never been written.
        return settingPassword.getBoolean("allcall_enabled", false);
    }

    public boolean getReferenceBlockAllSms() {
        settingPassword = getApplicationContext().getSharedPreferences(KEY_PASS, Context.MODE_PRIVATE);
        return settingPassword.getBoolean("allSms_enabled", false);
    }

    public boolean getReferencePass() {
        settingPassword = getApplicationContext().getSharedPreferences(KEY_PASS, Context.MODE_PRIVATE);
        return settingPassword.getBoolean(KEY_ENABLED, false);
    }

    public void add() {
        // Cleared first so the repeated calls from onActivityResult replace the rows instead of
        // appending to them.
        arrayList.clear();

        String[] title = null;
        int[] icon = null;

        // Three layouts: SMS mode and call mode each get five rows led by their own block row, and
        // any other mode gets six rows with both.
        if (HomeTabLayoutActivity.APP_MODE_BLOCK == HomeTabLayoutActivity.APP_MODE_BLOCK_SMS) {
            String[] title1 = {
                    getResources().getString(R.string.add_check_block_sms),
                    getResources().getString(R.string.pass_setting_name), getResources().getString(R.string.common_more_apps),
                    getResources().getString(R.string.about),
                    getResources().getString(R.string.str_gift)};

            int[] icon1 = {
                    R.drawable.new_icon_block_sms_small,
                    R.drawable.new_ic_pass, R.drawable.new_ic_moreapp,
                    R.drawable.new_ic_aboutapp,
                    R.drawable.new_ic_gift};
            title = title1;
            icon = icon1;

        } else if (HomeTabLayoutActivity.APP_MODE_BLOCK == HomeTabLayoutActivity.APP_MODE_BLOCK_CALL) {
            String[] title1 = {
                    getResources().getString(R.string.add_check_block_call),
                    getResources().getString(R.string.pass_setting_name), getResources().getString(R.string.common_more_apps),
                    getResources().getString(R.string.about),
                    getResources().getString(R.string.str_gift)};

            int[] icon1 = {
                    R.drawable.new_icon_block_call_small,
                    R.drawable.new_ic_pass, R.drawable.new_ic_moreapp,
                    R.drawable.new_ic_aboutapp,
                    R.drawable.new_ic_gift};
            title = title1;
            icon = icon1;

        } else {
            String[] title1 = {
                    getResources().getString(R.string.add_check_block_call),
                    getResources().getString(R.string.add_check_block_sms),
                    getResources().getString(R.string.pass_setting_name), getResources().getString(R.string.common_more_apps),
                    getResources().getString(R.string.about),
                    getResources().getString(R.string.str_gift)};

            int[] icon1 = {
                    R.drawable.new_icon_block_call_small,
                    R.drawable.new_icon_block_sms_small,
                    R.drawable.new_ic_pass, R.drawable.new_ic_moreapp,
                    R.drawable.new_ic_aboutapp,
                    R.drawable.new_ic_gift};
            title = title1;
            icon = icon1;
        }

        // Titles and icons are parallel arrays of equal length in every branch, so one index reads
        // both.
        int length = icon.length;
        // The six rows start with call, SMS and password; five rows start with their own block
        // row and password. Only those rows read checked, later rows get the transparent
        // placeholder.
        boolean[] checked = length == 6 ? new boolean[]{allcall, allSMS, Pass}
                : new boolean[]{HomeTabLayoutActivity.APP_MODE_BLOCK == HomeTabLayoutActivity.APP_MODE_BLOCK_SMS ? allSMS : allcall, Pass};
        for (int i = 0; i < length; i++) {
            // the rows with a setting show a check box, the rest a transparent placeholder
            int check = (i < checked.length) ? (checked[i] ? R.drawable.img_check : R.drawable.img_uncheck) : R.drawable.ic_tranferent;

            Setting itemsetting = new Setting(icon[i], title[i], check);
            arrayList.add(itemsetting);

            // The adapter is rebuilt and reattached on each pass, so after the last row the list
            // is bound to the full arrayList.
            SettingAdapter adapter = new SettingAdapter(context, 0, arrayList);
            listView.setAdapter(adapter);
        }
    }


}
