package com.weltatia.mywheel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.ui.SplashActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class AppStartTest {

    @Test
    public void newUserIsTakenFromTheLauncherToOnboarding() throws Exception {
        AppHost host = new AppHost();
        CloudServer.start();
        try {
            List<AppHost.Screen> screens = host.run(3000, 30000);
            // The last entry of the screens returned by run is the one the app settled on.
            Activity last = screens.get(screens.size() - 1).activity;
            assertEquals(OnboardingActivity.class, last.getClass());
            // Checks that the onboarding container holds an OnboardingFragment, not merely that
            // the activity opened.
            assertTrue(((FragmentActivity) last).getSupportFragmentManager()
                    .findFragmentById(R.id.onboarding_container) instanceof OnboardingFragment);
        } finally {
            // Runs even when an assertion fails, so the next test starts without a running host or
            // cloud server.
            host.stop();
            CloudServer.stop();
        }
    }

    @Test
    public void theIntrosEndlessAnimationRunsOnAndTheClockKeepsToRealTime() throws Exception {
        AppHost host = new AppHost();
        CloudServer.start();
        try {
            List<AppHost.Screen> screens = host.run(3000, 30000);
            // The second page's rotator turns for ever
            ((ViewPager) screens.get(screens.size() - 1).activity.findViewById(R.id.ob_intro_pager)).setCurrentItem(1);
            // Real time and SystemClock are read back to back, so their elapsed spans can be
            // compared.
            long real = System.currentTimeMillis();
            long clock = SystemClock.uptimeMillis();
            // Waits on wall time rather than SystemClock, giving up after 10 seconds.
            host.until("two seconds", () -> System.currentTimeMillis() - real >= 2000, 10000);
            // Elapsed uptime must match elapsed real time within 200 ms: 2010 real against 2150
            // uptime passes, 2010 against 2300 fails.
            assertEquals(System.currentTimeMillis() - real, SystemClock.uptimeMillis() - clock, 200);
        } finally {
            host.stop();
            CloudServer.stop();
        }
    }

    @Test
    public void appBelowTheMinimumVersionSendsTheUserToTheStoreAndGoesNoFurther() throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        // config.json asks for at least 2.0.0
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionName = "1.9.9";
        // The version name is set before the app starts, so its version check sees 1.9.9.
        CloudServer.start();
        try {
            List<AppHost.Screen> screens = host.run(3000, 30000);
            assertEquals(1, screens.size());
            assertEquals(SplashActivity.class, screens.get(0).activity.getClass());
            assertTrue(screens.get(0).activity.isFinishing());
            // Exactly one intent leaves the app.
            assertEquals(1, host.outsideIntents().size());
            Intent store = host.outsideIntents().get(0);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        } finally {
            host.stop();
            CloudServer.stop();
        }
    }
}
