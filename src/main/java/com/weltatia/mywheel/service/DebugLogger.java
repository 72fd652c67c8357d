/*
 * Implements ISpLog by forwarding every call to Android's Log.e, so e, d and i messages, with or
 * without a throwable, all reach logcat at error priority under the caller's tag.
 */
package com.weltatia.mywheel.service;

import android.util.Log;

public class DebugLogger implements ISpLog {

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    @Override
    public void d(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void d(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    @Override
    public void i(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void i(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
