/*
 * Shows the first login screen and drives Google sign-in from it. A Google button press shows the
 * presenter's spinner and opens an account picker, whose chosen name comes back through
 * onActivityResult. getGoogleSignInIntent then builds a GoogleApiClient for that account and
 * launches the sign-in activity. The sign-in result is checked, and its ID token is sent to
 * mSpUserManager.loginViaGoogle. The presenter passed to setPresenter must be set before any
 * button or result handler runs, since they call it for the spinner. nextGoogleApiRequest and
 * mRequestedAccount carry state across a client disconnect so onConnectionSuspended knows which
 * client to build next.
 */
package com.weltatia.mywheel.ui.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;

public class LoginLandingFragment extends LoginRootFragment
{
    /* Constants */

    protected static final int GOOGLE_SIGN_IN_REQUEST = 333;
    /**
     * Distinct request codes let onActivityResult tell the account-picker result (334) from the
     * sign-in result (333).
     */
    protected static final int GOOGLE_ACCOUNT_NAME_REQUEST = 334;
    protected static final int RC_SAVE = 335;

    /**
     * Account-type filter handed to AccountPicker, limiting the list to Google accounts.
     */
    protected static final String[] EMAIL_STRING_ARRAY = {"com.google"};

    /* Member properties */

    // Views
    @Bind (R.id.continue_with_email_container) protected View mLoginView;
    @Bind (R.id.facebook_login_button) protected LoginButton facebookLoginButton;
    @Bind (R.id.sign_in_with_google) protected SignInButton googleLoginButton;

    // Managers
    protected LoginPresenter mLoginPresenter;

    // Google
    protected GoogleApiClient mGoogleApiClient;
    protected Intent mGoogleSignInIntent;
    /**
     * Account name saved before the credentials client is disconnected, so onConnectionSuspended
     * can rebuild the sign-in client for the same account.
     */
    protected String mRequestedAccount;

    /* Construction */

    public static Fragment newInstance(LoginPresenter loginPresenter)
    {
        // A fragment made only through the no-arg constructor has a null mLoginPresenter, so
        // newInstance is the way to get a usable one.
        final LoginLandingFragment loginLandingFragment = new LoginLandingFragment();
        loginLandingFragment.setPresenter(loginPresenter);
        return loginLandingFragment;
    }

    public LoginLandingFragment()
    {
        mLayoutId = R.layout.fragment_login_landing;
    }

    public void setPresenter(final LoginPresenter presenter)
    {
        mLoginPresenter = presenter;
    }

    /* LoginLandingFragment lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Fills the inherited fields such as mSpUserManager and mContext from the activity's
        // Dagger component; the cast requires the host activity to be a CoreServiceActivity.
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // setUpLoginButtons dereferences googleLoginButton and facebookLoginButton, so it runs
        // only after the base onCreateView has produced the view.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        setUpLoginButtons();
        return view;
    }

    public void setUpLoginButtons()
    {
        // Passes size and color-scheme values to SignInButton.setStyle, and gives the Facebook
        // button the read permissions the onboarding flow also uses.
        googleLoginButton.setStyle(1, 0);
        facebookLoginButton.setReadPermissions(OnboardingActivity.FACEBOOK_PERMISSIONS_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked for this request; handleGoogleSignInResult treats a null or
        // unsuccessful result as a failure.
        if (requestCode == GOOGLE_SIGN_IN_REQUEST)
        {
            GoogleSignInResult result = getGoogleSignIn(data);

            handleGoogleSignInResult(result);
        }
        else if (requestCode == GOOGLE_ACCOUNT_NAME_REQUEST && resultCode == Activity.RESULT_OK)
        {
            // On OK the picker returns the chosen account under KEY_ACCOUNT_NAME, and that name
            // selects the account for sign-in.
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

            getGoogleSignInIntent(accountName);
        }
        else if (requestCode == GOOGLE_ACCOUNT_NAME_REQUEST)
        {
            // A cancelled or failed pick ends the flow, so the spinner shown by
            // onGoogleButtonPress is hidden here.
            mLoginPresenter.hideLoginSpinner();
        }
    }

    public GoogleSignInResult getGoogleSignIn(Intent data)
    {
        return Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    }

    /* Login */

    protected void promptPickAccount()
    {
        // Opens the account chooser limited to Google accounts with no account preselected; the
        // answer returns with GOOGLE_ACCOUNT_NAME_REQUEST.
        Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, EMAIL_STRING_ARRAY, false, null, null, null, null);
        googlePicker.putExtra("overrideTheme", 1);
        googlePicker.putExtra("overrideCustomTheme", 0);
        startActivityForResult(googlePicker, GOOGLE_ACCOUNT_NAME_REQUEST);
    }

    public void getGoogleSignInIntent(String accountName)
    {
        // if the credentials client is connected, a new google sign in client is needed for
        // that specific user, so the credentials client is disconnected first. The sign in client is built
        // right after the disconnect.
        if(mCredentialsClient != null && mCredentialsClient.isConnected())
        {
            mCredentialsClient.disconnect();
            // Recorded so onConnectionSuspended resumes the Google login for mRequestedAccount
            // rather than building the credentials client.
            nextGoogleApiRequest = NextGoogleApiRequest.GET_GOOGLE_LOGIN;
            mRequestedAccount = accountName;
            getGoogleSignInIntent(accountName);
        }
        else
        {
            // The options pin the account picked earlier and ask for the email and an ID token for
            // the web client id. That token is what handleGoogleSignInResult sends to the server.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .setAccountName(accountName)
                    .requestEmail()
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .build();

            // This fragment receives the client's connection callbacks, so onConnected and
            // onConnectionSuspended below fire for it. The sign-in activity is started at once,
            // without calling connect first.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), GOOGLE_SIGN_IN_REQUEST);
        }
    }

    protected void handleGoogleSignInResult(GoogleSignInResult result)
    {
        // If the user was able to authenticate with Google on this device, go to the server and verify the google token ID
        if (result != null && result.isSuccess() && result.getSignInAccount() != null && result.getSignInAccount().getIdToken() != null)
        {
            GoogleSignInAccount acct = result.getSignInAccount();
            // The ID token is the only thing sent to the server. On success this handler just
            // hides the spinner and disconnects the client; it does no navigation.
            mSpUserManager.loginViaGoogle(acct.getIdToken(), new IResultHandler<User>()
            {
                @Override
                public void handleResult(User user)
                {
                    mLoginPresenter.hideLoginSpinner();

                    // Disconnect the google api client
                    mGoogleApiClient.disconnect();
                }

                @Override
                public void handleException(Exception e)
                {
                    mLoginPresenter.hideLoginSpinner();
                    // A server rejection shows the same toast as a local sign-in failure.
                    UiUtils.toast(mHandler, R.string.google_error_account_server, mContext);
                }
            });

        }
        else
        {
            // This branch covers a null result, a failed sign-in, and a missing account or ID
            // token alike.
            mLoginPresenter.hideLoginSpinner();
            UiUtils.toast(mHandler, R.string.google_error_account_server,  mContext);
            SpLog.i(getClass().getSimpleName(), "Login with Google failed");
        }
    }

    /* GoogleApiClient connection events */

    @Override
    public void onConnected(Bundle bundle)
    {
        // Checked first, so while the credentials client is connected its retrieval takes priority
        // over any pending sign-in intent.
        if(mCredentialsClient != null && mCredentialsClient.isConnected())
        {
            startCredentialRetrieval();
        }
        // after disconnecting from the credentials client due to the requirement of a new Google Client targeted
        // at the user, continue building the new Google Client and dispatch intent of that user.
        else if(mGoogleSignInIntent != null && mGoogleApiClient.isConnected())
        {
            startActivityForResult(mGoogleSignInIntent, GOOGLE_SIGN_IN_REQUEST);
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        // nextGoogleApiRequest is set before a disconnect and decides which client gets built next.
        if(nextGoogleApiRequest == NextGoogleApiRequest.GET_GOOGLE_LOGIN)
        {
            // Rebuilds the sign-in client for the account saved before the disconnect.
            getGoogleSignInIntent(mRequestedAccount);
        }
        else if(nextGoogleApiRequest == NextGoogleApiRequest.GET_CREDENTIALS)
        {
            buildCredentialsClient();
        }
    }

    /* Button clicks */

    @OnClick (R.id.facebook_login_button)
    public void onFacebookButtonPress()
    {
        mLoginPresenter.showLoginSpinner();
    }

    @OnClick (R.id.sign_in_with_google)
    public void onGoogleButtonPress()
    {
        // Spinner first, then the picker. A cancelled pick, a failed sign-in and each server
        // answer hide it again.
        mLoginPresenter.showLoginSpinner();
        hideKeyboard();
        promptPickAccount();
    }

    @OnClick (R.id.continue_with_email)
    public void onLoginWithEmail()
    {
        // Email login starts by building the credentials client. What follows depends on
        // onConnected seeing that client connected and calling startCredentialRetrieval.
        buildCredentialsClient();
    }

    @OnClick (R.id.login_learn_more)
    public void onLoginLearnMoreButtonPress()
    {
        onLearnMoreButtonPress();
    }

    public void onLearnMoreButtonPress()
    {
        // The intent is started from mContext rather than from the host activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://wheelmaker.example/"));
        mContext.startActivity(intent);
    }

}
