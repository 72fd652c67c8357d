package com.weltatia.mywheel.ride;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.FaultScreenActivity;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.ConnectionActivity;
import com.weltatia.mywheel.sharedui.common.RideScreenActivity;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths that finding, connecting and riding rest on. */
public class RidingRulesTest extends RiderRun {

    /**
     * Assumes the app is on the root screen with no wheel connected, so the main button opens the
     * connection screen. Returns that screen's scan list.
     */
    private RecyclerView openConnectionScreen() throws Exception {
        front().findViewById(R.id.main_circular_nav_button).performClick();
        waitFor("connection screen", () -> front() instanceof ConnectionActivity, 5000);
        return (RecyclerView) front().findViewById(R.id.scan_device_list);
    }

    @Test
    public void emptyScanSaysNoWheelsAndWithoutLocationClassicDiscoveryFindsEachWheel() throws Exception {
        startApp();
        RecyclerView list = openConnectionScreen();
        // The LE scan ends after its 10 s window with nothing found
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // No wheel advertises in this test, so the empty-result text is shown once the scan window
        // has passed.
        assertEquals(View.VISIBLE, front().findViewById(R.id.no_wheels_found_text).getVisibility());

        // With location mode off, the second search uses classic discovery. The test expects each
        // discovered wheel to be listed.
        Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        mWheel.advertise();
        StandInWheel second = StandInWheel.create("00:11:22:33:44:66", "MW1000002", "BA1000002").advertise();
        front().findViewById(R.id.search_for_wheels_button).performClick();
        // Starting a new search hides the empty-result text straight away, before any wheel is
        // listed.
        assertEquals(View.GONE, front().findViewById(R.id.no_wheels_found_text).getVisibility());
        waitFor("both wheels probed and listed", () -> list.getChildCount() == 2, 10000);
        // The two wheels are compared as sets, since the list order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(SERIAL, "MW1000002")), new HashSet<>(Arrays.asList(
                ((TextView) list.getChildAt(0).findViewById(R.id.saved_wheel_name)).getText().toString(),
                ((TextView) list.getChildAt(1).findViewById(R.id.saved_wheel_name)).getText().toString())));
        // Listing a wheel found this way connects to it to probe it. Both probe connections must
        // be closed afterwards.
        waitFor("the probe connections dropped", () -> !mWheel.isConnected() && !second.isConnected(), 5000);
    }

    @Test
    public void wheelWithoutCertificateAsksToRegisterAndDisconnects() throws Exception {
        // Replaces the default wheel with one whose serial the app treats as needing registration.
        mWheel = StandInWheel.create("00:11:22:33:44:66", "MW1000002", "BA1000002").advertise();
        startApp();
        RecyclerView list = openConnectionScreen();
        waitFor("wheel listed", () -> list.getChildCount() == 1, 10000);
        list.getChildAt(0).performClick();
        waitFor("registration asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.register_wheel_question), shadowOf(asked).getTitle().toString());
        waitFor("disconnected", () -> !mWheel.isConnected(), 5000);
        // The wheel stays at access level 255 and the ride screen never opens, so the connection
        // ends before authentication completes.
        assertEquals(255, mWheel.getAccessLevel());
        assertFalse(front() instanceof RideScreenActivity);
    }

    @Test
    public void imperialRiderSeesMilesPerHour() throws Exception {
        mWheel.advertise();
        startApp();
        connectFromRoot();
        User rider = mAppParts.mSpUserManager.getCurrentUser();
        rider.setUnits(User.Units.IMPERIAL);
        // The result handler is empty: the change is checked through the ride screen's speed text,
        // not through the save callback.
        mAppParts.mSpUserManager.saveUser(rider, new IResultHandler<User>() {
            @Override public void handleResult(User user) { }
            @Override public void handleException(Exception e) { }
        });
        mWheel.setSpeed(16.1);
        // A speed of 16.1 km/h is about 10.006 mph, which shows as "10".
        waitFor("10 mph", () -> "10".equals(text(R.id.speed)), 5000);
        assertEquals(mApp.getString(R.string.miles_per_hour_ride_screen_abbrev), text(R.id.speed_units));
    }

    @Test
    public void overheatingPanelNeedsFirmwareTwoAndFaultScreenClosesOnDisconnect() throws Exception {
        // With these older versions, the same 13-9 fault that shows the rollover panel in the main
        // ride tests opens its card with that panel hidden.
        mWheel.setVersions("1.9.0", "1.2.0", "1.4.0+12", "H3");
        mWheel.advertise();
        RootActivity root = startApp();
        connectFromRoot();
        front().findViewById(R.id.ride_fragment_exit).performClick();
        waitFor("back on the root screen", () -> front() == root, 5000);

        mWheel.setStateFlags(StandInWheel.TRANSIENT_HAZARDS, 1 << 9);
        waitFor("fault card", () -> front() instanceof FaultScreenActivity
                && front().findViewById(R.id.fault_cause) != null, 5000);
        assertEquals(View.GONE, front().findViewById(R.id.rollover_container).getVisibility());

        // Powering the wheel off closes the fault screen as well, returning to the root screen.
        mWheel.powerOff();
        waitFor("fault screen closed", () -> front() == root, 5000);
    }
}
