/*
 * Drives four account journeys through the real app on Robolectric, with AccountRun supplying the
 * stub cloud, activity launching, taps, dialog lookup and polling. Each test seeds a user on the
 * stub server and reaches the screen it needs, either through the login pages or by opening a deep
 * link as the e-mail would. It presses dialog buttons directly, then checks both what is on screen
 * and the account state: the current user, saved preferences, or what the server still accepts. A
 * fresh AccountRun is made for each test and stopped afterwards.
 */
package com.weltatia.mywheel.service.cloud.data;

import static com.weltatia.mywheel.AccountRun.assertSignedIn;
import static com.weltatia.mywheel.AccountRun.currentUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.weltatia.mywheel.AccountRun;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.ui.login.LoginLandingFragment;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Password reset, e-mail verification, privacy consent, sign-out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class AccountJobsTest {

    private AccountRun mRun;

    @Before
    public void setUp() throws Exception {
        mRun = new AccountRun();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    /**
     * Fills a text field found inside the given dialog's own views.
     */
    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPassword_requestedFromTheLoginPage_resetThroughTheLink() throws Exception {
        mRun.cloud.seedUser("job9@example.com", "forgotten", true, true);
        OnboardingActivity onboarding = mRun.landing();
        mRun.tap(R.id.continue_with_email);
        // Cancelling the credentials picker that the login page starts leaves the user on the
        // plain e-mail form.
        mRun.answer(onboarding, mRun.outsideAction(CredentialsApi.ACTION_REQUEST), Activity.RESULT_CANCELED, null);
        mRun.type(R.id.email, "job9@example.com");
        mRun.tap(R.id.forgot_password);
        AlertDialog request = mRun.dialog(AlertDialog.class);
        // The reset request dialog comes pre-filled with the address typed on the login page.
        assertEquals("job9@example.com", ((EditText) request.findViewById(R.id.text_entry)).getText().toString());
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the stub mail until a message with a password-change link arrives.
        mRun.until("the reset e-mail", () -> mRun.cloud.lastLink("/password/change") != null);

        // Opening the mailed link as a deep link brings up the new-password prompt.
        mRun.open(Uri.parse(mRun.cloud.lastLink("/password/change")));
        AlertDialog prompt = newPasswordPrompt(request);
        // The prompt must appear on the existing onboarding activity.
        assertEquals(onboarding, AccountRun.activityOf(prompt));
        type(prompt, R.id.text_entry, "renewed9");
        type(prompt, R.id.text_entry2, "renewed8");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passwords that differ are refused, and asked for again
        prompt = newPasswordPrompt(prompt);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.passwords_do_not_match),
                ShadowToast.getTextOfLatestToast());
        type(prompt, R.id.text_entry, "renewed9");
        type(prompt, R.id.text_entry2, "renewed9");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful reset signs the user in and moves on to the location permission screen.
        mRun.front(LocationPermissionsRequestActivity.class);
        assertSignedIn("job9@example.com");
    }

    /**
     * Polls for the latest AlertDialog that differs from the given one, is showing, and has its
     * second entry field visible. That visible second field is what marks it as the new-password
     * prompt.
     */
    private AlertDialog newPasswordPrompt(final AlertDialog previous) throws Exception {
        final AlertDialog[] prompt = new AlertDialog[1];
        mRun.until("the new password prompt", () -> {
            prompt[0] = ShadowAlertDialog.getLatestAlertDialog();
            return prompt[0] != null && prompt[0] != previous && prompt[0].isShowing()
                    && prompt[0].findViewById(R.id.text_entry2).getVisibility() == android.view.View.VISIBLE;
        });
        return prompt[0];
    }

    @Test
    public void verificationLinkThatFails_offersToResend() throws Exception {
        mRun.cloud.seedUser("job10@example.com", "secret10", false, true);
        mRun.signInFromTheIntro("job10@example.com", "secret10");
        // With location already granted, opening the link is expected to land on RootActivity, as
        // asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The mail count before the resend, so a new message shows up as growth.
        int mails = mRun.cloud.mail().size();

        // A verification link with a stale token, which the test expects to fail.
        mRun.open(Uri.parse("https://account.vendor.example/email/verify?token=stale&email=job10%40example.com"));
        RootActivity root = mRun.front(RootActivity.class);
        android.support.v7.app.AlertDialog failed = mRun.dialog(android.support.v7.app.AlertDialog.class);
        assertEquals(root, AccountRun.activityOf(failed));
        // The failure dialog's positive button asks for a new verification e-mail.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mRun.until("a new verification e-mail", () -> mRun.cloud.mail().size() > mails);
        mRun.until("the e-mail sent message", () -> root.getString(R.string.verification_sent)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The new link carries the same URL-encoded address.
        assertTrue(mRun.cloud.lastLink("/email/verify").contains("job10%40example.com"));
        // Resending the e-mail does not verify the account.
        assertEquals(false, currentUser().isVerified());
    }

    @Test
    public void privacyConsent_declinedTwice_signsOut() throws Exception {
        // This is the only user in the class seeded with its last flag false, and signing in then
        // brings up the consent dialog.
        mRun.cloud.seedUser("job11@example.com", "secret11", true, false);
        OnboardingActivity onboarding = mRun.landing();
        // Signs in through the user manager directly; the outcome is ignored because the test
        // follows the dialogs instead.
        onboarding.mSpUserManager.loginViaEmail("job11@example.com", "secret11", new Ignore());
        android.support.v7.app.AlertDialog consent = mRun.dialog(android.support.v7.app.AlertDialog.class);
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final android.support.v7.app.AlertDialog[] required = new android.support.v7.app.AlertDialog[1];
        // Waits for a showing support AlertDialog other than the first consent dialog.
        mRun.until("the consent-required dialog", () -> {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            required[0] = latest instanceof android.support.v7.app.AlertDialog
                    ? (android.support.v7.app.AlertDialog) latest : null;
            return required[0] != null && required[0] != consent && required[0].isShowing();
        });
        // Declining a second time gives up on the sign-in.
        required[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mRun.until("back on the login landing page", () -> onboarding.getSupportFragmentManager()
                .findFragmentById(R.id.login_fragment_container) instanceof LoginLandingFragment);
        assertNull(currentUser());
    }

    @Test
    public void signOutFromTheProfile() throws Exception {
        mRun.cloud.seedUser("job12@example.com", "secret12", true, true);
        mRun.signInFromTheIntro("job12@example.com", "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mRun.open(null);
        RootActivity root = mRun.front(RootActivity.class);
        // Captured before signing out, so the server can be asked afterwards whether it still
        // accepts this token.
        String token = AccountRun.tokensOf(currentUser().getUserId()).access_token;

        mRun.tap(R.id.profile_logout);
        mRun.dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final OnboardingActivity onboarding = mRun.front(OnboardingActivity.class);
        mRun.until("the login landing page", () -> onboarding.findViewById(R.id.continue_with_email) != null);
        assertNull(currentUser());
        // The signed-out user is still remembered as the previous user.
        assertEquals("job12@example.com", AccountRun.prefs().getPreviousUser().getEmail());
        // A 401 shows the server no longer accepts the old access token after sign-out.
        assertEquals(401, AccountRun.status("https://account.vendor.example/api/v1/users/me", token));
    }

    /**
     * A result handler that drops both outcomes, for calls whose effects the test checks by other
     * means.
     */
    static class Ignore implements com.weltatia.mywheel.service.cloud.api_client.IResultHandler<
            com.weltatia.mywheel.service.cloud.models.shared.User> {
        @Override
        public void handleResult(com.weltatia.mywheel.service.cloud.models.shared.User result) {
        }

        @Override
        public void handleException(Exception e) {
        }
    }
}
