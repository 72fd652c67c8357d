package com.weltatia.mywheel;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
            Activity last = screens.get(screens.size() - 1).activity;
            assertEquals(OnboardingActivity.class, last.getClass());
            assertTrue(((FragmentActivity) last).getSupportFragmentManager()
                    .findFragmentById(R.id.onboarding_container) instanceof OnboardingFragment);
        } finally {
            host.stop();
            CloudServer.stop();
        }
    }
}
