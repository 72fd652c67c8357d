/*
 * Decides whether the daily cloud check is due from the time of the last successful check, saved
 * in preferences, and if it is, downloads the app configuration. With a configuration it stores
 * the beta-group value, starts a separate partner-hub download into DataStore and compares the
 * installed version name with the minimum. The caller learns the outcome only through its
 * IResultFinallyHandler.
 */
package com.weltatia.mywheel.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.api_client.SpGson;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;
import com.weltatia.mywheel.service.cloud.models.PartnerHubsWrapper;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Response;

/**
 * Refreshes, at most once a day, the data the app keeps from the cloud for itself: the app
 * configuration (config.json: the minimum app version and the features given to groups) and the
 * partner hubs shown by the partner locator.
 */
@Singleton
public class SpAppDataUpdater {

    public static final String LOG_TAG = SpAppDataUpdater.class.getSimpleName();
    public static final String LAST_DAILY_UPDATE_TIME = "LAST_DAILY_UPDATE_TIME";
    /** The beta-group feature as config.json gives it, read through UserUtils.userIsInGroupForKey. */
    public static final String BETA_GROUP_FLAG_KEY = "BETA_GROUP_FLAG_KEY";
    /**
     * 86,400,000 ms. With the default saved time of 0, the first run checks at once.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final SpApplication mSpApplication;
    /**
     * Fixed at the singleton's first build; openStorePage uses it only when getCurrentActivity
     * returns null.
     */
    private final Activity mActivity;
    private final Context mContext;
    private final AndroidApiClient mAndroidApiClient;
    private final DataStore mDataStore;
    private final SharedPrefUtils mSharedPrefUtils;

    /**
     * Needs an activity in front at the first build, because the Activity binding throws on null.
     */
    @Inject
    public SpAppDataUpdater(SpApplication spApplication, Activity activity, Context context,
                            AndroidApiClient androidApiClient, DataStore dataStore,
                            SpUserManager spUserManager, SharedPrefUtils sharedPrefUtils,
                            BadgeManager badgeManager) {
        mSpApplication = spApplication;
        mActivity = activity;
        mContext = context;
        mAndroidApiClient = androidApiClient;
        mDataStore = dataStore;
        mSharedPrefUtils = sharedPrefUtils;
    }

    /**
     * handleResult(true) means this app is older than the configured minimum version: the store
     * page is opened and the caller leaves, so nothing follows. Otherwise onFinally is called once
     * the check is over, whatever its outcome; within a day of the last successful check at once.
     */
    public void checkForDailyUpdates(final IResultFinallyHandler<Boolean> handler) {
        long lastUpdate = mSharedPrefUtils.getLong(LAST_DAILY_UPDATE_TIME, 0L);
        // Example: saved at 10:00 yesterday and now 09:00 gives 23 h, less than 24 h, so only
        // onFinally runs and handleResult is not called.
        if (System.currentTimeMillis() - lastUpdate < DAY_MILLIS) {
            handler.onFinally();
            return;
        }
        mAndroidApiClient.getSpVersionConfig(new SpCallback<SpVersionConfig>(false) {
            @Override
            public void onActualSuccess(Response<SpVersionConfig> response) {
                SpVersionConfig config = response.body();
                // A null body skips everything but onFinally and does not save the time, so the
                // next call downloads again.
                if (config != null) {
                    // Stored as JSON: true when the user is a beta user; false when not and no
                    // groups are given; otherwise the group list.
                    mSharedPrefUtils.save(BETA_GROUP_FLAG_KEY, SpGson.getGson().toJson(
                            config.isBetaUser() || config.getBetaGroups() == null
                                    ? (Object) config.isBetaUser() : config.getBetaGroups()));
                    // Started before the version test and not awaited; its outcome never reaches
                    // the handler.
                    updatePartnerHubs();
                    String version = appVersion();
                    // A null version name skips the test, so the app is treated as current.
                    if (version != null && SpUtils.versionIsLessThan(version, config.getMinVersion())) {
                        openStorePage();
                        handler.handleResult(true);
                        return;
                    }
                    // A version below the minimum is checked again at every start
                    mSharedPrefUtils.save(LAST_DAILY_UPDATE_TIME, System.currentTimeMillis());
                    // The time is saved before handleResult, so a handler that calls
                    // checkForDailyUpdates again returns at once.
                    handler.handleResult(false);
                }
                handler.onFinally();
            }

            @Override
            public void onActualFailure(Throwable t) {
                SpLog.i(LOG_TAG, "Unable to download the app configuration", t);
                // No time is saved, so the next call retries. The Throwable is wrapped because the
                // handler takes an Exception.
                handler.handleException(new Exception(t));
                handler.onFinally();
            }
        });
    }

    private void updatePartnerHubs() {
        mAndroidApiClient.getPartnerHubs(new SpCallback<PartnerHubsWrapper>(false) {
            @Override
            public void onActualSuccess(Response<PartnerHubsWrapper> response) {
                // A missing body or feature list leaves the stored hubs unchanged.
                if (response.body() == null || response.body().getFeatures() == null) {
                    return;
                }
                // The stored list goes to no one here; only a storage error is logged.
                mDataStore.createPartnerHubs(response.body().getFeatures(),
                        new IResultHandler<List<PartnerHub>>() {
                            @Override
                            public void handleResult(List<PartnerHub> result) {
                            }

                            @Override
                            public void handleException(Exception e) {
                                SpLog.e(LOG_TAG, "Unable to store the partner hubs", e);
                            }
                        });
            }

            @Override
            public void onActualFailure(Throwable t) {
            }
        });
    }

    private String appVersion() {
        try {
            // The flags value 0 asks for no extra package data; only versionName is read.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Null makes checkForDailyUpdates skip the minimum-version test.
            return null;
        }
    }

    private void openStorePage() {
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + mContext.getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK opens the store page in its own task.
        store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity in front at this moment is preferred over the one fixed at construction.
        try {
            (mSpApplication.getCurrentActivity() != null ? mSpApplication.getCurrentActivity() : mActivity)
                    .startActivity(store);
        } catch (ActivityNotFoundException e) {
            SpLog.e(LOG_TAG, "No app can open the store page", e);
        }
    }
}
