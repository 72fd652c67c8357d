/*
 * Routes app launch to the logged-in flow or the onboarding flow after a daily update check. Each
 * onResume picks the next activity from the stored logged-in flag, carries over any incoming data
 * URI, and starts the check. The callback's onFinally then launches that activity and closes this
 * one.
 */
package com.weltatia.mywheel.ui;

import android.content.Intent;
import android.os.Bundle;

import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpAppDataUpdater;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import javax.inject.Inject;

public class SplashActivity extends CoreServiceActivity {

    @Inject
    public SharedPrefUtils mSharedPrefUtils;
    @Inject
    public SpAppDataUpdater mSpAppDataUpdater;
    /**
     * Built in onResume and read later by the update callback.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSpDaggerComponent().inject(this);

    }

    @Override
    protected void onResume() {
        super.onResume();


        if (mSharedPrefUtils.getBool("PREF_KEY_LOGGED_IN", false)) {
            intent = new Intent(this, LocationPermissionsRequestActivity.class);
        } else {
            intent = new Intent(this, OnboardingActivity.class);

        }
        // Pass the incoming data URI on to the next activity
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        // The target intent has to be fully built before this call, because the callback reads the
        // intent field.
        checkForDailyUpdates();

    }

    private synchronized void checkForDailyUpdates() {
        mSpAppDataUpdater.checkForDailyUpdates(new IResultFinallyHandler<Boolean>() {

            @Override
            public void onFinally() {
                startActivity(intent);
                finish();
            }

            @Override
            public void handleResult(Boolean result) {
                // A true result finishes this activity without starting any activity here.
                if (result) {
                    finish();
                }
            }

            // Exceptions are dropped here, leaving navigation to onFinally.
            @Override
            public void handleException(Exception e) {
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
