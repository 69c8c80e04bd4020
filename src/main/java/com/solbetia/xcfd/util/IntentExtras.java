/*
 * Reads typed values from an Intent's extras, catching any exception and falling back to a
 * default. Each getter returns its default for a null intent, an empty key, a missing bundle or a
 * missing value; getUriExtra returns null instead and does not test the key. The int, long and
 * String getters go through String.valueOf, so an extra stored under another type still converts:
 * the String "42" reads as int 42, and an Integer 5 reads as the String "5".
 */
package com.solbetia.xcfd.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.apache.commons.lang3.math.NumberUtils;

public class IntentExtras {

    public static int getIntExtra(Intent intent, String key) {
        return getIntExtra(intent, key, 0);
    }

    public static int getIntExtra(Intent intent, String key, int defaultVal) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultVal;
        }

        int result = defaultVal;

        try {
            Bundle args = intent.getExtras();
            if (args != null) {
                Object val = args.get(key);
                if (val != null) {
                    // NumberUtils.toInt returns defaultVal when the text is not a whole number in
                    // int range, so "3.5", "abc" or a Long such as 3000000000 all give defaultVal.
                    result = NumberUtils.toInt(String.valueOf(val), defaultVal);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    public static String getStringExtra(Intent intent, String key) {
        return getStringExtra(intent, key, null);
    }

    public static String getStringExtra(Intent intent, String key, String defaultVal) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultVal;
        }

        String result = defaultVal;

        try {
            Bundle args = intent.getExtras();
            if (args != null) {
                Object val = args.get(key);
                if (val != null) {
                    result = String.valueOf(val);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    public static long getLongExtra(Intent intent, String key) {
        return getLongExtra(intent, key, 0L);
    }

    public static long getLongExtra(Intent intent, String key, long defaultVal) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultVal;
        }

        long result = defaultVal;

        try {
            Bundle args = intent.getExtras();
            if (args != null) {
                Object val = args.get(key);
                if (val != null) {
                    result = NumberUtils.toLong(String.valueOf(val), defaultVal);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    public static Uri getUriExtra(Intent intent, String key) {

        if(intent == null) {
            return null;
        }

        Uri result = null;
        try {

            // The intent's data Uri takes precedence over the extra; only when getData() is null
            // is the extra under key parsed with Uri.parse.
            if((result = intent.getData()) != null) {
                return result;
            }

            Bundle args = intent.getExtras();
            if (args != null) {
                Object val = args.get(key);
                if (val != null) {
                    result = Uri.parse(String.valueOf(val));
                }
            }

        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    public static boolean getBooleanExtra(Intent intent, String key) {
        return getBooleanExtra(intent, key, false);
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultVal) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultVal;
        }

        boolean result = defaultVal;
        try {
            Bundle args = intent.getExtras();
            if (args != null) {
                // Unlike the getters above, this one uses Bundle.getBoolean, which returns
                // defaultVal when the stored value is not a Boolean, so a String "true" is not
                // converted.
                result = args.getBoolean(key, defaultVal);
            }
        } catch (Exception e) {
            // ignore
        }

        return result;
    }
}
