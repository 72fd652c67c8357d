package com.weltatia.mywheel.application;

import android.app.Application;
import android.content.Context;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.weltatia.mywheel.R;

/**
 * This is a test class used for an application context when running tests
 */

public class TestSpApplication extends Application {
    @Override
    public void onCreate() {
        // super.onCreate() runs first, so the setup below sees an initialised Application.
        super.onCreate();
        AndroidThreeTen.init(this);
        // Sets the default font through the Calligraphy library
        uk.co.chrisjenx.calligraphy.CalligraphyConfig.initDefault(new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder()
                .setDefaultFontPath("ssp_semibold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This only delegates to super and adds no behaviour of its own.
        super.attachBaseContext(base);
    }
}
