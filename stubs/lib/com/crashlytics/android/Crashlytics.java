/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry here serves.
 * Only the members the app calls. There is no crash-report server: the keys are kept in memory and
 * the exceptions go to the log.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> sKeys = new HashMap<>();

    public static synchronized void setUserIdentifier(String identifier) {
        sKeys.put("user_identifier", identifier);
    }

    public static synchronized void setUserName(String name) {
        sKeys.put("user_name", name);
    }

    public static synchronized void setUserEmail(String email) {
        sKeys.put("user_email", email);
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception, keys " + sKeys, throwable);
    }
}
