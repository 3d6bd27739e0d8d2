/*
 * Holds a shared action string and a per-instance ads flag, true by default.
 */
package com.drarilor.blocksms.smsblocker.utils.settings;

public class UISettings {
    public static String ACTION_UPDATE_UI_MESSAGE = "ACTION_UPDATE_UI_MESSAGE";

    public boolean enabledAds = true;
}
