/*
 * Checks StringUtils.getBestPhoneNumber against a table of inputs and expected results after
 * TestPhone.start(), and checks that a null input gives null.
 */
package com.drarilor.blocksms.smsblocker.utils.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drarilor.blocksms.smsblocker.TestPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Before
    public void setUp() throws Exception {
        TestPhone.start();
    }

    @Test
    public void bestPhoneNumberDropsCountryCodeAndTrunkPrefixes() {
        // A "0" or "00" prefix is dropped only when digits follow it: "0" and "00" stay as they
        // are, and "000123" keeps all its zeros.
        String[][] cases = {
                {"+84 912 345", "912345"},   // "+" and the country code
                {"+1 555 1234", "5551234"},
                {"+84 0912", "912"},         // then a trunk 0 as well
                {"+999123", "999123"},       // no such country code: only the "+" goes
                {"0091234", "91234"},        // "00"
                {"0912345", "912345"},       // "0"
                {"000123", "000123"},        // kept
                {"00", "00"},
                {"0", "0"},
                {" 555 12 34 ", "5551234"},  // spaces
        };
        for (String[] c : cases) {
            // The input c[0] is passed as the assertion message, so a failure names the case that
            // broke.
            assertEquals(c[0], c[1], StringUtils.getBestPhoneNumber(c[0]));
        }
        assertNull(StringUtils.getBestPhoneNumber(null));
    }
}
