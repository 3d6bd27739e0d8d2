package com.drarilor.blocksms.smsblocker.utils.settings;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class StringUtils {

    /**
     * Null input returns null. For example, "+84 912 345" parses to country code 84 and becomes
     * "912345". "0091" becomes "91".
     */
    public static String getBestPhoneNumber(String number) {
        if (number != null) {
            number = number.trim();
            number = number.replaceAll(" ", "");
            String countrycode = ""; // default
            // if the phone starts with "+", the + sign and the country code are removed
            if (number.startsWith("+")) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                try {
                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse(
                            number, "");
                    countrycode = numberProto.getCountryCode() + "";
                } catch (NumberParseException e) {
                    // If parsing fails, countrycode stays empty, and the replace below then
                    // removes only the plus signs.
                    System.err.println("NumberParseException was thrown: "
                            + e.toString());
                }
                number = number.replaceAll("\\+" + countrycode, "");// remove
                // the +
                // sign +country code
            }
            // if the number starts with 000 or 00 or 0, keep it
            if (number.startsWith("000") || number.equals("00")
                    || number.equals("0")) {
            }
            // if the number starts with 00, remove both 0's
            else if (number.startsWith("00")) {
                number = number.substring(2);
            }
            // if the number starts with 0, just remove it
            else if (number.startsWith("0")) {
                number = number.substring(1);
            }
        }
        return number;
    }

    /**
     * Null input returns null. "007" becomes "7" and "07" becomes "7".
     */
    public static String deleteChar(String number) {
        if (number == null)
            return null;

        // if the number starts with 00, remove both 0's
        if (number.startsWith("00")) {
            number = number.substring(2);
        }
        // if the number starts with 0, just remove it
        else if (number.startsWith("0")) {
            number = number.substring(1);
        }
        return number;
    }

    public static String chuanHoa(String strInput) {
        // A null input throws NullPointerException here. Only space characters are removed, not
        // tabs.
        strInput = strInput.trim();
        strInput = strInput.replaceAll(" ", "");
        return strInput;
    }
}
