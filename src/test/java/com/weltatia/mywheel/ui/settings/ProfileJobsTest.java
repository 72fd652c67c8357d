package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.models.shared.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The profile and settings jobs, each from the app's main screen with the rider signed in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class ProfileJobsTest {

    private ProfileRig rig;

    @Before public void setUp() throws Exception {
        rig = new ProfileRig();
    }

    @After public void tearDown() {
        rig.stop();
    }

    @Test
    public void landingShowsTheRiderAndItsRowsOpenTheirScreens() throws Exception {
        ProfileLandingFragment landing = (ProfileLandingFragment) rig.shown();
        User user = rig.service.mSpUserManager.getCurrentUser();
        assertEquals(user.getFullName(), ((TextView) landing.getView().findViewById(R.id.profile_user_name)).getText().toString());
        landing.getView().findViewById(R.id.profile_settings).performClick();
        rig.waitFor(() -> rig.shown() instanceof ProfileSettingsFragment);
    }
}
