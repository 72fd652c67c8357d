/*
 * Listens on an Otto bus for wheel-registration prompts and verification-required notices, and
 * drives the dialogs that end in WheelManager.registerWheel. mCurrentUser holds the latest user
 * from the user-change events, and the dialog handlers read its id or email, so a user event must
 * arrive before any dialog button is pressed. On a registration prompt, a user id already in the
 * persisted confirmed-email map goes straight to registration. Any other id is sent to an address
 * dialog that saves the user through SpUserManager, records the id, then registers. The
 * verification dialog either re-syncs the user and registers only if the user is verified, or asks
 * the API client to resend the email, and it reports outcomes as toast events posted on the bus.
 * Every dialog is built against the activity that is current at that moment and shown from
 * runOnUiThread, because bus events may be delivered on other threads.
 */
package com.weltatia.mywheel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.settings.AddressChanger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope gives one subscriber per injector, so each bus event produces at most one dialog
 * from this class.
 */
@Singleton
public class PopupWheelRegistration {

    /**
     * Tag for the SpLog messages written by the sync and resend failure callbacks.
     */
    private static final String LOG_TAG = PopupWheelRegistration.class.getSimpleName();
    private SpApplication mSpApplication;
    public WheelManager mWheelManager;
    public SpUserManager mSpUserManager;
    public Bus mBus;
    public AndroidApiClient mAndroidApiClient;
    public ProgressView mProgressView;
    /**
     * Replaced by both user events and null until one arrives; dialog handlers read getUserId()
     * and email from it.
     */
    public User mCurrentUser;


    /**
     * Name that backs the persistence map below.
     */
    private static final String USER_DID_CONFIRM_EMAIL_FILENAME = "did_confirm_email";

    /**
     * User id to true, written only after a successful save in promptConfirmAddress; only key
     * presence is checked, so a listed user skips the address dialog on every later registration.
     */
    private final PersistenceMap<String, Boolean> mUserDidConfirmEmail;

    @Inject
    public PopupWheelRegistration(SpApplication spApplication, WheelManager wheelManager,
            SpUserManager spUserManager, Bus bus, AndroidApiClient androidApiClient,
            ProgressView progressView) {
        mSpApplication = spApplication;
        mWheelManager = wheelManager;
        mSpUserManager = spUserManager;
        mBus = bus;
        mAndroidApiClient = androidApiClient;
        mProgressView = progressView;

        // Registering in the constructor means the subscribe methods can fire as soon as the
        // injector builds this instance.
        mBus.register(this);

        // Built with whichever activity is current at construction time, keyed by the fixed name
        // above.
        mUserDidConfirmEmail = new PersistenceMap<>(USER_DID_CONFIRM_EMAIL_FILENAME,
                mSpApplication.getCurrentActivity());
    }

    /**
     * Both user events overwrite the stored user, so dialogs opened later use the newest id, email
     * and address.
     */
    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent event) {
        mCurrentUser = event.getUser();
    }

    @Subscribe
    public void onUserUpdate(SpUserManager.UserPropertyChangedEvent event) {
        mCurrentUser = event.getUser();
    }

    /**
     * Asks whether to register the wheel named by the event; only OK is offered, so dismissing the
     * dialog drops the request with nothing registered.
     */
    @Subscribe
    public void onRegistrationRequest(final WheelAuthManager.PromptRegistrationEvent event) {

        mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mSpApplication.getCurrentActivity())
                        .setTitle(mSpApplication.getCurrentActivity().getString(
                                        R.string.register_wheel_question))
                        .setPositiveButton(
                                mSpApplication.getCurrentActivity().getString(
                                        R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // A recorded id means this user already confirmed an
                                        // address, so the event's wheel id and address go directly
                                        // to WheelManager.
                                        if (mUserDidConfirmEmail.contains(mCurrentUser.getUserId())) {
                                            mWheelManager.registerWheel(event.wheelId,
                                                    event.wheelAddress);
                                            return;
                                        }
                                        // Otherwise the address dialog runs first, and
                                        // registration happens only after its save succeeds.
                                        promptConfirmAddress(event);
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * Shows the server-supplied reason with three choices: re-check verification, resend the
     * email, or cancel.
     */
    @Subscribe
    public void onVerificationRequired(final WheelManager.VerificationRequiredEvent event) {
        mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mSpApplication.getCurrentActivity())
                        .setTitle(R.string.title_activity_register_wheel)
                        .setMessage(event.reason)
                        .setPositiveButton(R.string.try_again,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Try again refreshes the current user; registration
                                        // depends on the refreshed result, not on the stored copy.
                                        mSpUserManager
                                                .syncUser(mCurrentUser, new IResultHandler<User>() {
                                                    @Override
                                                    public void handleResult(User result) {
                                                        // Registration goes ahead only once a fresh sync
                                                        // reports the user as verified. The bus hands the
                                                        // fresh user to WheelManager on the UI thread, so
                                                        // registration follows it there.
                                                        if (result.isVerified()) {
                                                            mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mWheelManager
                                                                            .registerWheel(event.wheelId, event.wheelAddress);
                                                                }
                                                            });
                                                        } else {
                                                            // Still unverified: re-entering this handler posts a
                                                            // fresh dialog on the UI thread, so the user can
                                                            // keep retrying or resending until verified or
                                                            // cancelled.
                                                            onVerificationRequired(event);
                                                        }
                                                    }

                                                    @Override
                                                    public void handleException(Exception e) {
                                                        // A failed sync ends the flow with a toast and no
                                                        // retry dialog; the user must trigger registration
                                                        // again.
                                                        SpLog.i(LOG_TAG, "sync user failed during wheel registration", e);
                                                        mBus.post(new PopupHandler.ToastEvent(
                                                                mSpApplication.getCurrentActivity()
                                                                        .getString(R.string.sync_failed)));
                                                    }
                                                });
                                    }
                                })
                        .setNeutralButton(R.string.resend_verification,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Resends to the stored user's email; the dialog is
                                        // already closed, so only the toast events report the
                                        // outcome.
                                        mAndroidApiClient.resendVerificationEmail(mCurrentUser.email,
                                                new SpCallback<ServerResponse<Object>>(true) {
                                                    @Override
                                                    public void onActualSuccess(Response<ServerResponse<Object>> response) {
                                                        mBus.post(new PopupHandler.ToastEvent(
                                                                mSpApplication.getCurrentActivity()
                                                                        .getString(R.string.verification_sent)));
                                                    }

                                                    @Override
                                                    public void onActualFailure(Throwable error) {
                                                        SpLog.i(LOG_TAG, "unable to resend verification email", error);
                                                        mBus.post(new PopupHandler.ToastEvent(
                                                                mSpApplication.getCurrentActivity()
                                                                        .getString(R.string.sync_failed)));
                                                    }
                                                });
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Cancel closes the dialog and leaves the wheel unregistered.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * Inflates the contact view and builds the AddressChanger before switching to the UI thread,
     * so the dialog's view and its validation share one AddressChanger tied to the current user.
     */
    private void promptConfirmAddress(final WheelAuthManager.PromptRegistrationEvent event) {
        final View contact = LayoutInflater.from(mSpApplication.getCurrentActivity()).inflate(R.layout.dialog_validate_address, null);

        final AddressChanger addressChanger = new AddressChanger(mSpApplication.getCurrentActivity(), contact, mCurrentUser, mBus);
        mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog diag = new AlertDialog.Builder(
                        mSpApplication.getCurrentActivity())
                        .setTitle(mSpApplication.getCurrentActivity()
                                .getString(R.string.confirm_contact))
                        .setView(contact)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .create();

                // The positive button is wired up here so the dialog stays open when the address is invalid
                diag.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // getButton is read inside onShow because the positive button exists only
                        // once the dialog has been shown.
                        Button ok = diag.getButton(AlertDialog.BUTTON_POSITIVE);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A null result counts as invalid input: nothing is saved and the
                                // dialog stays open for correction.
                                if (addressChanger.getUpdatedUser(true) != null) {
                                    mProgressView.showProgress(mSpApplication.getCurrentActivity()
                                                    .getString(R.string.updating_user_info));
                                    mSpUserManager.saveUser(addressChanger.getUpdatedUser(true),
                                            new IResultHandler<User>() {

                                                @Override
                                                public void handleResult(User result) {
                                                    mProgressView.hideProgress();
                                                    // The id is recorded only after the save succeeds,
                                                    // so a failed save leaves this user to confirm the
                                                    // address again next time.
                                                    mUserDidConfirmEmail.put(mCurrentUser.getUserId(), true);
                                                    mWheelManager.registerWheel(event.wheelId,
                                                            event.wheelAddress);
                                                }

                                                @Override
                                                public void handleException(Exception e) {
                                                    mProgressView.hideProgress();
                                                    // On failure the map is untouched and no
                                                    // registration is attempted; the toast helper is
                                                    // given a Handler on the activity's main looper.
                                                    UiUtils.toast(new Handler(mSpApplication.getCurrentActivity().getMainLooper()), R.string.update_user_info_failed, mSpApplication.getCurrentActivity());
                                                }
                                            });
                                    // Dismissed as soon as the save starts, not on its result, so
                                    // the progress view takes over while the save runs.
                                    diag.dismiss();
                                }
                            }
                        });
                    }
                });
                // Showing fires the OnShowListener above, which is the point where the OK button
                // gets its validating click handler.
                diag.show();
            }
        });
    }


}
