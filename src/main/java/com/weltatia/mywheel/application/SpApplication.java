package com.weltatia.mywheel.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.mapbox.mapboxsdk.Mapbox;
import com.segment.analytics.Analytics;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The app's Application. It sets up the libraries before any screen uses them, builds the one
 * SpApplicationComponent and keeps track of the activity in front, on which the popups and the
 * progress view are shown.
 */
public class SpApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = SpApplication.class.getSimpleName();
    /** Manifest meta-data settings of the library keys. */
    public static final String MAPBOX_ACCESS_TOKEN_KEY = "com.weltatia.mywheel.MAPBOX_ACCESS_TOKEN";
    public static final String SEGMENT_WRITE_KEY = "com.weltatia.mywheel.SEGMENT_WRITE_KEY";

    private SpApplicationComponent mSpDaggerComponent;
    private Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidThreeTen.init(this);
        // Sets the default font through the Calligraphy library
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("ssp_semibold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        Bundle settings = readSettings();
        Mapbox.getInstance(this, settings.getString(MAPBOX_ACCESS_TOKEN_KEY));
        Analytics.setSingletonInstance(
                new Analytics.Builder(this, settings.getString(SEGMENT_WRITE_KEY)).build());

        registerActivityLifecycleCallbacks(this);
        mSpDaggerComponent = DaggerSpApplicationComponent.builder()
                .spApplicationModule(new SpApplicationModule(this))
                .build();
    }

    public SpApplicationComponent getSpDaggerComponent() {
        return mSpDaggerComponent;
    }

    /**
     * The activity most recently created or resumed that is not yet destroyed, or null.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    private Bundle readSettings() {
        try {
            Bundle metaData = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SpLog.e(LOG_TAG, "Unable to read the application settings", e);
        }
        return new Bundle();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }
}
