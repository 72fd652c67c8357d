/*
 * Drives the wheel firmware-update screen, which shows one of three panels: intro, updating or
 * complete. On each resume, checkUpdateStatus picks the panel from FirmwareUpdater's state and
 * from mHasSeenNewUpdate. Bus events for write progress, completion and failure then move the
 * screen forward. A tap on the red button goes through onOtaButton to SettingsUpdatePresenter,
 * which receives this fragment through onTakeView and calls back into
 * setUpdateInProgressViewVisible and setGreyText as status events arrive. Most view changes are
 * posted with runOnUiThread on the activity captured in onCreate.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdateTimeCalculator;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.ui.PopupHandler;

import javax.inject.Inject;

public class SettingsUpdateFragment extends ProfileRootFragment {

    /**
     * Filled by the dagger component in onCreate, so it is null until then.
     */
    @Inject
    public SettingsUpdatePresenter mSettingsUpdatePresenter;

    @Inject
    public FirmwareUpdater mFirmwareUpdater;

    @Inject
    public SpDeviceConnectionManager mSpDeviceConnectionManager;

    @Inject
    public SpDeviceManagerProvider mSpDeviceManagerProvider;

    /*
    Intro container
     */
    @Bind(R.id.ota_intro_container)
    protected View mIntroContainer;
    @Bind(R.id.ota_update_version)
    protected TextView mVersionTextView;
    @Bind(R.id.ota_update_notes)
    protected TextView mNotesTextView;

    /*
    Updating container
     */

    @Bind(R.id.ota_updating_container)
    protected View mUpdatingContainer;

    /*
    Complete Container
     */
    @Bind(R.id.ota_complete_container)
    protected View mCompleteContainer;


    @Bind({R.id.ota_update_button})
    protected TextView mOtaUpdateButtonRed;

    @Bind(R.id.ota_update_bar)
    protected ProgressBar mProgressBar;

    @Bind(R.id.ota_update_percentage)
    protected TextView mUpdatePercentage;

    @Bind(R.id.ota_arrow)
    protected View mArrow;

    @Bind(R.id.ota_update_status_greyed_out)
    protected TextView mOtaUpdateButtonGrey;

    @Bind(R.id.ota_complete_title)
    protected TextView mCompleteTitle;

    @Bind(R.id.ota_complete_text)
    protected TextView mCompleteMsg;

    @Bind(R.id.ota_update_available)
    protected TextView mIntroUpdateAvailable;

    /**
     * Read from the arguments in onCreateView; its name goes into both complete-panel messages, so
     * those need onCreateView to have run.
     */
    protected Wheel mWheel;

    /**
     * Reset to false on every resume and set to true once an update is requested from the button.
     * While the updater still reports a pending firmware update, true makes checkUpdateStatus show
     * failure instead of the intro.
     */
    protected boolean mHasSeenNewUpdate = false;

    /**
     * Captured in onCreate; used as the thread target for every runOnUiThread call here, but only
     * onResume checks it for null.
     */
    protected android.app.Activity mActivity;

    private static final String WHEEL_KEY = "WHEEL_KEY";


    /**
     * The wheel is stored as a Serializable argument, so it survives recreation of the fragment
     * and onCreateView can cast it back.
     */
    public static SettingsUpdateFragment newInstance(Wheel wheel) {
        SettingsUpdateFragment fragment = new SettingsUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(WHEEL_KEY, wheel);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SettingsUpdateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection requires the host to be a CoreServiceActivity; any other activity fails with a
        // ClassCastException.
        mActivity = getActivity();
        ((CoreServiceActivity) mActivity).getSpDaggerComponent().inject(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Update Firmware", mActivity);
        // The layout is kept in mRootView before delegating, and the parent's onCreateView result
        // is what gets returned.
        mRootView = inflater.inflate(R.layout.fragment_settings_update, container, false);
        // cheating here- I know there's going to be a wheel in this bundle
        mWheel = (Wheel) getArguments().getSerializable(WHEEL_KEY);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * One constant per panel; setVisibleView keeps exactly one panel visible.
     */
    enum OTAView {
        INTRO, UPDATING, COMPLETE
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattached on each resume so the red button calls onOtaButton even after a panel change.
        setOTAButtonClickListener();
        if (mActivity != null) {
            // onResume runs on the UI thread, where runOnUiThread executes at once, so
            // checkUpdateStatus sees the mHasSeenNewUpdate value from before the reset below.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkUpdateStatus();
                }
            });
        }
        // Gives the presenter this fragment for its status callbacks; it must happen before any
        // status event reaches the presenter.
        mSettingsUpdatePresenter.onTakeView(this);
        mHasSeenNewUpdate = false;
        mFirmwareUpdater.checkApiFirmwareVersion();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the repeating arrow animation and clears its flag, so the next updating view can
        // start it again.
        stopArrowAnimation();
    }

    /*
    SQUARE EVENT BUS
     */
    @Subscribe
    public void onFirmwareWriteProgress(
            FirmwareUpdateTimeCalculator.FirmwareWriteProgressEvent event) {
        // Bar and label get the same value; for example, 42 sets the bar to 42 and formats 42 into
        // the percent string.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(event.getPercentComplete());
                mUpdatePercentage.setText(
                        getString(R.string.percent, event.getPercentComplete()));
            }
        });
    }

    /**
     * Completion switches to the success panel, which posts its own UI-thread work.
     */
    @Subscribe
    public void onFirmwareUpdateComplete(FirmwareUpdater.FirmwareUpdateCompleteEvent event) {
        setCompleteViewSuccess();
    }

    /**
     * Failure switches to the complete panel with the retry button.
     */
    @Subscribe
    public void onUpdateFailed(FirmwareUpdater.FirmwareUpdateFailedEvent event) {
        setCompleteViewFailure();
    }

    /**
     * The update only starts when the device is connected. mHasSeenNewUpdate becomes true whether
     * or not the presenter's battery check lets the update start.
     */
    public void onOtaButton() {
        if (mSpDeviceConnectionManager.isConnected()) {
            Toast.makeText(mContext,
                    getString(R.string.update_starting),
                    Toast.LENGTH_LONG).show();
            mSettingsUpdatePresenter.onFirmwareClick(
                    getContext(), mFirmwareUpdater);
            mHasSeenNewUpdate = true;
        } else {
            // The popup has no title, only the cannot-connect message.
            mBus.post(new PopupHandler.PopupEvent(
                    null,
                    getContext().getString(
                            R.string.firmware_update_cannot_connect)));
        }
    }

    /**
     * Also reachable through the debouncing click handler attached to the back view.
     */
    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }

    /*
    PROTECTED METHODS
     */

    protected void checkUpdateStatus() {
        // Returns with the screen unchanged while injection has not happened yet.
        if (mFirmwareUpdater == null) {
            return;
        }

        // The order of checks matters. For example, with a pending firmware update,
        // mHasSeenNewUpdate true and no BLE script update, the second branch fails and the failure
        // panel shows. A pending BLE script update always shows the intro, whatever the flag.
        if (mFirmwareUpdater.isUpdateInProgress()) {
            //  If mFirmwareUpdater.isUpdateInProgress()`
            //  a. Show UPDATING view
            //  b. Display the updating text
            setVisibleView(OTAView.UPDATING);
            mIntroUpdateAvailable.setText(R.string.ota_update_updating);
            // Repeats the UPDATING switch and also shows the grey status text and starts the
            // arrow.
            setUpdateInProgressViewVisible();

        } else if (
                (mFirmwareUpdater.hasPendingFirmwareUpdate() && !mHasSeenNewUpdate) ||
                        (mFirmwareUpdater.hasPendingBLEScriptUpdate())) {
            //  If (mFirmwareUpdater.hasPendingFirmwareUpdate() && !mHasSeenNewUpdate)` OR
            //  `mFirmwareUpdater.hasPendingBLEScriptUpdate()`
            //  a. Set versionName to `mFirmwareUpdater.getNewVersion()`
            //  b. Set notes to `mFirmwareUpdater.getNewNotes()`
            //  c. Show INTRO view in its Available state
            mVersionTextView.setText(mFirmwareUpdater.getNewVersion());
            mNotesTextView.setText(mFirmwareUpdater.getNewNotes());
            mIntroUpdateAvailable.setText(R.string.ota_update_intro);
            setVisibleView(OTAView.INTRO);
        } else if (mFirmwareUpdater.hasPendingFirmwareUpdate() && mHasSeenNewUpdate) {
            //  if `mFirmwareUpdater.hasPendingFirmwareUpdate() && mHasSeenNewUpdate`:
            //  a. Show COMPLETE view in failure state.
            setCompleteViewFailure();
        } else {
            //  Else :
            //  a. Show COMPLETE view with Success state
            setCompleteViewSuccess();
        }
    }

    /**
     * Exactly one of the red action button and the grey status text is visible after each call.
     */
    protected void setGreyTextVisible(boolean visible) {
        if (visible) {
            mOtaUpdateButtonRed.setVisibility(View.GONE);
            mOtaUpdateButtonGrey.setVisibility(View.VISIBLE);
        } else {
            mOtaUpdateButtonGrey.setVisibility(View.GONE);
            mOtaUpdateButtonRed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The arrow stops for INTRO and COMPLETE; UPDATING neither stops nor starts it, so
     * startUpdatingAnimation is what starts it.
     */
    protected void setVisibleView(OTAView view) {
        switch (view) {
            case INTRO:
                mIntroContainer.setVisibility(View.VISIBLE);
                mUpdatingContainer.setVisibility(View.GONE);
                mCompleteContainer.setVisibility(View.GONE);
                stopArrowAnimation();
                break;
            case UPDATING:
                mIntroContainer.setVisibility(View.GONE);
                mUpdatingContainer.setVisibility(View.VISIBLE);
                mCompleteContainer.setVisibility(View.GONE);
                break;
            case COMPLETE:
                mIntroContainer.setVisibility(View.GONE);
                mUpdatingContainer.setVisibility(View.GONE);
                mCompleteContainer.setVisibility(View.VISIBLE);
                stopArrowAnimation();
                break;
        }
    }

    /*
    PUBLIC METHODS
     */

    public void setUpdateInProgressViewVisible() {
        // The presenter calls this on every non-idle status event; mArrowIsAnimating keeps the
        // animation from restarting each time.
        setVisibleView(OTAView.UPDATING);
        setGreyTextVisible(true);
        startUpdatingAnimation(mActivity, mArrow);
    }

    /**
     * Only the text changes here; whether the grey view shows depends on setGreyTextVisible.
     */
    public void setGreyText(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOtaUpdateButtonGrey.setText(msg);
            }
        });
    }

    /**
     * Shows the success panel with the grey row visible but its text cleared, so the red button is
     * hidden even though its text and listener are refreshed.
     */
    public void setCompleteViewSuccess() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibleView(OTAView.COMPLETE);
                setGreyTextVisible(true);
                mCompleteTitle.setText(getString(R.string.firmware_update_complete_title));
                mCompleteMsg.setText(getString(R.string.firmware_update_complete_msg, mWheel.name));
                mOtaUpdateButtonRed.setText(getString(R.string.firmware_update_complete_title));
                setOTAButtonClickListener();
                mOtaUpdateButtonGrey.setText(null);
            }
        });
    }

    /**
     * Shows the failure panel with the red button visible and relabelled, so a tap goes back
     * through onOtaButton for another attempt.
     */
    public void setCompleteViewFailure() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibleView(OTAView.COMPLETE);
                setGreyTextVisible(false);
                mCompleteTitle.setText(getString(R.string.firmware_update_failed_title));
                mCompleteMsg.setText(getString(R.string.firmware_update_failed_msg, mWheel.name));
                mOtaUpdateButtonRed.setText(R.string.restart_firmware_update);
                setOTAButtonClickListener();
            }
        });
    }

    /**
     * Set when the arrow animation starts and cleared by stopArrowAnimation; while true, start
     * requests are ignored.
     */
    private boolean mArrowIsAnimating = false;

    /**
     * The animation repeats forever, restarting from its first frame each cycle, with a 200 ms
     * start offset.
     */
    public void startUpdatingAnimation(final Activity activity, final View arrow) {
        if (!mArrowIsAnimating) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mArrowIsAnimating = true;
                    Animation animation = AnimationUtils.loadAnimation(activity,
                            R.anim.grow_from_left);
                    animation.setRepeatMode(Animation.RESTART);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setStartOffset(200);
                    arrow.startAnimation(animation);
                }
            });
        }
    }

    /**
     * Each call replaces the previous listener on the button, so repeated calls never stack
     * handlers.
     */
    private void setOTAButtonClickListener() {
        mOtaUpdateButtonRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtaButton();
            }
        });
    }

    /**
     * Clearing the flag is what lets startUpdatingAnimation run again later.
     */
    void stopArrowAnimation() {
        mArrowIsAnimating = false;
        mArrow.clearAnimation();
    }
}
