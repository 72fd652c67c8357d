package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.RootFragmentType;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test set-up for the profile and settings jobs: the cloud stand-in up, a rider signed in through
 * the app's own SpUserManager, the app opened from the launcher to its main screen and switched to
 * the profile tab, as the bottom navigation does.
 */
final class ProfileRig {

    static final String PASSWORD = "secret-123";
    static final String WHEEL_SERIAL = "MW1000001";

    final AppHost host;
    final Application app;
    final CloudServer cloud;
    final CoreService service;
    final String email = "rider-" + UUID.randomUUID() + "@example.com";
    final String userId;
    RootActivity root;
    StandInWheel wheel;

    ProfileRig() throws Exception {
        this(true, true);
    }

    ProfileRig(boolean verified, boolean ownsWheel) throws Exception {
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        cloud = CloudServer.start();
        userId = cloud.seedUser(email, PASSWORD, verified, true);
        if (ownsWheel) {
            cloud.seedOwner(userId, WHEEL_SERIAL);
        }
        // The app's singletons, as its component injects them into CoreService
        service = new CoreService();
        ((SpApplication) app).getSpDaggerComponent().inject(service);
        final AtomicReference<Object> done = new AtomicReference<>();
        service.mSpUserManager.loginViaEmail(email, PASSWORD, new IResultHandler<User>() {
            @Override public void handleResult(User user) { done.set(user); }
            @Override public void handleException(Exception e) { done.set(e); }
        });
        waitFor(() -> done.get() != null);
        assertTrue("sign-in failed: " + done.get(), done.get() instanceof User);
        waitFor(() -> service.mSpUserManager.getCurrentUser() != null);
        host.run(2000, 30000);
        // A cold start can be quiet for a while before the main screen opens
        host.until("the main screen", () -> host.frontActivity() instanceof RootActivity, 30000);
        root = (RootActivity) host.frontActivity();
        root.changeMainFrag(RootFragmentType.SETTINGS);
        idle();
    }

    /** Switches the rider's wheel on and lets the app connect to it as its auto-connect does. */
    StandInWheel connectWheel(String firmware) throws Exception {
        wheel = StandInWheel.create("AA:BB:CC:00:00:14", WHEEL_SERIAL, "BA1000001");
        wheel.setVersions(firmware, "1.0.0", "1.0.0", "1.0.0");
        wheel.advertise();
        service.mSpDeviceConnectionManager.autoConnectToDevice(wheel.getAddress());
        waitFor(() -> service.mSpDeviceConnectionManager.isAuthenticated()
                && deviceInfo().getFirmwareVersionForSerial(WHEEL_SERIAL) != null);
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
        return root.getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container);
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

    /** Lets the app run (main looper and its threads) until the condition holds, or fails. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    void stop() {
        // Lets the app's calls still under way finish while the cloud still knows this rider
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            idle();
        }
        host.stop();
        CloudServer.stop();
    }
}
