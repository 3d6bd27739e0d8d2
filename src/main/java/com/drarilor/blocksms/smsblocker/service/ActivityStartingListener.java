/*
 * Callback that reports the package and activity name of each starting activity.
 */
package com.drarilor.blocksms.smsblocker.service;

public interface ActivityStartingListener {
    void onActivityStarting(String packageName, String activityName);
}
