// Stand-in for the maker's promotion library: a date-and-count check for banner ads
// and a link to the maker's page in a market app.
package com.banana.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppSelfLib {

    // True once dtStart has passed and the check has been made showAfterCount times under key.
    public static boolean isEnableBannerAds(Context context, String key, String dtStart, int showAfterCount) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int count = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, count).apply();
        boolean started;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            started = format.parse(dtStart).before(new Date());
        } catch (ParseException | NullPointerException e) {
            started = false;
        }
        return started && count >= showAfterCount;
    }

    public static void openGooglePlayNewApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:drarilor")));
        } catch (ActivityNotFoundException e) {
            // no market app: nothing happens
        }
    }
}
