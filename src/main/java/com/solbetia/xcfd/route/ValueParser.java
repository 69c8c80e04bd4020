/*
 * Classifies and converts raw deep-link query values. Booleans are matched case-insensitively as
 * true or false, decimals by a regex that needs a dot, and each conversion falls back to false, 0
 * or an empty string on blank input.
 */
package com.solbetia.xcfd.route;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.regex.Pattern;

public class ValueParser {
    /**
     * A dot is required: "1." and "-0.5" match, while "12" and "0.0" do not.
     */
    public static boolean isDecimal(String input) {
        return matches("^-?[1-9]\\d*\\.\\d*|-?0\\.\\d*[1-9]\\d*$", input);
    }

    public static boolean isBoolean(String input) {
        if (input == null || input.trim().isEmpty()) {
            return false;
        }
        return input.trim().toLowerCase().equals("true") || input.trim().toLowerCase().equals("false");
    }

    public static boolean toBoolean(String input) {
        if (input == null || input.trim().isEmpty()) {
            return false;
        }
        if (input.trim().toLowerCase().equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public static double toDouble(String input) {
        if (input == null || input.trim().isEmpty()) {
            return 0;
        }
        return NumberUtils.toDouble(input);
    }

    /**
     * Removes every single and double quote anywhere in the value, not only at the ends.
     */
    public static String stripQuotes(String input) {
        if (input == null || input.trim().isEmpty()) {
            return "";
        }
        return input.replace("\"", "").replace("'", "");
    }

    public static boolean matches(final String regex, final CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
