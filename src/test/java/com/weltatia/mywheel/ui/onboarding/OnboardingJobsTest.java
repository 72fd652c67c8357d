package com.weltatia.mywheel.ui.onboarding;

import static com.weltatia.mywheel.AccountRun.currentUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.AccountRun;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.ui.login.LoginPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Where the launcher leads, the intro, the location permission screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class OnboardingJobsTest {

    /**
     * Replaced in setUp before every test and stopped in tearDown, so no test reuses another's
     * run.
     */
    private AccountRun mRun;

    @Before
    public void setUp() throws Exception {
        mRun = new AccountRun();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    @Test
    public void aSignedInUsersLinkGoesThroughThePermissionScreenToTheRootScreen() throws Exception {
        // This user is seeded with a different first flag from the other tests; the test later
        // waits for the link to make the current user verified.
        mRun.cloud.seedUser("job1@example.com", "secret1", false, true);
        OnboardingActivity onboarding = mRun.signInFromTheIntro("job1@example.com", "secret1");
        Uri link = mRun.verificationLink(onboarding, "job1@example.com");
        // Fine location is granted before the link opens. After the link, the test only waits for
        // RootActivity to reach the front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        mRun.open(link);
        mRun.front(RootActivity.class);
        // The link is handled after the screen is up. So the test waits, under the label given,
        // until the signed-in user reads as verified.
        mRun.until("the link acted on", () -> currentUser().isVerified());
    }

    @Test
    public void theIntroPagesThenSkipToLogin_shownOnlyUntilTheFirstSignIn() throws Exception {
        mRun.cloud.seedUser("job2@example.com", "secret2", true, true);
        OnboardingActivity onboarding = mRun.intro();
        final ViewPager pager = (ViewPager) onboarding.findViewById(R.id.ob_intro_pager);
        // Six intro pages, indexed 0 to 5. The skip button is expected to land on the last one,
        // index 5, which holds the login page.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.indicator_custom).getVisibility());
        // The first page's pictures slide in when the window gets focus, which a device gives once
        // the first page is drawn
        mRun.until("the first page", () -> onboarding.findViewById(R.id.image_box_1) != null);
        // Calling the focus callback by hand stands in for the device's focus event. The wait
        // before it makes sure image_box_1 exists for an animation to attach to.
        onboarding.onWindowFocusChanged(true);
        mRun.until("the first page's animation", () ->
                onboarding.findViewById(R.id.image_box_1).getAnimation() != null);

        mRun.tap(R.id.ob_intro_skip_button);
        // Both conditions are needed: the pager index alone can change before the login views are
        // inflated.
        mRun.until("the login page", () -> pager.getCurrentItem() == 5
                && onboarding.findViewById(R.id.continue_with_email) != null);

        // Location is not granted in this test, so a successful email sign-in is expected to bring
        // up the permission request screen.
        TripsRig.signIn(onboarding.mSpUserManager::loginViaEmail, "job2@example.com", "secret2");
        mRun.front(LocationPermissionsRequestActivity.class);
        // Sign-out is asked for with a null argument, and the test waits until no current user is
        // left.
        onboarding.mSpUserManager.logOutCurrentUser(null);
        mRun.until("signed out", () -> currentUser() == null);

        // Reopening the app with no link after a first sign-in should skip the intro. The login
        // presenter goes straight into onboarding_container, and the intro pager is never
        // inflated.
        mRun.open(null);
        final OnboardingActivity again = mRun.front(OnboardingActivity.class);
        mRun.until("the login page", () -> again.getSupportFragmentManager()
                .findFragmentById(R.id.onboarding_container) instanceof LoginPresenter);
        assertNull(again.findViewById(R.id.ob_intro_pager));
    }

    @Test
    public void thePermissionScreenAsksForFineLocation_andGoesOnWhenRefused() throws Exception {
        mRun.cloud.seedUser("job3@example.com", "secret3", true, true);
        mRun.signInFromTheIntro("job3@example.com", "secret3");
        LocationPermissionsRequestActivity screen = mRun.front(LocationPermissionsRequestActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.slide_up_permissions_layout).getVisibility());

        // The button is expected to ask for fine location only, under request code 75, as recorded
        // by Robolectric's shadow.
        mRun.tap(R.id.enable_permission_button);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals(75, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand with the same code and permission array. The screen must
        // still move on to RootActivity and finish itself.
        screen.onRequestPermissionsResult(75, asked, new int[] {PackageManager.PERMISSION_DENIED});
        mRun.front(RootActivity.class);
        assertTrue(screen.isFinishing());
    }
}
