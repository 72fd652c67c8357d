/*
 * Shows the profile landing screen: the user's name, a "rider since" line, and badges on the wheel
 * and partner-locator entries. Taps on the menu rows post a ChangeSettingsFragmentEvent on the bus
 * naming the screen to switch to. Dependencies are injected in onCreate, the layout is inflated in
 * onCreateView, and onResume reads BadgeManager to show badges. Bus events for firmware updates,
 * wheel disconnection and user changes then keep the badges and user details current. Logout asks
 * for confirmation and calls SpUserManager; on success it finishes the activity and opens
 * onboarding.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.login.LoginManager;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.ui.PopupHandler;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;

import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

public class ProfileLandingFragment extends ProfileRootFragment {

    @Bind(R.id.profile_wheel_badge)
    protected TextView mWheelBadge;

    @Bind(R.id.partner_locator_badge)
    protected TextView mPartnerLocatorBadge;

    @Bind(R.id.profile_avatar)
    protected ImageView mAvatar;

    @Bind(R.id.profile_user_name)
    protected TextView mUserName;

    @Bind(R.id.profile_rider_since)
    protected TextView mRiderSince;

    /**
     * Holds the single progress dialog on screen, or null; show replaces any existing one and hide
     * dismisses it and sets the field back to null.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Set in onCreateView and used by later callbacks as the context and UI-thread handle, so it
     * stays null until the view has first been created.
     */
    FragmentActivity mActivity;
    @Inject public BadgeManager mBadgeManager;
    @Inject public SharedPrefUtils mSharedPrefUtils;
    @Inject public SpUserManager mSpUserManager;

    @OnClick(R.id.profile_account)
    public void onAccount() {
        mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.YOU));

    }

    @OnClick(R.id.profile_wheel)
    public void onWheel() {
        mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.YOUR_WHEELS));
    }

    @OnClick(R.id.profile_settings)
    public void onSettings() {
        mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.SETTINGS));
    }

    @OnClick(R.id.profile_help)
    public void onHelp() {
        mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.HELP));
    }

    @OnClick(R.id.partner_locator_button)
    public void onPartnerLocatorButtonClick() {
        startActivityForResult(new Intent(mActivity, SpPartnerLocatorActivity.class), 0);
        // Only the view is hidden; BadgeManager is not updated, so onResume shows the badge again
        // whenever getPartnerLocatorBadgeStatus still returns true.
        mPartnerLocatorBadge.setVisibility(View.GONE);
    }

    @OnClick(R.id.profile_logout)
    public void onLogout() {
        promptForLogout();
    }

    @Subscribe
    public void firmwareUpdateRequestEvent(FirmwareUpdater.FirmwareUpdateRequestEvent event) {
        // The wheel badge is shown when a firmware update is requested and hidden when the update
        // completes or the wheel disconnects. onResume can show it again from BadgeManager.
        mWheelBadge.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void firmwareUpdateCompleteEvent(FirmwareUpdater.FirmwareUpdateCompleteEvent event) {
        mWheelBadge.setVisibility(View.GONE);
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        // Only DISCONNECTED is acted on; any other state leaves the badge as it is.
        switch (event.getState()) {
            case DISCONNECTED:
                mWheelBadge.setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent event) {
        // A new user and a changed user property both refresh the same name and rider-since views.
        updateUserInfo(event.getUser());
    }

    @Subscribe
    public void onUserUpdated(SpUserManager.UserPropertyChangedEvent event) {
        updateUserInfo(event.getUser());
    }

    @Subscribe
    public void onUserAvatarUpdate(SpUserManager.UserAvatarUpdateEvent event) {
        // Uses mActivity, which stays null until onCreateView has run.
        UiUtils.displayAvatar(mAvatar, event.getFilename(), mActivity);
    }

    /**
     * The Dagger component is read from the host, so the fragment only works inside a
     * CoreServiceActivity; any other host fails the cast. Injecting here, before onResume, is what
     * lets onResume use mBadgeManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity)getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Profile Landing", getContext());
        // The layout is stored in the inherited mRootView rather than returned directly; the
        // parent's onCreateView result is what becomes this fragment's view.
        mRootView = inflater.inflate(R.layout.fragment_profile_landing, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges are only ever made visible here, never hidden, so a badge that is already shown
        // stays until an event or a tap hides it.
        updateWheelBadge();
        if (mBadgeManager.getPartnerLocatorBadgeStatus()) {
            mPartnerLocatorBadge.setVisibility(View.VISIBLE);
        }
    }

    private void updateWheelBadge() {
        if (mBadgeManager.shouldShowWheelBadge()) {
            mWheelBadge.setVisibility(View.VISIBLE);
        }
    }


    protected void promptForLogout() {
        new AlertDialog.Builder(mActivity)
                .setTitle(getResources().getString(R.string.logout))
                .setMessage(getResources().getString(R.string.logout_question))
                .setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button starts logout before closing the dialog; the
                        // negative button only closes it.
                        doLogout();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    protected void doLogout() {
        // A detached fragment has no usable activity or resources, so the call does nothing.
        if (!isAdded()) {
            return;
        }
        // When called from the dialog click on the UI thread, runOnUiThread runs the block at
        // once, so the progress dialog is requested before logOutCurrentUser is called.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(getResources().getString(R.string.logging_out));
                mSpUserManager.logOutCurrentUser(new IResultHandler<Boolean>() {
                    @Override
                    public void handleResult(Boolean result) {
                        // The Boolean result is not read; any successful callback, whether true or
                        // false, continues with the local logout.
                        if (!isAdded()) {
                            return;
                        }
                        // Also ends the Facebook SDK login session.
                        LoginManager.getInstance().logOut();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Resets the stored max-speed confirmation flag to false, then
                                // hides the dialog, opens onboarding and finishes this activity so
                                // that Back does not return to the profile.
                                mSharedPrefUtils.save("MAX_SPEED_CONFIRMATION_KEY",
                                        false);
                                hideProgressDialog();
                                startActivity(new Intent(mActivity, OnboardingActivity.class));
                                mActivity.finish();
                            }
                        });
                    }

                    @Override
                    public void handleException(Exception e) {
                        if (!isAdded()) {
                            return;
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the user stays on this screen; the dialog is closed
                                // and a toast request is posted on the bus.
                                hideProgressDialog();
                                mBus.post(new PopupHandler.ToastEvent(getString(R.string.logout_failed)));
                            }
                        });
                    }
                });
            }
        });
    }


    protected void showProgressDialog(final String msg) {
        if (!isAdded()) {
            return;
        }
        // runOnUiThread runs the block immediately when already on the UI thread and posts it
        // otherwise, so the dialog appears either now or on a later pass of the main loop.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier dialog is dismissed first so that two never show at once.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            }
        });
    }

    protected void hideProgressDialog() {
        if (!isAdded()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    // Setting the field to null makes a second hide call do nothing.
                    mProgressDialog = null;
                }
            }
        });
    }

    protected void updateUserInfo(final User user) {
        // A null user or a detached fragment leaves the views unchanged.
        if (user != null && isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUserName.setText(user.getFullName());
                    if (user.createdAt != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(user.createdAt);
                        // Get the full name of the month in which the user was created.
                        String month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                        int year = cal.get(Calendar.YEAR);
                        // For example, a MONTH value of 2 with an English default locale gives
                        // "March", so the format argument is "March", a space, then the year. The
                        // month name follows the device's default locale, not the app's resources.
                        mRiderSince.setText(getString(R.string.profile_rider_since, month + " " + year));
                        mRiderSince.setVisibility(View.VISIBLE);
                    } else {
                        // With no creation time the line is hidden rather than left showing an
                        // earlier user's value.
                        mRiderSince.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

}
