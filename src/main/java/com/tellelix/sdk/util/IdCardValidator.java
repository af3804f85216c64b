/*
 * isValid runs three checks in order, returning false at the first failure: the pattern, the birth
 * date in characters 7 to 14 (no later than today, no earlier than 1900), and the weighted check
 * sum.
 */
package com.tellelix.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks an 18-character resident ID number: 17 digits, a real birth date, and the ISO 7064
 * MOD 11-2 check character (0-9 or X).
 */
public final class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IdCardValidator() {
    }

    public static boolean isValid(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing makes dates such as month 13 or February 30 throw a ParseException.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The first 17 digits, each times its weight, are summed, and sum % 11 picks the expected
        // character: a sum of 190 gives 3, so '9'. A lower-case x also matches.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(id.charAt(17));
    }
}
