package com.dorlavo.momark.util;

import android.util.Log;

/**
 * The SDK's log lines, under one tag.
 */
public class LogUtil {
    /**
     * Every SDK line goes under this one tag, so a single log filter shows them all.
     */
    private static final String TAG = "momark";

    public static void logException(String message, Exception e) {
        // Logged at error level with the exception's stack trace.
        Log.e(TAG, message, e);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }
}
