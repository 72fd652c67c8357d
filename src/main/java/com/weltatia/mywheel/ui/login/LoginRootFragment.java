/*
 * Base fragment for the login screens: it injects its dependencies in onCreate, inflates the
 * layout a subclass puts in mLayoutId, binds views, and logs in by email through SpUserManager.
 * After a successful login, the username and password are offered to the Google Play Services
 * Credentials API for saving. That API only works through a connected client, so
 * requestSaveCredentials and buildCredentialsClient record the pending work in
 * nextGoogleApiRequest (and mCredential) and start connecting; onConnected then runs the queued
 * request. Screen changes and some toasts are posted as events on mBus, and a subscriber acts on
 * them.
 */
package com.weltatia.mywheel.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.PasswordResetHandler;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.PopupHandler;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;

import javax.inject.Inject;

public class LoginRootFragment extends RootFragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to resolutionForActivityWrapper when reading a credential needs user
     * resolution; onActivityResult in this class reacts only to 335.
     */
    public static final int READ_CREDENTIAL = 0x157;

    /**
     * Used by buildPasswordValidator to enable or disable the login button; onLoginButtonPress
     * shows a toast instead of logging in while the button is disabled.
     */
    public final static int PASSWORD_MIN_LENGTH = 6;

    /**
     * Created on the activity's main looper in onCreateView and handed to UiUtils.toast; it is
     * null before onCreateView runs.
     */
    protected Handler mHandler;

    @Inject
    public SpUserManager mSpUserManager;

    @Inject
    public PasswordResetHandler mPasswordResetManager;

    @Inject
    public SharedPrefUtils mSharedPrefUtils;

    @Inject
    public ProgressView mProgressView;


    protected View mRootView;

    /**
     * This field hides RootFragment's mContext: the injector writes RootFragment's field, while
     * onCreateView sets this one to the activity, and code in this class reads this one.
     */
    Context mContext;
    FragmentActivity mActivity;

    /**
     * Subclasses set this in their constructors; onCreateView inflates it, so it must be set
     * before the view is created.
     */
    protected int mLayoutId;


    /**
     * Credential waiting for the client to connect; onConnected saves it when the queued request
     * is SAVE_CREDENTIALS.
     */
    protected Credential mCredential;
    /**
     * This class only reads this client: if it is connected, buildCredentialsClient disconnects it
     * before connecting mCredentialsClient.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected CredentialRequest mCredentialRequest;
    protected GoogleApiClient mCredentialsClient;

    /**
     * Which request onConnected runs next. A null value, NONE or GET_GOOGLE_LOGIN makes
     * onConnected do nothing. The value is not cleared after it runs, so a later onConnected with
     * the same value runs that request again.
     */
    NextGoogleApiRequest nextGoogleApiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens right after super.onCreate, through the host's component; the cast
        // requires the host to be a CoreServiceActivity, otherwise it throws ClassCastException.
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields point at the host activity from here on, so login, the credential calls and
        // resolutionForActivityWrapper all rely on onCreateView having run.
        mContext = mActivity = getActivity();
        mHandler = new Handler(mActivity.getMainLooper());

        // The view is not attached here; the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(mLayoutId, container, false);
        return setUpSharedViewElements(rootView);
    }

    /**
     * Binds the annotated fields and click handlers of the runtime subclass against rootView, and
     * keeps the view in mRootView for subclasses that return it after calling super.onCreateView.
     */
    public View setUpSharedViewElements(View rootView) {
        mRootView = rootView;
        ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    /**
     * This fragment does not navigate itself; it posts a BACK request for the bus subscriber to
     * handle.
     */
    public void onBackPressed() {
        mBus.post(new LoginPresenter.LoginFragmentRequestChangeEvent(LoginPresenter.LoginRequestedFragment.BACK));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 335 is the request code requestSaveCredentials uses for save resolutions; the outcome is
        // only logged.
        if (requestCode == 335) {
            if (resultCode == Activity.RESULT_OK) {
                SpLog.i(getClass().getSimpleName(), "Credentials saved");
            } else {
                SpLog.i(getClass().getSimpleName(), "Save canceled by user");
            }
        }
    }

    protected void hideKeyboard() {
        UiUtils.hideKeyboard(mActivity);
    }

    /**
     * The enabled state stands in for validation: for example, with the password "abc" (3 < 6) the
     * validator leaves the button disabled, so a toast appears and login is not called.
     */
    protected void onLoginButtonPress(Button loginButton, String username, String password) {
        hideKeyboard();
        if (loginButton.isEnabled()) {
            login(username, password);
        } else
            UiUtils.toast(mHandler, R.string.password_is_too_short, mContext);
    }

    protected void onForgotPassword(String username) {
        mPasswordResetManager.promptPasswordReset(mContext, username);
    }

    /**
     * The returned watcher acts only in onTextChanged, so the button keeps its layout state until
     * the first edit; typing "secret" enables it, and deleting back to "secre" disables it again.
     */
    protected TextWatcher buildPasswordValidator(final Button loginButton) {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables the login button once the password has at least PASSWORD_MIN_LENGTH characters
                loginButton.setEnabled(charSequence.length() >= PASSWORD_MIN_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    /**
     * Shows progress, then waits for the asynchronous login result. On success the User returned
     * is not used and the credential is offered for saving; any exception gives the same
     * incorrect-login toast.
     */
    public void login(final String username, final String password) {
        mProgressView.showProgress(mContext.getString(R.string.logging_in));
        mSpUserManager.loginViaEmail(username, password, new IResultHandler<User>() {
            @Override
            public void handleResult(User response) {
                mProgressView.hideProgress();
                // May first have to connect the credentials client, in which case the save resumes
                // in onConnected.
                requestSaveCredentials(loginCredentialWrapper(username, password));
            }

            @Override
            public void handleException(Exception e) {
                mProgressView.hideProgress();
                UiUtils.toast(mHandler, R.string.login_fail_incorrect, mContext);
            }
        });
    }

    /**
     * The username becomes the credential's id and the password is attached to it.
     */
    protected Credential loginCredentialWrapper(String username, String password) {
        return new Credential.Builder(username)
            .setPassword(password)
            .build();
    }

    /**
     * Builds a new credentials client. A connected mGoogleApiClient is disconnected first, with a
     * credential fetch queued for when the new client connects.
     */
    public void buildCredentialsClient() {

        // A new credentials client is built only when mGoogleApiClient is absent or not connected;
        // otherwise that client is disconnected, GET_CREDENTIALS is queued and the method calls
        // itself again.
        if(mGoogleApiClient == null || mGoogleApiClient.isConnected() == false) {
            // Each call replaces the mCredentialsClient reference with a new client, and the
            // builder registers only this fragment's ConnectionCallbacks.
            mCredentialsClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
            mCredentialsClient.connect();
        } else {
            mGoogleApiClient.disconnect();
            nextGoogleApiRequest = NextGoogleApiRequest.GET_CREDENTIALS;
            buildCredentialsClient();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connection callbacks are ignored unless mCredentialsClient exists and passes its isConnected()
        // check.
        if(mCredentialsClient == null || mCredentialsClient.isConnected() == false) return;

        // Dispatches on the queued request, so callers must set nextGoogleApiRequest before the
        // client connects.
        if(nextGoogleApiRequest == NextGoogleApiRequest.GET_CREDENTIALS) {
            startCredentialRetrieval();
        } else if(nextGoogleApiRequest == NextGoogleApiRequest.SAVE_CREDENTIALS) {
            if(mCredential != null) {
                requestSaveCredentials(mCredential);
            } else {
                // A save was queued but no credential was stored, so only a failure toast is
                // posted.
                mBus.post(new PopupHandler.ToastEvent(mContext.getString(R.string.credential_save_failed)));
            }
        }
    }

    /**
     * Suspension is ignored; the queued request waits for the next onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Failure is ignored, so a client that never connects leaves the queued request pending.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    protected void startCredentialRetrieval() {
        // Asks for saved password credentials and for Google accounts.
        mCredentialRequest = new CredentialRequest.Builder()
            .setPasswordLoginSupported(true)
            .setAccountTypes(new String[]{"https://accounts.google.com"})
            .build();

        Auth.CredentialsApi.request(mCredentialsClient, mCredentialRequest).setResultCallback(new ResultCallback<CredentialRequestResult>() {
            @Override
            public void onResult(CredentialRequestResult result) {
                // On success the host must be an OnboardingActivity, because the credential is
                // handed to it through a cast; any other status goes to resolveResult.
                if (result.getStatus().isSuccess()) {
                    ((OnboardingActivity) mActivity).onCredentialRetrieved(result.getCredential());
                } else {
                    resolveResult(result.getStatus());

                }
            }
        });
    }

    /**
     * A status that needs resolution starts the user-facing resolution under READ_CREDENTIAL;
     * otherwise the login screen is chosen by whether SharedPrefUtils still holds a previous user.
     */
    protected void resolveResult(Status status) {
            // 6: resolution required
            if (status.getStatusCode() == 6) {
                resolutionForActivityWrapper(status, READ_CREDENTIAL);

            } else if (mSharedPrefUtils.getPreviousUser() != null) {
                mBus.post(new LoginPresenter.LoginFragmentRequestChangeEvent(LoginPresenter.LoginRequestedFragment.LOGIN_WITH_PREVIOUS_ACCOUNT));
            } else {
                mBus.post(new LoginPresenter.LoginFragmentRequestChangeEvent(LoginPresenter.LoginRequestedFragment.LOGIN));
            }
    }

    /**
     * Works in two phases. If the client is not connected, it starts the connection and queues
     * this credential. SAVE_CREDENTIALS is assigned after buildCredentialsClient so that it
     * replaces the GET_CREDENTIALS that buildCredentialsClient's else branch may write.
     */
    public void requestSaveCredentials(Credential credential) {
        if(mCredentialsClient == null || mCredentialsClient.isConnected() == false) {
            buildCredentialsClient();
            mCredential = credential;
            nextGoogleApiRequest = NextGoogleApiRequest.SAVE_CREDENTIALS;
            return;
        }

        // Saving runs only on a connected client; the result arrives asynchronously in this
        // callback.
        Auth.CredentialsApi.save(mCredentialsClient, credential).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                Status status = result.getStatus();

                if (status.isSuccess()) {
                    mBus.post(new PopupHandler.ToastEvent("Credentials saved"));

                } else {
                    // When status.hasResolution() holds, the resolution uses request code 335, whose result is
                    // logged in onActivityResult.
                    if (status.hasResolution()) {
                        resolutionForActivityWrapper(status, 335);
                    } else {
                        // A failed save with no resolution is only logged; nothing is shown to the
                        // user.
                        SpLog.i(LoginRootFragment.class.getSimpleName(), "User selected not to use Smart Lock");
                    }
                }
            }
        });
    }

    /**
     * mContext must be the activity set in onCreateView. The resolution result goes to that
     * activity's onActivityResult, so this fragment sees it only if the activity passes it on.
     */
    public void resolutionForActivityWrapper(Status status, int request) {
        try {
            status.startResolutionForResult((Activity) mContext, request);
        } catch (IntentSender.SendIntentException e) {
            SpLog.i(LoginRootFragment.class.getSimpleName(), "Could not resolve activity request");
        }
    }

    /**
     * Values for nextGoogleApiRequest; onConnected has branches only for GET_CREDENTIALS and
     * SAVE_CREDENTIALS.
     */
    enum NextGoogleApiRequest {
        GET_CREDENTIALS,
        GET_GOOGLE_LOGIN,
        SAVE_CREDENTIALS,
        NONE
    }
}
