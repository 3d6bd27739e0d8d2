/*
 * Declares an activity that adds nothing to Activity itself.
 */
package com.drarilor.blocksms.smsblocker;

import android.app.Activity;

public class AddNumberFromCallLog extends Activity {

}
