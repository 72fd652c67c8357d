/*
 * Stand-in for Instabug's InstabugTrackingDelegate (com.instabug.library). Only the member the app
 * calls. The real one records touches as repro steps for bug reports; with no report server here
 * nothing is recorded.
 */
package com.instabug.library;

import android.app.Activity;
import android.view.MotionEvent;

public class InstabugTrackingDelegate {

    public static void notifyActivityGotTouchEvent(MotionEvent event, Activity activity) {
    }
}
