/*
 * Saves a contact's display name and phone number in a private SharedPreferences file, one key per
 * field, with the contact id inside the key. The preferences object and editor are static and
 * shared by all instances. settings is created by the first constructor call only, and every
 * constructor call replaces editor. deleteContact removes five keys per id, three of which
 * setContact does not write.
 */
package com.drarilor.blocksms.smsblocker.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactPrefs {
	public static final String KEY_PREFIX = "com.hnsoft.app.blocksmscall.data.KEY";
	private static final String PREFS_NAME = "com.hnsoft.app.blocksmscall.data.UserPrefs";
	private static final String KEY_DISPLAYNAME = KEY_PREFIX + "_DISPLAYNAME";
	private static final String KEY_DISPLAYPHONENUMBER = KEY_PREFIX
			+ "_DISPPLAYPHONE";
	private static final String KEY_ISBLOGCALL = KEY_PREFIX + "_ISBLOGCALL";	
	private static final String KEY_ISBLOGSMS = KEY_PREFIX + "_ISBLOGSMS";
	private static final String KEY_NOTIFY = KEY_PREFIX + "_NOTIFY";
	
	// Reference to UserPreferences object
	private static SharedPreferences settings = null;
	private static SharedPreferences.Editor editor = null;

	/**
	 * Activity context passed in as param - Checks to see if SharedPreference
	 * is already instantiated, initializes it if not, then grabs the Editor object
	 */
	public ContactPrefs(Context ctx) {

		// Only the first context opens the file; contexts passed later are used for nothing.
		if (settings == null) {
			settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		editor = settings.edit();
	}

	/**
	 * For id 7 the name key is KEY_PREFIX + "7_" + KEY_DISPLAYNAME, so the prefix appears twice in
	 * every key.
	 */
	private String getFieldKey(int id, String key) {
		return KEY_PREFIX + id + "_" + key;
	}

	public void setContact(Contact contact) {		
		// A null contact is ignored here; deleteContact has no such check and calls getId
		// directly.
		if (contact != null) {
			final int id = contact.getId();
			editor.putString(getFieldKey(id, KEY_DISPLAYNAME),
					contact.getDisplayName());
			editor.putString(getFieldKey(id, KEY_DISPLAYPHONENUMBER),
					contact.getPhoneNumber());
			editor.commit();
		}
	}
	
	public void deleteContact(Contact contact) {
		final int id = contact.getId();
		editor.remove(getFieldKey(id, KEY_DISPLAYNAME));
		editor.remove(getFieldKey(id, KEY_DISPLAYPHONENUMBER));
		// The call, SMS and notify keys are removed too, even though setContact writes only the
		// name and number.
		editor.remove(getFieldKey(id, KEY_ISBLOGCALL));	
		editor.remove(getFieldKey(id, KEY_ISBLOGSMS));
		editor.remove(getFieldKey(id, KEY_NOTIFY));	
		editor.commit();
	}

}
