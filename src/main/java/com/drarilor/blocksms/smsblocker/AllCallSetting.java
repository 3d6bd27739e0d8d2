/*
 * Holds shared constants for call blocking: request codes 6 and 7 for time-setting screens, and
 * string keys for the enable flag, scheduled-time flags, start and end hour and minute,
 * notifications and the except-contacts option.
 */
package com.drarilor.blocksms.smsblocker;

public class AllCallSetting {
	public static final int REQUET_CODE_UNKNOW_SETTIME = 6;
	public static final int REQUET_CODE_ALL_SETTIME = 7;
	
	public final static String KEY_ENABLED_ALL_CALL = "allcall_enabled";
	public final static String KEY_ENABLED_SET_TIME_ALL_CALL = "setimeAllCall";
	
	public final static String KEY_ENABLED_SET_TIME_UNKNOW_NUMBER_CALL = "setimeUnknowCall";
	
	public final static String HOUR_BEGIN = "hourBegin";
	public final static String MINUTE_BEGIN = "minuteBegin";
	
	public final static String HOUR_END = "hourEnd";
	public final static String MINUTE_END = "minuteEnd";
	
	public final static String KEY_NOTIFICATION_BLOCK_ALL_CALL = "KEY_NOTIFICATION_BLOCK_ALL_CALL";
	
	public final static String KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS = "KEY_ENABLED_BLOCK_ALL_CALL_EXCEPT_CONTACTS";
}
