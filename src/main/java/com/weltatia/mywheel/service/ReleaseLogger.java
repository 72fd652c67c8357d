/*
 * ISpLog implementation that discards every e and d call and sends only the i calls to
 * InstabugLog. Each message is prefixed with "Error:" and a millisecond-precision timestamp taken
 * from a single shared formatter.
 */
package com.weltatia.mywheel.service;

import com.instabug.library.logging.InstabugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReleaseLogger implements ISpLog {

    SimpleDateFormat format;

    public ReleaseLogger(){
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    @Override
    public void e(String tag, String message) {

    }

    @Override
    public void e(String tag, String message, Throwable throwable) {

    }

    @Override
    public void d(String tag, String message) {

    }

    @Override
    public void d(String tag, String message, Throwable throwable) {

    }

    @Override
    public void i(String tag, String message) {
        // The timestamp is followed directly by the tag with no separator, then a space and the
        // message.
        InstabugLog.d("Error: " + format.format(new Date()) + tag + " " + message);
    }

    @Override
    public void i(String tag, String message, Throwable throwable) {
        // The throwable is appended through string concatenation, so only its toString() text is
        // logged, not its stack trace.
        InstabugLog.e("Error: " + format.format(new Date()) + tag + " " + message + " " + throwable);
    }
}
