/*
 * Public static integer codes and string keys shared through the class.
 */
package com.drarilor.blocksms.smsblocker.utils.settings;

public class ActCode {
    private static int BASE_CODE = 0;

    /**
     * Each post-increment hands out the counter's current value, so in declaration order these
     * codes become 0, 1 and 2.
     */
    public static int ACT_CODE_RESULTS_ADD_CONTACT = BASE_CODE++;

    public static int ACT_CODE_RESULTS_PIC_CONTACT_CONTACTLIST = BASE_CODE++;
    public static int ACT_CODE_RESULTS_PIC_CONTACT_CALL_LOG = BASE_CODE++;

    public static String ACT_CODE_ADD_CONTACT = "ACT_CODE_ADD_CONTACT";
    public static String PUT_EXTRACT_CODE_RESEND_SMS= "PUT_EXTRACT_CODE_RESEND_SMS";
}
