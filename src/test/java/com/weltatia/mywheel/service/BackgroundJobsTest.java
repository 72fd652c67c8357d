package com.weltatia.mywheel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.service.phone.NetworkState;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.ui.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The background jobs as the app's start leaves them: a new user on the onboarding screen, with
 * CoreService made and bound and the cloud stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class BackgroundJobsTest {

    /**
     * Runs the app's activities and services and lets them progress between steps.
     */
    private AppHost mHost;
    /**
     * The screens the start opened, in order. The first is the splash screen and the last holds
     * the bound CoreService.
     */
    private List<AppHost.Screen> mScreens;
    private CoreService mCore;

    @Before
    public void startApp() throws Exception {
        mHost = new AppHost();
        CloudServer.start();
        mScreens = mHost.run(3000, 30000);
        mCore = ((CoreServiceActivity) mScreens.get(mScreens.size() - 1).activity).mCoreService;
    }

    @After
    public void stopApp() {
        mHost.stop();
    }

    /** One cloud for the class: the port is shared with other runs on this machine. */
    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    /**
     * The push token is stored even though no user is signed in yet, and the disable action clears
     * the saved auto-connect wheel. Every command returns START_STICKY.
     */
    @Test
    public void coreServiceIsBoundAndHandlesItsActions() {
        assertNotNull(mCore);
        mCore.mAutoConnector.setAutoconnectWheel(new AutoConnector.SavedWheel("MyWheel", "F0:00:00:00:00:01"));

        mCore.onStartCommand(new Intent(CoreService.UPDATE_PUSH_TOKEN_ACTION)
                .putExtra(CoreService.PUSH_TOKEN_EXTRA, "token-1"), 0, 1);
        int sticky = mCore.onStartCommand(new Intent(CoreService.DISABLE_AUTO_CONNECT_ACTION), 0, 2);

        // No user yet: the token waits in preferences for one
        assertEquals("token-1", mCore.mSharedPrefUtils.getString("PREF_KEY_FCM_TOKEN", ""));
        assertNull(mCore.mAutoConnector.getAutoconnectWheel());
        assertEquals(Service.START_STICKY, sticky);
        // A null intent is what the system passes when it restarts a sticky service, and it must
        // not fail.
        assertEquals(Service.START_STICKY, mCore.onStartCommand(null, 0, 3));
    }

    @Test
    public void networkStateReachesNewSubscribersAndChanges() {
        final List<NetworkMonitor.NetworkChangeEvent> seen = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onNetworkChange(NetworkMonitor.NetworkChangeEvent event) {
                seen.add(event);
            }
        };
        // Registering delivers one event at once, before any change is broadcast. The current
        // network state is therefore handed to each new subscriber as it registers.
        mCore.mBus.register(subscriber);
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isConnected());

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and sending CONNECTIVITY_ACTION makes the monitor post a
        // second event. Idling the main looper lets the broadcast be delivered before the asserts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, seen.size());
        assertFalse(seen.get(1).isConnected());
        assertEquals(NetworkState.NOT_CONNECTED, seen.get(1).getNetworkState());
        // Unregistering keeps the anonymous subscriber from receiving later posts on the app's
        // bus.
        mCore.mBus.unregister(subscriber);
    }

    @Test
    public void dailyCheckStoresTheConfigFeaturesAndThePartnerHubs() throws Exception {
        SplashActivity splash = (SplashActivity) mScreens.get(0).activity;
        assertNotNull(splash.mSpAppDataUpdater);
        // The start's check is done for the day
        assertTrue(mCore.mSharedPrefUtils.getLong(SpAppDataUpdater.LAST_DAILY_UPDATE_TIME, 0L) > 0L);
        assertEquals("[\"beta\"]", mCore.mSharedPrefUtils.getString(SpAppDataUpdater.BETA_GROUP_FLAG_KEY, ""));

        final List<PartnerHub> hubs = new ArrayList<>();
        mCore.mDataStore.getPartnerHubs(new IResultHandler<List<PartnerHub>>() {
            @Override
            public void handleResult(List<PartnerHub> result) {
                hubs.addAll(result);
            }

            @Override
            public void handleException(Exception e) {
            }
        });
        mHost.until("the partner hubs", () -> !hubs.isEmpty(), 2000);
        assertEquals(4, hubs.size());
    }

    @Test
    public void theWeeklyAlarmIsArmedOnLoginCancelledOnLogoutAndArmedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // A new-user event arms the weekly alarm, and logout cancels it. A later user change must
        // arm it again, so the cancel does not stick.
        mCore.mWeeklyUpdateAlarmManager.onUserChange(new SpUserManager.NewUserEvent(new User()));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        mCore.mWeeklyUpdateAlarmManager.onUserLogout(null);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        mCore.mWeeklyUpdateAlarmManager.onUserChange(new SpUserManager.NewUserEvent(new User()));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
