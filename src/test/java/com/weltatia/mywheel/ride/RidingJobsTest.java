package com.weltatia.mywheel.ride;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.FaultScreenActivity;
import com.weltatia.mywheel.service.cloud.data.LocalMode;
import com.weltatia.mywheel.service.phone.WheelBatteryNotifications;
import com.weltatia.mywheel.sharedui.common.ConnectionActivity;
import com.weltatia.mywheel.sharedui.common.RideScreenActivity;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, finding and connecting the wheel, and riding, each from the app's start with
 * the cloud and wheel stand-ins up.
 */
public class RidingJobsTest extends RiderRun {

    /**
     * Builds the expected battery label from a charge of 80, passed through the app's own
     * UiUtils.scaleBatteryPercentage, rounded up with Math.ceil and formatted with
     * R.string.percent. The test therefore follows whatever scaling the app applies instead of
     * hard-coding a percentage.
     */
    private String batteryText(RootActivity root) {
        return root.getString(R.string.percent, (int) Math.ceil(UiUtils.scaleBatteryPercentage(80)));
    }

    /**
     * Before connecting, the root screen hides the connected-wheel tab and labels the main button
     * Connect. After a connection and a return from the ride screen, it shows the tab with the
     * battery and relabels the same button Ride.
     */
    @Test
    public void rootScreenNavigatesAndShowsTheConnectedWheelInItsBar() throws Exception {
        mWheel.advertise();
        RootActivity root = startApp();
        AHBottomNavigation nav = (AHBottomNavigation) root.findViewById(R.id.bottom_navigation);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // The bar's items and the pager's pages are not indexed one to one: bar item 2 lands on
        // pager page 1, while bar item 0 lands on page 0.
        assertEquals(3, nav.getItemsCount());
        nav.setCurrentItem(2);
        assertEquals(1, pager.getCurrentItem());
        nav.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, root.findViewById(R.id.connection_tab).getVisibility());
        assertEquals(root.getString(R.string.connect), text(R.id.wheel_button_text));

        // connectFromRoot leaves the ride screen in front, so the exit button must be pressed to
        // get back to the root activity.
        connectFromRoot();
        front().findViewById(R.id.ride_fragment_exit).performClick();
        waitFor("back on the root screen", () -> front() == root, 5000);
        // The battery text arrives after the wheel is read, so it is polled rather than asserted
        // right away.
        waitFor("battery in the bar", () -> batteryText(root).equals(text(R.id.connected_small_tab_battery_level_text)), 5000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.connection_tab).getVisibility());
        assertEquals(root.getString(R.string.ride), text(R.id.wheel_button_text));
        // Once a wheel is connected, the main circular button opens the ride screen. In the next
        // test, with no wheel connected, the same button opens the connection screen.
        root.findViewById(R.id.main_circular_nav_button).performClick();
        waitFor("the wheel button opens the ride screen", () -> front() instanceof RideScreenActivity, 5000);
    }

    @Test
    public void findingTheWheelTurnsBluetoothOnAndListsTheWheel() throws Exception {
        mWheel.advertise();
        RootActivity root = startApp();
        // Bluetooth is turned off only after the app has started, so the connection screen opens
        // showing its enable-Bluetooth panel.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        root.findViewById(R.id.main_circular_nav_button).performClick();
        waitFor("connection screen", () -> front() instanceof ConnectionActivity, 5000);
        assertEquals(View.VISIBLE, front().findViewById(R.id.enable_bluetooth_container).getVisibility());

        front().findViewById(R.id.enable_bluetooth_button).performClick();
        // The enable button does not switch Bluetooth on itself. It starts the system's
        // ACTION_REQUEST_ENABLE request, and the test checks that request.
        Intent asked = shadowOf(mApp).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // The rider says yes: the system turns Bluetooth on and tells the app
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The app reacts to the STATE_ON broadcast, not to the adapter flag alone. Only after this
        // broadcast does the scan start and the panel hide.
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        final RecyclerView list = (RecyclerView) front().findViewById(R.id.scan_device_list);
        // The scan can take several seconds, hence the longer 10000 wait for the single advertised
        // wheel.
        waitFor("wheel listed", () -> list.getChildCount() == 1, 10000);
        assertEquals(View.GONE, front().findViewById(R.id.enable_bluetooth_container).getVisibility());
        assertEquals(SERIAL, ((TextView) list.getChildAt(0).findViewById(R.id.saved_wheel_name)).getText().toString());
    }

    @Test
    public void tappingTheWheelConnectsAuthenticatesAndOpensTheRideScreen() throws Exception {
        mWheel.advertise();
        startApp();
        connectFromRoot();
        assertTrue(mWheel.isConnected());
        // A full connection authenticates as well as connects, and the test expects the wheel to
        // report access level 5 afterwards.
        assertEquals(5, mWheel.getAccessLevel());
    }

    @Test
    public void rideScreenShowsSpeedAndChargeWritesTheChosenModeAndMovesTheExerciseArrowsWithPower() throws Exception {
        mWheel.advertise();
        RootActivity root = startApp();
        RideScreenActivity ride = connectFromRoot();
        waitFor("charge shown", () -> batteryText(root).equals(text(R.id.battery_percent)), 5000);
        // A speed of 12.4 shows as the whole number "12".
        mWheel.setSpeed(12.4);
        waitFor("speed shown", () -> "12".equals(text(R.id.speed)), 5000);
        assertEquals(ride.getString(R.string.km_per_hour_ride_screen_abbrev), text(R.id.speed_units));

        ViewPager modes = (ViewPager) ride.findViewById(R.id.mode_pager);
        // On connection the mode pager starts on item 3, and the standard mode's table has been
        // written to the wheel. Both must hold before the mode is changed.
        waitFor("standard mode on the wheel", () -> modes.getCurrentItem() == 3
                && Arrays.equals(LocalMode.STANDARD_MODE.getData(), mWheel.getRidingModeTable()), 5000);
        modes.setCurrentItem(4);
        // Moving the pager to item 4 writes the turbo table to the wheel.
        waitFor("turbo written to the wheel", () -> Arrays.equals(LocalMode.TURBO_MODE.getData(), mWheel.getRidingModeTable()), 5000);
        // The app is left running for a while so that any read-back from the wheel could move the
        // pager. Item 4 must still be selected afterwards.
        mHost.follow(3000, 3000);
        assertEquals("read back and kept", 4, modes.getCurrentItem());

        for (int item = 3; item >= 0; item--) {
            // the pager steps one mode at a time
            modes.setCurrentItem(item);
        }
        // Stepping down from item 3 ends on item 0, which writes the exercise table.
        waitFor("exercise written to the wheel", () -> Arrays.equals(LocalMode.EXERCISE_MODE.getData(), mWheel.getRidingModeTable()), 5000);
        View middle = ride.findViewById(R.id.middle_exercise_arrow), bottom = ride.findViewById(R.id.bottom_exercise_arrow);
        // Translation Y grows downward on Android, so a smaller value means a higher arrow. Going
        // from 0 W to 140 W to 300 W must strictly decrease the middle arrow's translation Y.
        int[] watts = {0, 140, 300};
        float[] heights = new float[watts.length];
        for (int i = 0; i < watts.length; i++) {
            mWheel.setRiderPower(watts[i]);
            mHost.follow(3000, 3000);
            heights[i] = middle.getTranslationY();
            // At every power, the bottom arrow's translation Y stays greater than the middle
            // arrow's, keeping it below.
            assertTrue("the bottom arrow below the middle one at " + watts[i] + " W", bottom.getTranslationY() > heights[i]);
        }
        assertTrue("more power, higher arrow: " + Arrays.toString(heights), heights[0] > heights[1] && heights[1] > heights[2]);
    }

    @Test
    public void finishEndsTheTripLocksAndDisconnectsButNotWhileMoving() throws Exception {
        mWheel.advertise();
        RootActivity root = startApp();
        RideScreenActivity ride = connectFromRoot();
        mWheel.setSpeed(15);
        waitFor("moving", () -> "15".equals(text(R.id.speed)), 5000);
        ride.findViewById(R.id.ride_fragment_exit).performClick();
        // A short follow gives the exit click time to take effect. At 15 the ride screen must
        // still be in front and not finishing.
        mHost.follow(500, 500);
        assertTrue("exit blocked while moving", front() == ride && !ride.isFinishing());

        // Once the speed reads 0, the ride summary's Finish button becomes visible. Tapping it
        // locks the wheel, disconnects it and returns to the root screen.
        mWheel.setSpeed(0);
        View summary = ride.findViewById(R.id.ride_summary_finish_button);
        waitFor("summary shown", () -> "0".equals(text(R.id.speed)) && summary.isShown(), 5000);
        summary.performClick();
        waitFor("locked, disconnected and back on the root screen",
                () -> mWheel.isLocked() && !mWheel.isConnected() && front() == root, 8000);
    }
    @Test
    public void savedAutoConnectWheelIsConnectedInTheBackgroundUntilDisabled() throws Exception {
        mWheel.advertise();
        RootActivity root = startApp();
        connectFromRoot();
        // After the first connection the app asks whether to auto-connect. The positive button
        // saves this wheel for background connection.
        waitFor("auto-connect prompt", () -> ShadowDialog.getLatestDialog() != null, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        front().findViewById(R.id.ride_fragment_exit).performClick();
        waitFor("back on the root screen", () -> front() == root, 5000);

        mWheel.powerOff();
        // The drop time is taken right after power-off, so switchOnAfterOff measures its 35 s from
        // the disconnect.
        long dropped = System.currentTimeMillis();
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 60 is the one the test reads as the auto-connect notice. Its title and
        // its tap intent, which must resolve to an activity, are checked below.
        waitFor("auto-connect notification", () -> shadowOf(notifications).getNotification(60) != null, 5000);
        Notification autoConnect = shadowOf(notifications).getNotification(60);
        assertEquals("Auto-Connect is on", shadowOf(autoConnect).getContentTitle().toString());
        assertNotNull("its tap opens the app", mApp.getPackageManager()
                .resolveActivity(shadowOf(autoConnect.contentIntent).getSavedIntent(), 0));
        assertEquals(root.getString(R.string.autoconnect_searching), text(R.id.connection_tab_status));
        switchOnAfterOff(dropped);
        // The reconnection happens in the background: access level 5 is reached while the root
        // screen stays in front, with no screen opened for it.
        waitFor("connected again in the background", () -> mWheel.getAccessLevel() == 5, 15000);
        assertEquals(root, front());

        mWheel.powerOff();
        dropped = System.currentTimeMillis();
        // The notification's first action turns auto-connect off. The saved wheel is cleared, so
        // switching the wheel on again no longer brings a connection.
        autoConnect.actions[0].actionIntent.send();
        waitFor("auto-connect off", () -> mAppParts.mAutoConnector.getAutoconnectWheel() == null, 5000);
        switchOnAfterOff(dropped);
        mHost.follow(5000, 5000);
        assertFalse("no connection attempt left", mWheel.isConnected());
    }

    /** Switches the wheel on 35 s after it dropped: past the 30 s a phone gives a direct connection attempt. */
    private void switchOnAfterOff(long dropped) throws Exception {
        // The wait uses the wall clock, so each call costs about 35 s of real time. The 40000
        // limit leaves a 5 s margin.
        waitFor("35 s off", () -> System.currentTimeMillis() - dropped >= 35000, 40000);
        mWheel.advertise();
    }

    @Test
    public void firstRideNamesTheWheelMakesItAutoConnectAndShowsCalibration() throws Exception {
        mWheel.advertise();
        startApp();
        RideScreenActivity ride = connectFromRoot();
        // Accepting the auto-connect prompt on the first ride saves the wheel before the setup
        // panel is tested.
        waitFor("auto-connect prompt", () -> ShadowDialog.getLatestDialog() != null, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("made the auto-connect wheel", () -> mAppParts.mAutoConnector.getAutoconnectWheel() != null, 5000);

        // A first ride shows the naming step of the setup panel. The name typed there is written
        // to the wheel itself.
        assertEquals(View.VISIBLE, ride.findViewById(R.id.ride_fragment_wheel_setup_name).getVisibility());
        ((EditText) ride.findViewById(R.id.ride_fragment_change_name_text)).setText("Blue Wheel");
        ride.findViewById(R.id.ride_fragment_change_name_button).performClick();
        waitFor("name written to the wheel", () -> "Blue Wheel".equals(mWheel.getName()), 5000);

        // With a calibration offset of 3500, the app shows the calibration instructions and writes
        // the off mode to the wheel. With 500 it closes the setup panel and shows the default ride
        // panel.
        mWheel.setCalibrationOffset(3500);
        waitFor("calibration instructions", () -> ride.findViewById(R.id.ride_fragment_wheel_setup_calib_instructions).isShown(), 5000);
        waitFor("off mode on the wheel", () -> Arrays.equals(LocalMode.OFF_MODE.getData(), mWheel.getRidingModeTable()), 5000);
        mWheel.setCalibrationOffset(500);
        waitFor("calibrated", () -> !ride.findViewById(R.id.ride_fragment_wheel_setup).isShown()
                && ride.findViewById(R.id.ride_fragment_default).isShown(), 5000);
    }

    @Test
    public void batteryNotificationFollowsTheChargeInTheChosenStyleUntilDisconnect() throws Exception {
        mWheel.advertise();
        startApp();
        connectFromRoot();
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 61 is the battery notification. Its small icon starts as the
        // monofillup_75 drawable in the default style.
        waitFor("battery notification", () -> shadowOf(notifications).getNotification(61) != null, 5000);
        assertEquals(R.drawable.monofillup_75, shadowOf(notifications).getNotification(61).getSmallIcon().getResId());

        // The icon style is changed through a bus event rather than a screen. Setting the charge
        // to 50 then gives the monoroll_50 drawable. The null check guards the moment the
        // notification is replaced.
        mAppParts.mBus.post(new WheelBatteryNotifications.RequestIconStyleEvent(WheelBatteryNotifications.IconStyle.CIRCULAR));
        mWheel.setCharge(50, false);
        waitFor("circular icon for half charge", () -> shadowOf(notifications).getNotification(61) != null
                && shadowOf(notifications).getNotification(61).getSmallIcon().getResId() == R.drawable.monoroll_50, 5000);

        // Powering the wheel off disconnects it, and that removes notification 61.
        mWheel.powerOff();
        waitFor("gone on disconnect", () -> shadowOf(notifications).getNotification(61) == null, 5000);
    }

    @Test
    public void wheelFaultOpensTheFaultCardsWithTheRecalibratePanel() throws Exception {
        mWheel.advertise();
        RootActivity root = startApp();
        connectFromRoot();
        front().findViewById(R.id.ride_fragment_exit).performClick();
        waitFor("back on the root screen", () -> front() == root, 5000);

        // Bit 9 of the transient hazard flags shows as fault 13-9, with its cause and solution
        // strings and the rollover panel visible.
        mWheel.setStateFlags(StandInWheel.TRANSIENT_HAZARDS, 1 << 9);
        waitFor("fault screen", () -> front() instanceof FaultScreenActivity, 5000);
        waitFor("fault card", () -> front().findViewById(R.id.fault_cause) != null, 5000);
        assertEquals(front().getString(R.string.fault_13_9_cause), text(R.id.fault_cause));
        assertEquals(front().getString(R.string.fault_13_9_solution), text(R.id.fault_solution));
        assertTrue(text(R.id.fault_numbers).contains("13-9"));
        assertEquals(View.VISIBLE, front().findViewById(R.id.rollover_container).getVisibility());

        // Cleared, the screen closes; a second hazard of the same category joins the card shown
        mWheel.setStateFlags(StandInWheel.TRANSIENT_HAZARDS, 0);
        waitFor("fault screen closed", () -> front() == root, 5000);
        mWheel.setStateFlags(StandInWheel.CRITICAL_HAZARDS, 1 << 2);
        waitFor("critical card", () -> front() instanceof FaultScreenActivity
                && front().findViewById(R.id.fault_numbers) != null && text(R.id.fault_numbers).contains("14-2"), 5000);
        // The expression 1 << 2 | 1 << 3 is 4 | 8 = 12, because shift binds tighter than |. Both
        // critical hazards then appear on one card as "14-2, 14-3".
        mWheel.setStateFlags(StandInWheel.CRITICAL_HAZARDS, 1 << 2 | 1 << 3);
        waitFor("both on the card", () -> text(R.id.fault_numbers).contains("14-2, 14-3"), 5000);
    }
}
