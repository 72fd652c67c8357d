/*
 * Sends an email-verification code to the server and reports the outcome to the user. verifyEmail
 * shows the progress view and sends the code. On success it posts an EmailVerifiedEvent and a
 * success popup on the bus. On failure it hides progress and opens a dialog that can ask the
 * server to resend the verification mail to the given address. The activity, API client, bus and
 * progress view are injected and shared by both paths.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.models.account.VerifyEmail;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.PopupHandler;

import javax.inject.Inject;

public class VerifyEmailHandler {

    private static final String LOG_TAG = VerifyEmailHandler.class.getSimpleName();

    public AndroidApiClient mAndroidApiClient;
    public Bus mBus;
    public Activity mActivity;
    public ProgressView mProgressView;

    @Inject
    public VerifyEmailHandler(
            Activity activity,
            AndroidApiClient androidApiClient,
            Bus bus,
            ProgressView progressView
    ) {
        mActivity = activity;
        mAndroidApiClient = androidApiClient;
        mBus = bus;
        mProgressView = progressView;
    }

    /**
     * The email is not sent with the verification request; it is kept only so the failure dialog
     * can ask for a resend to that address.
     */
    public void verifyEmail(final String code, final String email) {
        mProgressView.showProgress(mActivity.getString(R.string.verifying_email));
        mAndroidApiClient.verifyEmail(new VerifyEmail(code), new SpCallback<ServerResponse<Object>>(true) {
            @Override
            public void onActualSuccess(Response<ServerResponse<Object>> result) {
                // The verified event is posted before the popup is requested. Progress is hidden
                // last on success but first on failure.
                mBus.post(new EmailVerifiedEvent());
                mBus.post(new PopupHandler.PopupEvent(null, mActivity.getString(R.string.verify_email_success)));
                mProgressView.hideProgress();
            }

            @Override
            public void onActualFailure(Throwable e) {
                // Progress must also be hidden on this path, or the view shown at the start of
                // verifyEmail would stay up behind the dialog.
                mProgressView.hideProgress();
                showFailureDailog(email);
            }
        });
    }

    /**
     * Wraps the dialog work in runOnUiThread so the AlertDialog is built and shown on the UI
     * thread, whichever thread delivers the failure callback.
     */
    protected void showFailureDailog(final String email) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(mActivity.getString(R.string.verify_email_failed))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The yes button sends a resend request for the captured email.
                                // Both outcomes come back as toast events on the bus, and a failed
                                // resend is also logged with its Throwable.
                                mAndroidApiClient.resendVerificationEmail(email, new SpCallback<ServerResponse<Object>>(true) {
                                    @Override
                                    public void onActualSuccess(Response<ServerResponse<Object>> result) {
                                        mBus.post(new PopupHandler.ToastEvent(mActivity.getString(R.string.verification_sent)));
                                    }

                                    @Override
                                    public void onActualFailure(Throwable e) {
                                        SpLog.e(LOG_TAG, "unable to resend verification email", e);
                                        mBus.post(new PopupHandler.ToastEvent(mActivity.getString(R.string.sync_failed)));
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No need for an action
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Empty marker event. Subscribers react to its type alone, and it is posted only after a
     * successful verification.
     */
    public static class EmailVerifiedEvent {

    }
}
