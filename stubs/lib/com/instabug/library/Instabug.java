/*
 * Stand-in for Instabug (com.instabug.library.Instabug), whose served versions lack the API the app
 * calls. Only the members the app calls. There is no feedback server: the user identity and
 * attributes are kept in memory, and surveys are written to the log.
 */
package com.instabug.library;

import android.util.Log;

import com.instabug.library.invocation.InstabugInvocationEvent;

import java.util.HashMap;
import java.util.Map;

public class Instabug {

    private static final String TAG = "Instabug";

    private static InstabugInvocationEvent sInvocationEvent = InstabugInvocationEvent.SHAKE;
    private static String sUserName;
    private static String sUserEmail;
    private static final Map<String, String> sUserAttributes = new HashMap<>();

    public static synchronized void changeInvocationEvent(InstabugInvocationEvent event) {
        sInvocationEvent = event;
    }

    public static synchronized void identifyUser(String username, String email) {
        sUserName = username;
        sUserEmail = email;
    }

    public static synchronized void setUserAttribute(String key, String value) {
        sUserAttributes.put(key, value);
    }

    public static synchronized void logoutUser() {
        sUserName = null;
        sUserEmail = null;
        sUserAttributes.clear();
    }

    /**
     * Returns whether the survey was shown; with no survey server it never is.
     */
    public static synchronized boolean showSurvey(String surveyToken) {
        Log.i(TAG, "Survey " + surveyToken + " for " + sUserEmail + " not shown: no survey server");
        return false;
    }
}
