/*
 * Smoke test that both add-number screens, from the SMS list and from the call log, go through
 * create, start and resume without crashing.
 */
package com.drarilor.blocksms.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddNumberScreensTest {

    @Before
    public void setUp() throws Exception {
        TestPhone.start();
    }

    @Test
    public void bothScreensOpen() {
        Activity fromSms = Robolectric.buildActivity(AddNumberFromSMSBlock.class).setup().get();
        ViewGroup content = fromSms.findViewById(android.R.id.content);
        // The label is found by position, as the first child of the first child of the content
        // root, so a layout change that moves it breaks this lookup.
        TextView label = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(fromSms.getString(R.string.add_number), label.getText().toString());
        Activity fromCallLog = Robolectric.buildActivity(AddNumberFromCallLog.class).setup().get();
        // The call-log screen is only checked to still be open after setup.
        assertFalse(fromCallLog.isFinishing());
    }
}
