package com.drarilor.blocksms.smsblocker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
