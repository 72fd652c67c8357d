/*
 * Robolectric tests that each build a fresh ProfileRig, drive the settings screens the way a rider
 * taps them, and stop the rig afterwards. They check that the e-braking controls stay disabled
 * without a connected wheel and on old firmware. They check that the top assist speed reaches the
 * wheel only after the over-speed warning is confirmed, and that this warning is not shown again.
 * They also check that an imperial rider's mph step becomes whole miles on the wheel's km/h limit.
 */
package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.WheelUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the wheel settings rest on: the e-braking firmware gate, the speed warning, units. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class ProfileRulesTest {

    /**
     * Used only in the imperial test, to turn the wheel's km/h limit back into the mph figure the
     * screen shows.
     */
    private static final double KM_PER_MILE = 1.60934;

    private ProfileRig rig;

    @Before public void setUp() throws Exception {
        // The no-argument rig signs in a verified rider who owns a wheel and leaves the profile
        // tab showing.
        rig = new ProfileRig();
    }

    @After public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void eBrakingIsNotOfferedWithoutAWheelOrBelowFirmware160() throws Exception {
        // Opened before any wheel connects, so the not-connected message is the expected starting
        // state.
        SettingsElectronicBrakingFragment braking = rig.open(ProfilePresenter.RequestedFragment.YOUR_WHEEL_E_BRAKING,
                SettingsElectronicBrakingFragment.class);
        assertFalse(braking.eBrakingControl.isEnabled() || braking.sensitivityBar.isEnabled());
        assertEquals(rig.app.getString(R.string.e_braking_not_connected), braking.eBrakingErrorMessage.getText().toString());
        // Version 1.5.9 sits just below the 1.6.0 gate, and connectWheel returns only once the
        // collector knows that firmware.
        rig.connectWheel("1.5.9");
        // The message is updated asynchronously after the firmware read, so the test waits for it
        // rather than asserting at once.
        rig.waitFor(() -> rig.app.getString(R.string.e_braking_old_firmware)
                .equals(braking.eBrakingErrorMessage.getText().toString()));
        assertFalse(braking.eBrakingControl.isEnabled() || braking.sensitivityBar.isEnabled());
    }

    @Test
    public void theTopAssistSpeedIsSentOnlyAfterTheRiderConfirmsTheWarningOnce() throws Exception {
        rig.connectWheel("2.1.0");
        YourWheelSettingsFragment screen = rig.openWheelScreen();
        // The loop climbs step by step to the last speed and idles after each tap so the screen
        // applies it. The bound of 30 taps stops the loop from spinning if the index never reaches
        // the top.
        for (int i = 0; i < 30 && screen.mCurrentMaxSpeedIndex < screen.mSpeedsTextArray.size() - 1; i++) {
            screen.mIncrementMaxSpeedButton.performClick();
            rig.idle();
        }
        AlertDialog warning = warning();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d == warning).count());
        // Declining leaves the wheel at the step below the top, within 1 km/h.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        rig.idle();
        rig.waitFor(() -> Math.abs(rig.wheel.getMaxAssistSpeedKmh() - WheelUtils.MAX_WHEEL_SPEED_KPH) < 1);

        screen.mIncrementMaxSpeedButton.performClick();
        AlertDialog again = warning();
        // A fresh dialog on the next attempt shows that declining does not count as confirming.
        assertNotSame(warning, again);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rig.idle();
        rig.waitFor(() -> Math.abs(rig.wheel.getMaxAssistSpeedKmh() - WheelUtils.MAX_US_ALLOWED_WHEEL_SPEED_KPH) < 0.1);

        // After a confirmation, going down and up again shows no new warning, so the latest match
        // is still the confirmed dialog.
        screen.mDecrementMaxSpeedButton.performClick();
        screen.mIncrementMaxSpeedButton.performClick();
        assertSame(again, warning());
    }

    /** The latest over-speed warning shown. */
    private AlertDialog warning() {
        String text = rig.app.getString(R.string.max_assist_speed_info_warning, rig.app.getString(R.string.max_kph_speed));
        AlertDialog found = null;
        // Every shown dialog is checked and the last match is kept, so the most recent warning
        // wins.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && message != null && text.equals(message.getText().toString())) {
                found = (AlertDialog) dialog;
            }
        }
        assertTrue("no warning shown", found != null);
        return found;
    }

    @Test
    public void anImperialRiderPicksWholeMilesPerHourAndTheWheelGetsTheirKilometres() throws Exception {
        User user = rig.service.mSpUserManager.getCurrentUser();
        user.setUnits(User.Units.IMPERIAL);
        rig.service.mSpUserManager.saveUser(user, null);
        // The update toast marks the end of the save, so the connection and screen below see
        // imperial units.
        rig.waitFor(() -> rig.app.getString(R.string.updated_user_info).equals(ShadowToast.getTextOfLatestToast()));
        rig.connectWheel("2.1.0");
        double limit = rig.wheel.getMaxAssistSpeedKmh();
        YourWheelSettingsFragment screen = rig.openWheelScreen();
        // Opening the screen leaves the wheel's limit as it was, though it lies between two steps
        rig.idle();
        assertEquals(limit, rig.wheel.getMaxAssistSpeedKmh(), 0.01);
        screen.mDecrementMaxSpeedButton.performClick();
        rig.idle();
        String shown = screen.mMaxSpeedText.getText().toString();
        rig.waitFor(() -> {
            // The formula maps 16 km/h to 10 mph, one mile being 1.60934 km. For example, 24.047
            // km/h gives 10 + 8.047 / 1.60934 ≈ 15.00 mph, which is within 0.05 of a whole number
            // and matches a shown "15" mph.
            double miles = 10 + (rig.wheel.getMaxAssistSpeedKmh() - 16) / KM_PER_MILE;
            return Math.abs(miles - Math.round(miles)) < 0.05
                    && shown.equals(rig.app.getString(R.string.number_of_mph, (int) Math.round(miles)));
        });
    }
}
