/*
 * Shows a privacy-policy consent dialog whenever the bus delivers a consent request for a user,
 * and saves the user's accept or decline through the user manager. A request that arrives with no
 * activity set, or while the activity is not active, is parked in the pending fields and replayed
 * by the next setActivity call. The in-progress flag lets only one dialog sequence run at a time;
 * it is cleared after a successful accept save, after logout, or when showing is deferred.
 * Declining leads to a second "consent required" dialog, and a confirmed decline saves the
 * refusal, logs the user out and asks the login screen to show its landing page.
 */
package com.weltatia.mywheel.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.shared.PrivacyPolicy;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.login.LoginPresenter;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserConsentDialogHandler {

    protected Bus mBus;
    protected Activity mActivity;
    protected SpUserManager mSpUserManager;
    protected ProgressView mProgressView;

    /**
     * Set when a dialog sequence starts and cleared only by a successful accept, handleLogout or a
     * deferred show; while set, new requests are dropped.
     */
    protected boolean mConsentProcessInProgress = false;
    /**
     * Only one pending request is held, so a second request arriving before replay replaces the
     * first user.
     */
    protected boolean mPendingConsentRequest = false;
    protected User mPendingConsentRequestUser = null;

    @Inject
    public UserConsentDialogHandler(final SpUserManager spUserManager, final ProgressView progressView, final Bus bus) {
        mSpUserManager = spUserManager;
        mProgressView = progressView;
        mBus = bus;
        mBus.register(this);
    }

    /**
     * The pending flag is cleared before the replay so that, if the activity is still inactive,
     * showPrivacyPolicyDialog can set it again for the next call.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        if (mPendingConsentRequest && mPendingConsentRequestUser != null) {
            mPendingConsentRequest = false;
            processConsentRequest(mPendingConsentRequestUser);
        }
    }

    @Subscribe
    public void onUserConsentRequestEvent(SpUserManager.UserConsentRequestEvent userConsentRequestEvent) {

        if (mActivity == null) {
            mPendingConsentRequestUser = userConsentRequestEvent.getUser();
            mPendingConsentRequest = true;
        } else {
            processConsentRequest(userConsentRequestEvent.getUser());
        }
    }

    /**
     * A request that comes while a sequence is already running is ignored, not queued; any
     * progress indicator is hidden before the dialog appears.
     */
    protected void processConsentRequest(final User user) {

        if (!mConsentProcessInProgress) {
            mProgressView.hideProgress();

            mConsentProcessInProgress = true;

            showPrivacyPolicyDialogHandler(user);
        }
    }

    protected void showPrivacyPolicyDialogHandler(final User user) {

        // Posting to the main looper builds and shows the dialog on the main thread, whichever
        // thread delivered the event or the save-failure callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPrivacyPolicyDialog(user);
            }
        });
    }

    protected void showPrivacyPolicyDialog(final User user) {

        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity, R.style.sp_alert_dialog_theme)
                .setTitle(mActivity.getString(R.string.privacy_policy))
                .setMessage(mActivity.getString(R.string.privacy_policy_message))
                .setPositiveButton(mActivity.getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processAcceptConsent(user);
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.decline), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showConsentRequiredDialogHandler(user);
                    }
                })
                .setNeutralButton(mActivity.getString(R.string.read_more), null)
                .create();

        // Replace the neutral button's handler so opening the policy does not dismiss the dialog
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button neutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.wheel-maker.example/legal/privacy-policy"));
                        mActivity.startActivity(intent);
                    }
                });
            }
        });

        // Without cancelling, the back key and outside touches cannot close the dialog, so the
        // user must choose accept or decline.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // mActivity must be a CoreServiceActivity, or this cast throws. When the activity is not
        // active, nothing is shown and the request is held for the next setActivity.
        if (((CoreServiceActivity) mActivity).active) {
            alertDialog.show();
        } else {
            // Clearing the in-progress flag lets the replayed request pass the guard in
            // processConsentRequest.
            mConsentProcessInProgress = false;
            mPendingConsentRequestUser = user;
            mPendingConsentRequest = true;
        }
    }

    protected void showConsentRequiredDialogHandler(final User user) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showConsentRequiredDialog(user);
            }
        });
    }

    /**
     * A second chance after declining: accept takes the same path as the first dialog, while
     * decline commits the refusal and logs out.
     */
    protected void showConsentRequiredDialog(final User user) {

        AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.sp_alert_dialog_theme).create();

        dialog.setTitle(mActivity.getString(R.string.consent_required));
        dialog.setMessage(mActivity.getString(R.string.consent_required_message));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processAcceptConsent(user);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.decline), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                processDeclineConsent(user);
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (((CoreServiceActivity) mActivity).active) {
            dialog.show();
        }
    }

    /**
     * A fresh PrivacyPolicy marked accepted replaces the user's policy before saving; if the save
     * fails the policy dialog is shown again and the in-progress flag stays set, so other requests
     * remain blocked until the user succeeds.
     */
    protected void processAcceptConsent(final User user) {

        PrivacyPolicy privacyPolicy = new PrivacyPolicy();
        privacyPolicy.setAccepted(true);
        user.setPrivacyPolicy(privacyPolicy);

        mSpUserManager.saveUser(user, true, new IResultHandler<User>() {
            @Override
            public void handleResult(User result) {
                mConsentProcessInProgress = false;
                mProgressView.hideProgress();
            }
            @Override
            public void handleException(Exception e) {
                showPrivacyPolicyDialogHandler(user);
            }
        });
    }

    /**
     * The refusal is saved before logout; logout success and failure both end in handleLogout, so
     * the user always leaves for the login landing page once the save succeeds, while a failed
     * save shows the consent required dialog again.
     */
    protected void processDeclineConsent(final User user) {

        PrivacyPolicy privacyPolicy = new PrivacyPolicy();
        privacyPolicy.setAccepted(false);
        user.setPrivacyPolicy(privacyPolicy);

        mSpUserManager.saveUser(user, true, new IResultHandler<User>() {
            @Override
            public void handleResult(User result) {

                mProgressView.hideProgress();
                mSpUserManager.logOutCurrentUser(new IResultHandler<Boolean>() {
                    @Override
                    public void handleResult(Boolean userLoggedOut) {
                        handleLogout();
                    }
                    @Override
                    public void handleException(Exception e) {
                        handleLogout();
                    }
                });
            }
            @Override
            public void handleException(Exception e) {
                showConsentRequiredDialogHandler(user);
            }
        });
    }

    /**
     * Clearing the flag here lets the consent request for the next signed-in user show its dialog.
     */
    protected void handleLogout() {

        mConsentProcessInProgress = false;
        mBus.post(new LoginPresenter.LoginFragmentRequestChangeEvent(LoginPresenter.LoginRequestedFragment.LOGIN_LANDING));
    }
}
