/*
 * Gives code static logging calls at three levels (error, debug and info), each with an optional
 * throwable that is passed through unchanged.
 */
package com.weltatia.mywheel.service;

/**
 * The app's static log. Every call goes to one ISpLog, a DebugLogger.
 */
public class SpLog {

    /**
     * Final and built when the class loads, so there is no setup step before the first log call
     * and no way to swap the logger later.
     */
    private static final ISpLog sLogger = new DebugLogger();

    public static void e(String tag, String message) {
        sLogger.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        sLogger.e(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        sLogger.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        sLogger.d(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        sLogger.i(tag, message);
    }

    public static void i(String tag, String message, Throwable throwable) {
        sLogger.i(tag, message, throwable);
    }
}
