/*
 * Sends activity starts inside this app to the pattern lock screen. Each reported start in this
 * app's own package is answered by opening PatternChangePassActivity with action ACTION_LOGIN_APP,
 * unless the activity name is the lock screen's own. Calls are serialized on the handler.
 */
package com.drarilor.blocksms.smsblocker.service;

import android.content.Context;
import android.content.Intent;

import com.drarilor.blocksms.smsblocker.PatternChangePassActivity;

public class ActivityStartingHandler implements ActivityStartingListener {
    private Context mContext;
    private String lockScreenActivityName;


    public ActivityStartingHandler(Context context) {
        mContext = context;

        // Compared by plain string equality, so the lock screen's own start never re-triggers it.
        lockScreenActivityName = "PatternChangePassActivity";


    }



    public void onActivityStarting(String packageName, String activityName) {
        synchronized (this) {

            if (packageName.equals(mContext.getPackageName())
                    && (!activityName.equals(lockScreenActivityName))) {
                blockActivity(packageName, activityName);
            }
        }
    }

    private void blockActivity(String packageName, String activityName) {
        // block here
        Intent lockIntent = new Intent(mContext, PatternChangePassActivity.class);
        lockIntent.putExtra("action", "ACTION_LOGIN_APP");
        // Required because the activity is started from a Context that need not be an Activity.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(lockIntent);
    }
}
