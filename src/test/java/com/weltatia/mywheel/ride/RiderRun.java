package com.weltatia.mywheel.ride;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.sharedui.common.ConnectionActivity;
import com.weltatia.mywheel.sharedui.common.RideScreenActivity;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A rider's run of the app with the cloud and wheel stand-ins up: an e-mail account that owns the
 * factory wheel MW1000001, signed in through the app's own SpUserManager, with location on and
 * granted, then the app started from its launcher by the shared AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public abstract class RiderRun {

    static final String SERIAL = "MW1000001";
    static final String BAUER_SERIAL = "BA1000001";

    protected AppHost mHost;
    protected CloudServer mCloud;
    protected StandInWheel mWheel;
    protected Application mApp;
    /** Holds the app's singletons, injected by the app's own component as CoreService's are. */
    protected CoreService mAppParts;

    @Before
    public void signIn() throws Exception {
        mHost = new AppHost();
        mCloud = CloudServer.start();
        mApp = RuntimeEnvironment.getApplication();
        String userId = mCloud.seedUser("rider@example.com", "secret1", true, true);
        mCloud.seedOwner(userId, SERIAL);
        mAppParts = new CoreService();
        ((SpApplication) mApp).getSpDaggerComponent().inject(mAppParts);
        TripsRig.signIn(mAppParts.mSpUserManager::loginViaEmail, "rider@example.com", "secret1");
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        mWheel = StandInWheel.create("00:11:22:33:44:55", SERIAL, BAUER_SERIAL);
    }

    @After
    public void stop() {
        if (mHost != null) {
            mHost.stop();
        }
        CloudServer.stop();
    }

    /** Starts the app from its launcher and lets it settle on the root screen. */
    protected RootActivity startApp() throws Exception {
        mHost.run(1000, 20000);
        assertTrue(mHost.front() instanceof RootActivity);
        return (RootActivity) mHost.front();
    }

    protected void waitFor(String what, BooleanSupplier condition, long maxMillis) throws Exception {
        mHost.until(what, condition, maxMillis);
    }

    /** From the root screen: the wheel button, the wheel in the list, then the ride screen. */
    protected RideScreenActivity connectFromRoot() throws Exception {
        mHost.front().findViewById(R.id.main_circular_nav_button).performClick();
        waitFor("connection screen", () -> mHost.front() instanceof ConnectionActivity, 5000);
        final RecyclerView list = (RecyclerView) mHost.front().findViewById(R.id.scan_device_list);
        waitFor("wheel listed", () -> list.getChildCount() > 0, 10000);
        list.getChildAt(0).performClick();
        waitFor("ride screen", () -> mHost.front() instanceof RideScreenActivity, 20000);
        return (RideScreenActivity) mHost.front();
    }

    protected Activity front() {
        return mHost.front();
    }

    protected String text(int id) {
        return ((TextView) front().findViewById(id)).getText().toString();
    }
}
