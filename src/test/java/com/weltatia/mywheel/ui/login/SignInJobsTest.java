/*
 * Walks a new user through each sign-in route on the login landing page using AccountRun.
 * AccountRun drives the activity, answers intents sent to outside components and holds a cloud
 * where users are seeded. Each test opens the landing page and takes one route: e-mail and
 * password, account creation, the previous account's page, a saved Smart Lock credential, Facebook
 * or Google. Each ends by waiting for LocationPermissionsRequestActivity to come to the front and
 * checking the signed-in user. Account creation and the Facebook and Google tests pass the privacy
 * consent dialog on the way. setUp and tearDown create and stop a fresh AccountRun for each test.
 */
package com.weltatia.mywheel.ui.login;

import static com.weltatia.mywheel.AccountRun.assertSignedIn;
import static com.weltatia.mywheel.AccountRun.currentUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.weltatia.mywheel.AccountRun;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.application.SpApplicationModule;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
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
import org.robolectric.shadows.ShadowToast;

/** A new user signs in from the login landing page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class SignInJobsTest {

    private AccountRun mRun;

    @Before
    public void setUp() throws Exception {
        mRun = new AccountRun();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    /** "Continue with e-mail" finds no saved credential (Smart Lock's picker is cancelled). */
    private void continueWithEmailWithoutSavedCredential(OnboardingActivity onboarding) throws Exception {
        // The e-mail button sends a Smart Lock request first; answering it RESULT_CANCELED with no
        // data lets the flow go on to the typed e-mail form.
        mRun.tap(R.id.continue_with_email);
        Intent smartLock = mRun.outsideAction(CredentialsApi.ACTION_REQUEST);
        mRun.answer(onboarding, smartLock, Activity.RESULT_CANCELED, null);
    }

    /** A new account is asked for its privacy consent first, and accepts. */
    private void acceptPrivacyPolicy() throws Exception {
        // Accepting means clicking the positive button of the shown AlertDialog.
        mRun.dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void emailSignIn_refusesAShortPassword_keepsTheTokensOfTheUser_savesTheCredential() throws Exception {
        // The returned id is compared below with the signed-in user and used to look up their
        // tokens.
        String userId = mRun.cloud.seedUser("job4@example.com", "secret4", true, true);
        final OnboardingActivity onboarding = mRun.landing();
        continueWithEmailWithoutSavedCredential(onboarding);

        mRun.type(R.id.email, "job4@example.com");
        mRun.type(R.id.password, "short");
        // With the five-character "short" the continue button stays disabled, so the test submits
        // through the keyboard's done action. That must show the too-short toast and leave nobody
        // signed in.
        assertFalse(onboarding.findViewById(R.id.continue_with_email_button).isEnabled());
        ((TextView) onboarding.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        mRun.until("the too-short message", () -> onboarding.getString(R.string.password_is_too_short)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(currentUser());

        // The seven-character "secret4" is accepted, and the continue button signs in.
        mRun.type(R.id.password, "secret4");
        mRun.tap(R.id.continue_with_email_button);
        mRun.front(LocationPermissionsRequestActivity.class);
        assertSignedIn("job4@example.com");
        assertEquals(userId, currentUser().getUserId());
        // The signed-in user's access token is stored under their user id.
        assertNotNull(AccountRun.tokensOf(userId).access_token);

        // Smart Lock is offered the credential that signed in
        Credential saved = mRun.outsideAction(CredentialsApi.ACTION_SAVE).getParcelableExtra(Credential.EXTRA_KEY);
        assertEquals("job4@example.com", saved.getId());
        assertEquals("secret4", saved.getPassword());
    }

    @Test
    public void createAccount_thenSignedIn() throws Exception {
        OnboardingActivity onboarding = mRun.landing();
        continueWithEmailWithoutSavedCredential(onboarding);
        // Waits for the button text to read create_my_account, which confirms the form is in
        // sign-up mode before typing.
        mRun.tap(R.id.login_sign_up);
        mRun.until("the sign-up page", () -> onboarding.getString(R.string.create_my_account).equals(
                ((TextView) onboarding.findViewById(R.id.continue_with_email_button)).getText().toString()));
        mRun.type(R.id.email, "job5@example.com");
        mRun.type(R.id.password, "secret5");
        mRun.tap(R.id.continue_with_email_button);

        // An account that did not exist before must accept the consent before it is signed in.
        acceptPrivacyPolicy();
        mRun.front(LocationPermissionsRequestActivity.class);
        assertSignedIn("job5@example.com");
    }

    @Test
    public void signInAgainAsThePreviousAccount() throws Exception {
        // Signed in on this phone before, then signed out
        mRun.cloud.seedUser("job6@example.com", "secret6", true, true);
        // A first sign-in from the intro, then a logout, makes this phone remember the account.
        OnboardingActivity first = mRun.signInFromTheIntro("job6@example.com", "secret6");
        first.mSpUserManager.logOutCurrentUser(null);
        mRun.until("signed out", () -> currentUser() == null);

        mRun.open(null);
        // Reopening the app brings OnboardingActivity back to the front.
        final OnboardingActivity onboarding = mRun.front(OnboardingActivity.class);
        continueWithEmailWithoutSavedCredential(onboarding);
        // Because the account is remembered, the page shows its e-mail and avatar and asks only
        // for the password, typed into password_text_input and submitted with login.
        mRun.until("the previous account's page", () -> onboarding.findViewById(R.id.user_email) != null);
        assertEquals("job6@example.com", ((TextView) onboarding.findViewById(R.id.user_email)).getText().toString());
        mRun.until("the avatar", () ->
                ((android.widget.ImageView) onboarding.findViewById(R.id.user_avatar)).getDrawable() != null);
        mRun.type(R.id.password_text_input, "secret6");
        mRun.tap(R.id.login);
        mRun.front(LocationPermissionsRequestActivity.class);
        assertSignedIn("job6@example.com");
    }

    @Test
    public void smartLock_aSavedCredentialSignsIn() throws Exception {
        // Seeded, so the saved credential below matches a real account.
        mRun.cloud.seedUser("job7@example.com", "secret7", true, true);
        OnboardingActivity onboarding = mRun.landing();
        mRun.tap(R.id.continue_with_email);
        Intent smartLock = mRun.outsideAction(CredentialsApi.ACTION_REQUEST);
        Credential saved = new Credential.Builder("job7@example.com").setPassword("secret7").build();
        // Answering the Smart Lock request RESULT_OK with a credential signs in without the form.
        mRun.answer(onboarding, smartLock, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, saved));
        mRun.front(LocationPermissionsRequestActivity.class);
        assertSignedIn("job7@example.com");
    }

    @Test
    public void facebook_refusedWithoutTheEmailPermission_thenSignsIn() throws Exception {
        final OnboardingActivity onboarding = mRun.landing();
        mRun.tap(R.id.facebook_login_button);
        // Facebook's sign-in is found as the intent aimed at com.facebook.FacebookActivity, then
        // answered with a token and its granted scopes.
        Intent facebook = mRun.outside(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals("com.facebook.FacebookActivity"));
        mRun.answer(onboarding, facebook, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "job8@facebook.example").putExtra("granted_scopes", "public_profile"));
        mRun.until("the e-mail permission message", () -> onboarding.getString(
                R.string.facebook_email_permission_denied).equals(ShadowToast.getTextOfLatestToast()));
        // With only public_profile granted, the app shows the e-mail permission message and nobody
        // is signed in.
        assertNull(currentUser());

        mRun.tap(R.id.facebook_login_button);
        facebook = mRun.outside(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals("com.facebook.FacebookActivity"));
        // Adding email to the granted scopes lets the same token through, and the signed-in e-mail
        // is the string passed as access_token.
        mRun.answer(onboarding, facebook, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "job8@facebook.example").putExtra("granted_scopes", "public_profile,email"));
        acceptPrivacyPolicy();
        mRun.front(LocationPermissionsRequestActivity.class);
        assertSignedIn("job8@facebook.example");
    }

    @Test
    public void google_accountPickerThenIdToken() throws Exception {
        OnboardingActivity onboarding = mRun.landing();
        mRun.tap(R.id.sign_in_with_google);
        // The account picker is found either by its allowableAccountTypes extra or by the
        // CHOOSE_ACCOUNT action.
        Intent picker = mRun.outside(i -> i.hasExtra("allowableAccountTypes") || "com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(i.getAction()));
        mRun.answer(onboarding, picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "job8@google.example"));
        Intent signIn = mRun.outsideAction(GoogleSignInApi.ACTION_SIGN_IN);
        // The chosen account name is passed on to the Google sign-in intent under "accountName".
        assertEquals("job8@google.example", signIn.getStringExtra("accountName"));
        // Answering with an id token completes the Google sign-in, which then asks for consent.
        mRun.answer(onboarding, signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "job8@google.example"));
        acceptPrivacyPolicy();
        mRun.front(LocationPermissionsRequestActivity.class);
        assertSignedIn("job8@google.example");
    }
}
