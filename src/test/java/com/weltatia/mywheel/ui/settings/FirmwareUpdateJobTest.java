package com.weltatia.mywheel.ui.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firmware job as an owner runs it: the app started from its launcher in the real
 * SpApplication, the owner signed in, the wheel stand-in connected; the check finds the cloud
 * stand-in's newer builds and downloads them, the update screen's button runs the bootloader
 * steps and the BLE OTA on the wheel, and the wheel's new version reaches the account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class FirmwareUpdateJobTest {

    @Test
    public void anOwnerIsOfferedNewFirmwareAndUpdatesTheWheel() throws Exception {
        AppHost host = new AppHost();
        CloudServer cloud = CloudServer.start();
        // The MW serial is the one seeded as owned below. The BA serial is the one the wheel
        // manager is later asked for.
        StandInWheel wheel = StandInWheel.create("F0:00:00:00:00:01", "MW1000001", "BA1000001").advertise();
        try {
            cloud.seedOwner(cloud.seedUser("owner@example.com", "secret1", true, true), "MW1000001");
            // The owner allowed location on an earlier run; the phone is at 80 %
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The broadcast is sticky, so a battery receiver registered later still receives level
            // 80 of scale 100 when it registers.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

            // The last screen AppHost reports after launch must be the onboarding activity, or the
            // cast fails.
            OnboardingActivity onboarding = (OnboardingActivity) last(host.run(3000, 30000));
            TripsRig.signIn(onboarding.mSpUserManager::loginViaEmail, "owner@example.com", "secret1");
            RootActivity root = (RootActivity) last(host.follow(3000, 30000));
            root.mSpDeviceConnectionManager.requestLeConnect(wheel.getDevice());
            String available = root.getString(R.string.ota_update_available_notification);
            // The dialog title itself serves as the wait's label. The long limit leaves room for
            // the check and the download to finish.
            host.until(available, () -> available.equals(dialogTitle()), 60000);

            // the wheel's settings, then their update row
            ProfilePresenter.ChangeSettingsFragmentEvent open =
                    new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.OTA_UPDATE);
            // The event carries the wheel the root's manager knows by its BA serial; without it
            // the OTA screen would have no wheel to act on.
            open.wheel = root.mWheelManager.getWheelForBauerSerial("BA1000001");
            root.mBus.post(open);
            host.follow(500, 2000);
            // The update screen may sit inside another fragment, so the search goes through child
            // managers too.
            SettingsUpdateFragment screen = find(root.getSupportFragmentManager());
            screen.onOtaButton();
            // the BLE OTA starts 12 s after the wheel's firmware and sends a block every 50 ms
            String complete = root.getString(R.string.firmware_update_complete_title);
            // The limit is five times the earlier wait, to cover the timed BLE transfer noted
            // above.
            host.until(complete, () -> complete.equals(dialogTitle()), 300000);

            assertEquals("2.1.0", wheel.getFirmwareVersion());
            assertEquals("1.5.0+3", wheel.getBleVersion());
            assertEquals(100, ((ProgressBar) screen.getView().findViewById(R.id.ota_update_bar)).getProgress());
            // The cloud must hold the new firmware version for this serial and the maker name
            // given.
            assertEquals("2.1.0", cloud.firmwareVersion("MW1000001", "Bauer"));
        } finally {
            host.stop();
            wheel.powerOff();
            CloudServer.stop();
        }
    }

    /**
     * Activity of the final screen in the list; an empty list makes get(-1) throw.
     */
    private static Object last(List<AppHost.Screen> screens) {
        return screens.get(screens.size() - 1).activity;
    }

    /**
     * Null until any AlertDialog has been shown. Otherwise it is the latest dialog's title as a
     * String, so it can be compared with equals.
     */
    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /**
     * Depth-first search of a manager's fragments and then each one's child manager, returning the
     * first SettingsUpdateFragment found, or null. The list itself and its entries are
     * null-checked before use.
     */
    private static SettingsUpdateFragment find(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (fragment instanceof SettingsUpdateFragment) {
                return (SettingsUpdateFragment) fragment;
            }
            SettingsUpdateFragment found = fragment == null ? null : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
