/*
 * Holds shared constants for SMS blocking: request codes 8 and 9, which differ from
 * AllCallSetting's 6 and 7, and string keys for the SMS enable, scheduled-time, notification and
 * except-contacts flags.
 */
package com.drarilor.blocksms.smsblocker;

public class AllSmsSetting {
	
	public static final int REQUET_CODE_UNKNOW_SETTIME = 8;
	public static final int REQUET_CODE_ALL_SETTIME = 9;
	public final static String KEY_ENABLED_SET_TIME_ALL_SMS = "setimeAllSms";
	public final static String KEY_ENABLED_SET_TIME_UNKNOW_NUMBER_SMS = "setimeUnknowSms";
	public final static String KEY_ENABLED_ALL_SMS  = "allSms_enabled";
	public final static String KEY_NOTIFICATION_BLOCK_ALL_SMS = "KEY_NOTIFICATION_BLOCK_ALL_SMS";
	public final static String KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS = "KEY_ENABLED_BLOCK_ALL_SMS_EXCEPT_CONTACTS";
}
