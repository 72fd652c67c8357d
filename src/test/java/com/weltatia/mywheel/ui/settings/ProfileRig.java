package com.weltatia.mywheel.ui.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.RootFragmentType;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import java.time.Duration;

/**
 * Test set-up for the profile and settings jobs: the trip jobs' rider (TripsRig: the cloud
 * stand-in up, the rider signed in through the app's own SpUserManager, the app opened from the
 * launcher to its main screen), switched to the profile tab, as the bottom navigation does.
 */
final class ProfileRig extends TripsRig {

    ProfileRig() throws Exception {
        this(true, true);
    }

    ProfileRig(boolean verified, boolean ownsWheel) throws Exception {
        super(verified, ownsWheel);
        ((RootActivity) root).changeMainFrag(RootFragmentType.SETTINGS);
        idle();
    }

    /** Switches the rider's wheel on with that firmware and lets the app connect and read it. */
    StandInWheel connectWheel(String firmware) throws Exception {
        StandInWheel wheel = StandInWheel.create("AA:BB:CC:00:00:14", WHEEL_SERIAL, "BA1000001");
        wheel.setVersions(firmware, "1.0.0", "1.0.0", "1.0.0");
        connectWheel(wheel);
        waitFor(() -> deviceInfo().getFirmwareVersionForSerial(WHEEL_SERIAL) != null);
        return wheel;
    }

    /** The app's wheel info collector, as the component injects it into the wheel screen. */
    DeviceInfoServiceCollector deviceInfo() {
        YourWheelSettingsFragment screen = new YourWheelSettingsFragment();
        ((SpApplication) app).getSpDaggerComponent().inject(screen);
        return screen.mDeviceInfoCollector;
    }

    /** Opens the rider's wheel from Your wheels and waits for its controls to be seeded. */
    YourWheelSettingsFragment openWheelScreen() throws Exception {
        open(ProfilePresenter.RequestedFragment.YOUR_WHEELS, ProfileWheelFragment.class).mWheelList.getChildAt(0).performClick();
        waitFor(() -> shown() instanceof YourWheelSettingsFragment && shown().isResumed());
        YourWheelSettingsFragment screen = (YourWheelSettingsFragment) shown();
        waitFor(() -> screen.mWheelNameEditText.isEnabled() && screen.mSettingsControlsAreInitialized);
        return screen;
    }

    /** The settings screen shown now. */
    Fragment shown() {
        return ((RootActivity) root).getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container);
    }

    /** Asks for a settings screen as the app's rows do, and returns it once shown. */
    <T extends Fragment> T open(ProfilePresenter.RequestedFragment screen, Class<T> type) throws Exception {
        service.mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(screen));
        waitFor(() -> type.isInstance(shown()) && shown().isResumed());
        return type.cast(shown());
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the app's calls still under way finish while the cloud still knows this rider. */
    @Override
    public void stop() {
        idle(2);
        super.stop();
    }
}
