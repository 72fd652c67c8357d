/*
 * Hosts the onboarding flow, choosing between the welcome pager and the login presenter, wiring
 * Facebook and Smart Lock sign-in, and forwarding incoming URIs. onCreate injects dependencies,
 * registers on the event bus and builds both fragments once. It then shows the welcome pager on a
 * first run, or login when the stored intro flag is set. mCurrentFragment tracks which of the two
 * is displayed, so repeated requests are ignored and window-focus changes replay the first page's
 * animation only on the welcome pager. Activity results go either to the Smart Lock handling or to
 * the Facebook callback manager registered at creation.
 */
package com.weltatia.mywheel.ui.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.credentials.Credential;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.UriHandler;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.login.LoginPresenter;
import com.weltatia.mywheel.ui.login.LoginRootFragment;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class OnboardingActivity extends CoreServiceActivity {
    public static final String PREF_KEY_FINISHED_INTRO = "PREF_KEY_FINISHED_INTRO";
    /**
     * Read permissions for Facebook login, as a fixed-size list from Arrays.asList.
     */
    public static final List<String> FACEBOOK_PERMISSIONS_LIST =
            Arrays.asList("public_profile", "email");
    static final String FACEBOOK_PUBLIC_PROFILE = "public_profile";
    /**
     * The Facebook success handler rejects any login whose recently granted permissions lack this
     * one.
     */
    static final String FACEBOOK_EMAIL_TAG = "email";

    @Inject
    public SpUserManager mSpUserManager;
    @Inject
    public ProgressView mProgressView;
    @Inject
    public SharedPrefUtils mSharedPrefUtils;
    @Inject
    public UriHandler mUriHandler;

    //==============================================================================================
    // Fields
    //==============================================================================================
    private View mRootView;
    /**
     * Created in setUpContinueWithFacebookButton and fed every activity result that is not a Smart
     * Lock result.
     */
    private CallbackManager mCallbackManager;
    /**
     * Holds a URI that arrived while mUriHandler was null; onCreate handles it and clears it.
     */
    private Uri mPendingUri = null;
    /**
     * Set by requestFragment and setCurrentFragment; onCreate always assigns one of the two values
     * before the window can gain focus.
     */
    RequestedOnboardingFragment mCurrentFragment = null;
    /**
     * Created once in onCreate and reused on every switch, so replacing fragments reattaches the
     * same instances.
     */
    OnboardingFragment mOnboardingFragment;
    LoginPresenter mLoginPresenter;

    //==============================================================================================
    // Fragment Transactions
    //===============================================================================================

    /**
     * Bus Events
     */
    @Subscribe
    public void onUserLogout(SpUserManager.UserLogoutEvent ev) {
        // A logout always returns to the login presenter, whichever fragment is shown.
        requestFragment(RequestedOnboardingFragment.LOGIN);
    }

    void requestFragment(RequestedOnboardingFragment frag) {
        // Requesting the fragment already shown does nothing, so repeated events don't restart the
        // transition; a null current value never matches.
        if (frag.equals(mCurrentFragment)) { return; }
        // Set up a new currentFragment
        mCurrentFragment = frag;

        switch (frag) {
            case LOGIN:
                changeFragment(mLoginPresenter);
                break;
            case WELCOME:
                changeFragment(mOnboardingFragment);
                break;
        }
    }

    public void setCurrentFragment(RequestedOnboardingFragment frag) {
        mCurrentFragment = frag;
    }

    /**
     * Replaces whatever occupies onboarding_container, fading in both directions.
     * commitAllowingStateLoss lets the commit happen after state is saved, such as from a bus
     * event while paused, and such a change is not kept if the activity is restored.
     */
    void changeFragment(Fragment newFrag) {
        final android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out);
        transaction.replace(R.id.onboarding_container, newFrag).commitAllowingStateLoss();
    }

    //==============================================================================================
    // Overrides
    //===============================================================================================

    @SuppressLint({"NewAPI", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before registering, because mBus is one of the injected fields.
        getSpDaggerComponent().inject(this);
        mBus.register(this);

        mLoginPresenter = new LoginPresenter();
        mOnboardingFragment = new OnboardingFragment();
        // The pager gets the same presenter the activity switches to, so its last page and the
        // LOGIN fragment share one instance.
        mOnboardingFragment.setLoginPresenter(mLoginPresenter);

        final android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        Intent mServiceIntent = new Intent(this, CoreService.class);
        // Starts CoreService; onServiceDisconnected below finishes this activity.
        startService(mServiceIntent);

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if(inflater != null) {
            mRootView = inflater.inflate(R.layout.activity_onboarding, null, false);
            setContentView(mRootView);
        }

        // The flag decides the first screen: false, the default on a first launch, shows the
        // welcome pager.
        if(finishedIntro()){
            requestFragment(RequestedOnboardingFragment.LOGIN);
        } else{
            requestFragment(RequestedOnboardingFragment.WELCOME);
        }

        // The Facebook callback only fires through onActivityResult, which comes after onCreate,
        // so registering here is early enough.
        setUpContinueWithFacebookButton();

        // Handles a URI saved by onResume while mUriHandler was null, then clears it so it is
        // handled once.
        if (mPendingUri != null) {
            mUriHandler.handleUri(mPendingUri, null);
            mPendingUri = null;
        }

        // request focus to the root view on start
        mRootView.setFocusableInTouchMode(true);
        // Gives the root view focus when the screen opens.
        mRootView.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so no bus event reaches the activity while it is destroyed.
        mBus.unregister(this);
        super.onDestroy();
    }

    void setUpContinueWithFacebookButton() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult response) {
                final com.facebook.AccessToken accessToken = response.getAccessToken();

                // Without the email permission, login stops here with a toast, before any spinner
                // is shown or any server call is made.
                if (!response.getRecentlyGrantedPermissions().contains(FACEBOOK_EMAIL_TAG)) {
                    UiUtils.toast(new Handler(getMainLooper()), R.string.facebook_email_permission_denied,
                            OnboardingActivity.this);
                    return;
                }

                // The spinner appears only once the server call is about to run; the server error,
                // cancel and error paths hide it.
                mLoginPresenter.showLoginSpinner();

                // The success handler does nothing with the returned user, so this method leaves
                // the spinner showing on success.
                mSpUserManager.loginViaFacebook(accessToken.getToken(), new IResultHandler<User>() {
                    @Override
                    public void handleResult(User result) {

                    }

                    @Override
                    public void handleException(Exception e) {
                        // A server-side failure hides the spinner and reports the account error.
                        mLoginPresenter.hideLoginSpinner();
                        UiUtils.toast(new Handler(getMainLooper()), R.string.facebook_error_acount_server,
                                OnboardingActivity.this);
                    }
                });
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook dialog hides the spinner with no message.
                mLoginPresenter.hideLoginSpinner();
            }

            @Override
            public void onError(FacebookException e) {
                mLoginPresenter.hideLoginSpinner();
                UiUtils.toast(new Handler(getMainLooper()), R.string.facebook_error,
                        OnboardingActivity.this);
            }
        });
    }

    public boolean finishedIntro(){
        // Reads the private preferences file SP_PREFS; a missing key reads as false, meaning the
        // intro is not finished.
        final SharedPreferences spPrefs = getSharedPreferences("SP_PREFS", MODE_PRIVATE);
        return spPrefs.getBoolean(PREF_KEY_FINISHED_INTRO, false);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so onResume, which runs afterwards, reads its URI data.
        setIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window regains focus on the welcome pager, page one's entrance animation
        // replays; the picker checks that page one's views are present.
        if(hasFocus && mCurrentFragment.equals(RequestedOnboardingFragment.WELCOME)) {
            ObAnimation.animateOnboardingPicker(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Only intents carrying a data URI are acted on.
        if (intent != null && intent.getData() != null) {
            // Intent received
            if (mUriHandler != null) {
                mUriHandler.handleUri(intent.getData(), null);
            } else {
                // The URI waits in mPendingUri until onCreate can pass it to a handler.
                mPendingUri = intent.getData();
            }

            // Discard the intent to avoid processing this Uri more than once
            setIntent(null);
        }
    }

    /**
     * Used for Smart Lock and Facebook.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returningIntent) {

        // READ_CREDENTIAL is the request code of the Smart Lock resolution. On RESULT_OK the Credential is
        // read from the extra under that key. Otherwise the login screen opens, in its
        // previous-account form when a previous user is stored.
        switch (requestCode) {
            // Handles the Smart Lock resolution result.
            case LoginRootFragment.READ_CREDENTIAL:
                if (resultCode== RESULT_OK) {
                    Credential credential = returningIntent.getParcelableExtra(
                            "com.google.android.gms.credentials.Credential");
                    onCredentialRetrieved(credential);
                } else {
                    if (mSharedPrefUtils.getPreviousUser() != null) {
                        mBus.post(new LoginPresenter.LoginFragmentRequestChangeEvent(LoginPresenter.LoginRequestedFragment.LOGIN_WITH_PREVIOUS_ACCOUNT));
                    } else {
                        mBus.post(new LoginPresenter.LoginFragmentRequestChangeEvent(LoginPresenter.LoginRequestedFragment.LOGIN));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, returningIntent);
                // Results that are not Smart Lock results also go to the Facebook callback
                // manager, which completes a login started through LoginManager.
                mCallbackManager.onActivityResult(requestCode, resultCode,
                        returningIntent
                );
                break;
        }
    }

    /**
     * Once a credential has been retrieved, we perform the login with it.
     */
    public void onCredentialRetrieved(Credential credential) {
        // Both id and password are needed; a credential lacking either only logs a message and
        // starts no login.
        if (credential.getId() != null && credential.getPassword() != null) {

            String email = credential.getId();
            String password = credential.getPassword();


            // Progress is shown before the call and hidden on both outcomes.
            mProgressView.showProgress(getString(R.string.logging_in));
            mSpUserManager.loginViaEmail(email, password, new IResultHandler<User>() {
                @Override
                public void handleResult(User result) {
                    mProgressView.hideProgress();
                }

                @Override
                public void handleException(Exception e) {
                    mProgressView.hideProgress();
                    // The toast uses the application context rather than the activity.
                    UiUtils.toast(new Handler(getMainLooper()), R.string.login_fail_incorrect,
                            getApplicationContext());
                }
            });
        } else {
            SpLog.i(this.getClass().getSimpleName(), "Login with SmartLock failed");
        }
    }

    @Override
    public void onServiceDisconnected() {
        // Losing the service ends onboarding.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The pager's view is null when the welcome pager was never built, for example when the
        // activity opened on login. In that case, or when the pager is on its last page and the
        // presenter is past its landing view, back goes to the presenter. Otherwise the pager
        // moves back one page, or finishes the activity on page zero.
        if (mOnboardingFragment.mView == null || (mOnboardingFragment.isDisplayingLoginPresenter() && !mLoginPresenter.isDisplayingLanding())) {
            mLoginPresenter.onBackPressed();
            return;
        }
        mOnboardingFragment.onBackPressed();
    }


    //==============================================================================================
    // Settings
    //==============================================================================================

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, so no menu selection is handled here.
        return false;
    }

    //==============================================================================================
    // Enumerations
    //==============================================================================================


    enum RequestedOnboardingFragment {
        /**
         * Shown first unless the intro flag is set.
         */
        WELCOME,
        /**
         * Shown on launch once the intro flag is set, and after any logout.
         */
        LOGIN
    }

}
