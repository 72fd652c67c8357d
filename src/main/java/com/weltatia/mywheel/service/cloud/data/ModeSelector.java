/*
 * Keeps the wheel's riding mode in step with the mode chosen for the signed-in user. It writes the
 * mode over Bluetooth, then reads it back to check that the write took. Bus events for user,
 * access level, connection state, brake settings and read-back results drive it. requestModeChange
 * saves the choice per user, then either runs it at once or parks it in mPendingMode while
 * mCanChangeMode is false. executeModeChangeRequest writes the bytes and schedules a delayed read
 * and a timeout, and the read callback, onModeRead or the timeout later releases the lock or
 * starts the parked mode.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;
import android.os.Handler;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.ui.settings.SettingsElectronicBrakingFragment;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.ByteUtils;
import com.weltatia.mywheel.service.bluetooth.ILeRequestResultHandler;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModeSelector {
    private static final String LOG_TAG = ModeSelector.class.getSimpleName();

    public Context mContext;
    public SpDeviceConnectionManager mSpDeviceConnectionManager;
    public SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    public Bus mBus;
    public SharedPrefUtils mSharedPrefUtils;
    /**
     * Mode most recently sent to the wheel; mExpectedMode holds its bytes with brake gains
     * applied.
     */
    LocalMode mCurrentMode;
    /**
     * Mode that was current before the last executed change; a failed read-back asks to go back to
     * it.
     */
    LocalMode mLastMode;
    /**
     * One change at a time: false while a change runs, true again after a failed read, a mismatch,
     * a match with nothing parked, a read timeout or a disconnect.
     */
    boolean mCanChangeMode = true;
    /**
     * Exact bytes last written to the riding-mode characteristic, after CRC and byte-order flip;
     * read-backs are compared against it.
     */
    private byte[] mExpectedMode;
    /**
     * Set by the read callback so the timeout can tell whether the read ever returned.
     */
    private boolean mModeReadResultHandled = false;

    /**
     * Latest mode asked for while a change was running; a newer request overwrites it, so only the
     * last one is kept.
     */
    LocalMode mPendingMode = null;

    protected User mCurrentUser;

    /**
     * Built with no looper argument, so the delayed read and timeout run on the looper of the
     * thread that creates the selector.
     */
    Handler mHandler = new Handler();
    private static final int MODE_CHANGE_THROTTLE_TIME = 500; // milliseconds
    /**
     * Timed from the same moment as the 500 ms read, so the read itself gets about 2000 ms before
     * it is given up.
     */
    private static final int MODE_READ_DELAY_TIME = 2500;
    /**
     * Until an access-level event arrives, getLastUsedMode returns null and requestModeChange does
     * nothing.
     */
    WheelAccessLevel mAccessLevel = WheelAccessLevel.UNAUTHORIZED;

    @Inject
    public ModeSelector(Context context, SpDeviceConnectionManager connectionManager,
            SpDeviceCommunicationManager communicationManager, Bus bus, SharedPrefUtils sharedPrefUtils) {
        mContext = context;
        mSpDeviceConnectionManager = connectionManager;
        mSpDeviceCommunicationManager = communicationManager;
        mBus = bus;
        mSharedPrefUtils = sharedPrefUtils;
        mBus.register(this);
    }


    @Subscribe
    public void onUserChange(SpUserManager.NewUserEvent e) {
        mCurrentUser = e.getUser();
        // Restores the new user's saved mode; the call does nothing when the result is null, as
        // while access is still unauthorized.
        requestModeChange(getLastUsedMode());
    }

    /** Settings may change while the ride screen is closed, so the selector applies them itself. */
    @Subscribe
    public void onEBrakingSettingsUpdateEvent(SettingsElectronicBrakingFragment.EBrakingSettingsUpdateEvent event) {
        updateModeWithEBrakingSettings();
    }

    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent e) {
        mAccessLevel = e.getAccessLevel();
        // Same re-apply as on a user change, so a wheel that becomes authorized gets the user's
        // saved mode.
        requestModeChange(getLastUsedMode());
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent e) {
        switch (e.getState()) {
            case DISCONNECTED:
                // Drops the parked mode and cancels any read or timeout not yet run, so the next
                // connection starts unlocked with nothing stale.
                mCanChangeMode = true;
                mPendingMode = null;
                mHandler.removeCallbacks(mReadMode);
                mHandler.removeCallbacks(mModeReadTimeout);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onModeRead(WheelDataServiceCollector.RidingModeFromWheelEvent e) {
        SpLog.i(LOG_TAG, "Mode read completed, found mode: " + Arrays.toString(e.getRidingData()));

        String lastModeName;
        // Only a mismatch with a known previous mode counts as a failure; with mLastMode null, a
        // mismatch falls through to the success branch.
        if (!isRidingDataEqualToExpectedMode(e.getRidingData()) && mLastMode != null) {
            mBus.post(new ModeChangeRequestEvent(mLastMode));
            if (mCurrentMode != null) {
                // The name logged and tagged is that of the mode that failed to apply, still held
                // in mCurrentMode.
                lastModeName = mCurrentMode.getName();
            } else {
                lastModeName = null;
            }
            SpLog.i(LOG_TAG, "Mode change failed for " + lastModeName);
            SegmentUtils.tagModeChangeFailedEvent(lastModeName, mContext);
            mPendingMode = null;
            // allow a change after an error
            mCanChangeMode = true;
        } else {
            if(mPendingMode!=null) {
                SpLog.i(LOG_TAG,"Pending mode is not null, succesfully changed mode to " + mPendingMode.getName());
                // The lock stays held: the parked mode is written straight away and gets its own
                // read-back and timeout.
                executeModeChangeRequest(mPendingMode);
                mPendingMode = null;
            } else {
                mCanChangeMode = true;
            }
        }
    }

    /**
     * Compares every byte but the last of the read value with mExpectedMode; a 4-byte read checks
     * indices 0 to 2, and a read of zero or one byte counts as a match.
     */
    boolean isRidingDataEqualToExpectedMode(byte[] readMode) {
        // Ignore the last byte.
        for (int i = 0; i < readMode.length - 1; i++) {
            if (readMode[i] != mExpectedMode[i]) {
                return false;
            }
        }
        return true;
    }

    private Runnable mReadMode = new Runnable() {
        @Override
        public void run() {
            mModeReadResultHandled = false;
            SpLog.i(LOG_TAG, "mode read requested");
            // A successful read is expected to arrive as a RidingModeFromWheelEvent, handled by
            // onModeRead.
            mSpDeviceCommunicationManager.requestRead(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE,
                    SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_RIDING_MODE, new ILeRequestResultHandler() {
                        @Override
                        public void handleResult(boolean result) {
                            SpLog.i(LOG_TAG, "Mode read request result handled");
                            mModeReadResultHandled = true;
                            if (!result) {
                                // No riding-mode event follows a failed read, so release the lock here.
                                mPendingMode = null;
                                mCanChangeMode = true;
                            }
                        }
                    });
        }
    };

    private Runnable mModeReadTimeout = new Runnable() {
        @Override
        public void run() {
            // Acts only when the read never returned; a read that returned is left to onModeRead.
            if(mModeReadResultHandled){
                SpLog.i(LOG_TAG,"Mode was handled succesfully");
            } else {
                SpLog.i(LOG_TAG,"Mode was not handled, clearing last request and continuing");
                // Finishes the stuck request so the communication queue moves on, then releases
                // the lock; mPendingMode is not touched here.
                mSpDeviceCommunicationManager.currentLeRequestCompleteAndProcessNext();
                mCanChangeMode=true;
            }
        }
    };

    public LocalMode getLastUsedMode() {
        if (mCurrentUser != null && mAccessLevel != WheelAccessLevel.UNAUTHORIZED) {
            return LocalMode.getModeFromName(mSharedPrefUtils.getModeForUserId(mCurrentUser.getUserId()));
        }
        return null;
    }

    void requestModeChange(LocalMode pendingMode) {
        // Requests are dropped without a user, without access, while disconnected or for a null
        // mode.
        if (mCurrentUser != null && mAccessLevel != WheelAccessLevel.UNAUTHORIZED &&
                mSpDeviceConnectionManager.isConnected() && pendingMode != null) {
            SpLog.i(LOG_TAG, "Requesting mode change to " + pendingMode.getName() +
                    "\n   with data: " + Arrays.toString(pendingMode.getData()));
            // Store this mode for the current user so we can get back to it later.
            mSharedPrefUtils.saveModeForUser(mCurrentUser.getUserId(), pendingMode.getName());

            // check to see if we can change mode
            if (mCanChangeMode) {
                // if so, change mode
                SpLog.i(LOG_TAG, "Can change mode, executing request");
                mCanChangeMode = false;
                executeModeChangeRequest(pendingMode);
            } else {
                //else, make this mode pending
                SpLog.i(LOG_TAG, "Cannot change mode");
                mPendingMode = pendingMode;
            }
        }
    }

    void executeModeChangeRequest(LocalMode requestedMode) {
        if (requestedMode == null) {
            SpLog.i(LOG_TAG, "Error: unexpected null mode");
        } else {
            SpLog.i(LOG_TAG, "Requesting mode: " + requestedMode.getName());
            // schedule a read-back of the mode and a timeout in case the read is never handled
            mHandler.postDelayed(mReadMode, MODE_CHANGE_THROTTLE_TIME);
            mHandler.postDelayed(mModeReadTimeout, MODE_READ_DELAY_TIME);
            // Shifting current to last is what lets a failed read-back revert to the mode before
            // this one.
            mLastMode = mCurrentMode;
            mCurrentMode = requestedMode;
            SegmentUtils.tagModeChangedEvent(requestedMode.getName(), mContext);
            updateModeWithEBrakingSettings();
        }
    }

    /** Updates mode data with the latest brake settings and writes to wheel. */
    public void updateModeWithEBrakingSettings() {
        if (mCurrentMode != null) {
            // The updated gains stay on the current mode.
            mCurrentMode.updateEBrakingGains(mSharedPrefUtils);
            // CRC is added before the byte-order flip; the flipped array is both written and kept
            // for the read-back compare.
            mExpectedMode = LocalMode.addCrc(mCurrentMode.getData());
            mExpectedMode = ByteUtils.flipByteOrder(mExpectedMode);
            SpLog.i(LOG_TAG, "Write mode requested: " + Arrays.toString(mExpectedMode));
            // No write result handler; after a mode change the scheduled read-back checks it,
            // while a brake-settings-only update schedules no read.
            mSpDeviceCommunicationManager.requestWrite(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE,
                    SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_RIDING_MODE, mExpectedMode, null);
            mSpDeviceCommunicationManager.refreshBLE();
        }
    }

    public void selectMode(LocalMode localMode) {
        if (mCurrentUser != null) {
            requestModeChange(localMode);
        }
    }

    public String getCurrentModeName() {
        return mCurrentMode != null ? mCurrentMode.getName() : null;
    }

    /**
     * Carries the mode to switch back to after a read-back mismatch; the package-private
     * constructor keeps creation within this package.
     */
    public static class ModeChangeRequestEvent {
        private final LocalMode mMode;

        ModeChangeRequestEvent(LocalMode m) {
            mMode = m;
        }

        public LocalMode getMode() {
            return mMode;
        }
    }
}
