/*
 * Gates android.util.Log output behind one static switch and joins any number of message parts
 * into a single line before logging at verbose, debug or error level.
 */
package com.solbetia.xcfd.util;

import android.util.Log;

/**
 * Log utility class. Use this class instead of Log class in android.util.Log
 */
public class Logger {

    /**
     * Starts false, so every log method is silent until some caller sets this flag to true.
     */
    public static boolean debugEnabled;

    public static void logVerbose(String tag, Object... msg) {
        if (debugEnabled) {
            String printMsg = formatMessage(tag, msg);
            Log.v(tag, printMsg);
        }
    }

    public static void logDebug(String tag, Object... msg) {
        if (debugEnabled) {
            String printMsg = formatMessage(tag, msg);
            Log.d(tag, printMsg);
        }
    }

    public static void logError(String tag, Object... msg) {
        if (debugEnabled) {
            String printMsg = formatMessage(tag, msg);
            Log.e(tag, printMsg);
        }
    }

    private static String formatMessage(String tag, Object... msg) {
        StringBuffer stringBuffer = new StringBuffer();
        for (Object message : msg) {
            // Parts are joined with no separator, and toString is called on each, so a null part
            // throws NullPointerException.
            stringBuffer.append(message.toString());
        }
        return stringBuffer.toString();
    }


}
