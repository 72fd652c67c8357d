/*
 * Stand-in for Instabug's InstabugLog (com.instabug.library.logging). Only the members the app
 * calls; the lines go to the Android log.
 */
package com.instabug.library.logging;

import android.util.Log;

public class InstabugLog {

    private static final String TAG = "InstabugLog";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
