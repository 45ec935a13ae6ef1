/*
 * Writes error messages to the Android log under one fixed tag; errorWith appends the value's
 * string form, "null" for null.
 */
package com.telrarel.vietplaytv.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "VietPlayTV";

    private Logger() {
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void errorWith(String message, Object value) {
        error(message + value);
    }
}
