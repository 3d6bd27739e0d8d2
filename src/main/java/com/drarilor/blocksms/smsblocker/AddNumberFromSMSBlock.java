package com.drarilor.blocksms.smsblocker;

import android.app.Activity;
import android.os.Bundle;

public class AddNumberFromSMSBlock extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates its layout; no views are bound and no listeners are set.
		setContentView(R.layout.add_number_sms_layout);
	}
}
