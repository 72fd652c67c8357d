/*
 * Shows and edits the settings of one wheel: its name, assist speed limit, sleep timeout, tire
 * size, firmware state and calibration entry. Bus events about the serial, access level and
 * connection feed mCurrentSerial and mIsAuthenticated, and updateConnectionState enables the
 * editing controls only when the serial matches this wheel's and the wheel is authenticated. The
 * first wheel config read while connected seeds the speed index, the sleep-timeout slider and the
 * tire label. User edits then write to the wheel through the communication manager and schedule a
 * fresh config read after a delay. Speeds are kept as an index into a list of labels that starts
 * at 10 mph or 16 km/h and, apart from a final "above max" entry on non-slow wheels, steps one
 * unit at a time. Config, name and connection updates are posted to the activity's UI thread and
 * are skipped when the fragment is not added.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpUtils;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelConfigData;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripUtils;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.common.WheelUtils;
import com.weltatia.mywheel.ui.calibration.RecumbentCalibrationActivity;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class YourWheelSettingsFragment extends ProfileRootFragment {
    /**
     * Delay in milliseconds between writing a speed or a timeout to the wheel and reading its
     * config back.
     */
    public static final long CONFIG_UPDATE_DELAY = 3000L;
    /**
     * Shared-preference key that incrementMaxSpeed sets once the user accepts the top-speed
     * warning. After that the warning is not shown again.
     */
    public static final String MAX_SPEED_CONFIRMATION_KEY = "MAX_SPEED_CONFIRMATION_KEY";
    protected static final float ENABLED_ALPHA = 1.0f;
    protected static final float DISABLED_ALPHA = 0.3f;
    @Bind(R.id.settings_your_wheel_connection_warning)
    protected TextView mConnectionWarning;
    @Bind(R.id.sleep_timeout_slider)
    protected SeekBar mSleepTimeoutSeekbar;
    @Bind(R.id.sleep_timeout_setting)
    protected TextView mSleepTimeoutText;
    @Bind(R.id.max_speed_text)
    protected TextView mMaxSpeedText;
    @Bind(R.id.previous_max_speed)
    protected ImageButton mDecrementMaxSpeedButton;
    @Bind(R.id.next_max_speed)
    protected ImageButton mIncrementMaxSpeedButton;
    @Bind(R.id.settings_your_wheel_firmware)
    protected View mUpdateFirmwareButton;
    @Bind(R.id.settings_your_wheel_firmware_button_text)
    protected TextView mUpdateFirmwareText;
    @Bind(R.id.settings_your_wheel_firmware_update_available)
    protected TextView mUpdateWheelBadge;
    @Bind(R.id.settings_your_wheel_firmware_up_to_date)
    protected TextView mFirmwareUpToDateBadge;
    @Bind(R.id.setings_your_wheel_firmware_version_value)
    protected TextView firmwareVersionText;
    @Bind(R.id.settings_your_wheel_serial)
    protected TextView mWheelSerial;
    @Bind(R.id.change_wheel_name_value)
    protected EditText mWheelNameEditText;
    @Bind(R.id.settings_your_wheel_disconnect)
    protected View mDisconnectButton;
    @Bind(R.id.settings_your_wheel_tire_settings_button_text)
    protected TextView mTireSettingsButtonText;
    @Bind(R.id.settings_your_wheel_tire_settings)
    protected View mTireSettingsButton;
    @Bind(R.id.tire_size_text)
    protected TextView mTireSizeText;
    @Bind(R.id.settings_your_wheel_tire_settings_badge)
    protected TextView mTireSizeBadge;
    @Bind(R.id.settings_your_wheel_calibrate)
    protected View mCalibrateButton;
    @Bind(R.id.calibrate_button_text)
    protected TextView mCalibrateButtonText;
    /**
     * Text colours for the labels of the tire and calibrate buttons when enabled and when
     * disabled.
     */
    int mEnabledColor = Color.rgb(39, 37, 37);
    int mDisabledColor = Color.rgb(153, 151, 151);
    /**
     * Set once the first config received while connected has filled the speed, timeout and tire
     * controls. Nothing in this class sets it back to false, so for the life of this fragment
     * later configs never reseed those controls.
     */
    boolean mSettingsControlsAreInitialized = false;
    /**
     * Last assist speed limit in km/h, either read from the wheel or last sent.
     * updateMaxAssistSpeed writes only when a new value differs from it.
     */
    protected double mCurrentSpeed = 0D;
    protected Wheel mWheel;
    protected String mCurrentWheelName;
    protected String mCurrentSerial;
    protected boolean mIsAuthenticated = false;
    @Inject
    public SpUserManager mSpUserManager;
    /**
     * Upper speed in km/h from which the list of choices is built. onCreateView sets it.
     */
    protected double mWheelMaxManufacturedSpeed;
    @Inject
    public FirmwareUpdater mFirmwareUpdater;
    @Inject
    public DeviceInfoServiceCollector mDeviceInfoCollector;
    /**
     * Sleep timeout in minutes, last read or last sent. A slider release that maps to the same
     * number of minutes sends nothing.
     */
    private int mCurrentTimeout = 0;
    /**
     * Speed labels start here: index 0 is 10 mph or 16 km/h, and each further index adds one unit.
     */
    private static final int MIN_DISPLAYED_SPEED_MPH = 10;
    private static final int MIN_DISPLAYED_SPEED_KPH = 16;
    List<String> mSpeedsTextArray = new ArrayList<>();
    /**
     * Position in mSpeedsTextArray. It stays -1 until the first config seeds it, and while it is
     * -1 populateMaxSpeedSpinner leaves the speed text alone.
     */
    int mCurrentMaxSpeedIndex = -1;
    /**
     * A held increment button calls incrementMaxSpeed on every repeat. This flag keeps those calls
     * from opening a second warning dialog while one is already showing.
     */
    private boolean mOverSpeedDialogShowing = false;
    @Inject
    public SharedPrefUtils mSharedPrefUtils;
    @Inject
    public SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    @Inject
    public SpDeviceManagerProvider mSpDeviceManagerProvider;
    @Inject
    public WheelAuthManager mWheelAuthManager;
    @Inject
    public BadgeManager mBadgeManager;
    @Inject
    public AutoConnector mAutoConnector;
    private static final String ARG_WHEEL = "ARG_WHEEL";
    private static final String ARG_USER = "ARG_USER";
    private FragmentActivity mActivity;
    private SettingsTireFragment mSettingsTireFragment;
    /**
     * Set when the tire dialog is opened, so that onBackPressed closes the dialog before leaving
     * the screen.
     */
    private boolean mTireDialogShown = false;
    WheelConfigData.RimSize mRimSize = WheelConfigData.RimSize.RIM_UNKNOWN;
    Double mWheelRadius = 0D;
    @Inject
    public DeviceInfoServiceCollector mDeviceInfoServiceCollector;
    /**
     * Slider progress from 0 to 100 maps linearly onto the minutes starting at MIN_WHEEL_TIMEOUT
     * and spanning WHEEL_TIMEOUT_RANGE. See getTimeOutMinsFromPercentage.
     */
    private static final Double WHEEL_TIMEOUT_RANGE = 25D;
    private static final Double MIN_WHEEL_TIMEOUT = 5D;
    /**
     * Known tire sizes for each rim type, filled by initializeTireSizes. setWheelRadius picks the
     * entry whose radius is nearest the wheel's.
     */
    private Map<WheelConfigData.RimSize, ArrayList<TireSize>> mTireSizes = new HashMap<>();
    /**
     * Counted in bytes of String.getBytes(), which uses the platform default charset (UTF-8 on
     * Android). A character outside ASCII therefore uses two or more of the 20 bytes.
     */
    private static final int MAX_WHEEL_NAME_BYTES = 20;
    /**
     * Non-null only while a press on that button is being tracked. The touch listeners use it both
     * as the repeat timer and as the pressed flag.
     */
    private Handler mIncrementMaxSpeedHandler;
    private Handler mDecrementMaxSpeedHandler;
    /**
     * A press held past the debounce delay starts repeating at the repeat delay; both values are
     * in milliseconds.
     */
    protected static final long ON_KEY_HOLD_REPEAT_DELAY = 200L;
    protected static final long ON_KEY_HOLD_DEBOUNCE_DELAY = 300L;
    /**
     * Steps the speed once, then re-posts itself while the handler is still set. When a step lands
     * on the last entry and setMaxSpeed applies it, updateMaxSpeedButtons disables the button,
     * which nulls the handler, so the repeat stops at the limit.
     */
    private Runnable mIncrementMaxSpeedAction = new Runnable() {
        @Override
        public void run() {
            incrementMaxSpeed();
            if (mIncrementMaxSpeedHandler != null) {
                mIncrementMaxSpeedHandler.postDelayed(mIncrementMaxSpeedAction, ON_KEY_HOLD_REPEAT_DELAY);
            }
        }
    };
    private Runnable mDecrementMaxSpeedAction = new Runnable() {
        @Override
        public void run() {
            decrementMaxSpeed();
            if (mDecrementMaxSpeedHandler != null) {
                mDecrementMaxSpeedHandler.postDelayed(mDecrementMaxSpeedAction, ON_KEY_HOLD_REPEAT_DELAY);
            }
        }
    };

    /**
     * The wheel and the user are stored as serializable arguments, and onCreateView reads the
     * wheel back from them.
     */
    public static YourWheelSettingsFragment newInstance(Wheel currentWheel, User user) {
        YourWheelSettingsFragment yourWheelSettingsFragment = new YourWheelSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_WHEEL, currentWheel);
        bundle.putSerializable(ARG_USER, user);
        yourWheelSettingsFragment.setArguments(bundle);
        return yourWheelSettingsFragment;
    }

    @OnClick(R.id.tire_settings_info)
    public void onTireSizeInfoClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.sp_alert_dialog_theme);
        builder.setTitle(mContext.getString(R.string.tire_settings));
        builder.setMessage(mContext.getString(R.string.tire_settings_text));
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * Opens the tire dialog for the current rim type and passes it the bus; onTireSizeChangeEvent
     * handles SettingsTireFragment's TireSizeChangeEvent. Opening the dialog also clears the
     * stored tire-size badge flag and hides the badge.
     */
    @OnClick(R.id.settings_your_wheel_tire_settings)
    public void onTireSettingsClick() {
        mSettingsTireFragment = new SettingsTireFragment();
        mSettingsTireFragment.showDialog(mActivity, mWheel, mRimSize, mBus);
        mTireDialogShown = true;
        mBadgeManager.setTireSizeStatus(false);
        mTireSizeBadge.setVisibility(View.GONE);
    }

    /**
     * The event carries this wheel, so the guest-access screen is opened for the same wheel.
     */
    @OnClick(R.id.settings_your_wheel_manage_guests)
    public void onGuestAccessClick() {
        ProfilePresenter.ChangeSettingsFragmentEvent changeSettingsFragmentEvent = new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.YOUR_WHEEL_GUEST_ACCESS);
        changeSettingsFragmentEvent.wheel = mWheel;
        mBus.post(changeSettingsFragmentEvent);
    }

    @OnClick(R.id.settings_your_wheel_report_issue)
    public void onReportIssueClick() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        sendFeedbackEmail(shareIntent);
    }

    @OnClick(R.id.settings_your_wheel_calibrate)
    public void onCalibrateClick() {
        startActivity(new Intent(getActivity(), RecumbentCalibrationActivity.class));
    }

    /**
     * Disconnects only after the user confirms. Cancel just closes the dialog.
     */
    @OnClick(R.id.settings_your_wheel_disconnect)
    public void onDisconnectClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.sp_alert_dialog_theme);
        builder.setTitle(mContext.getString(R.string.disconnect_from_wheel_title));
        builder.setMessage(mContext.getString(R.string.disconnect_from_wheel_message));
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                disconnectFromWheel();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @OnClick(R.id.max_assist_speed_info)
    public void onMaxSpeedAssistInfoButtonClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.sp_alert_dialog_theme);
        builder.setTitle(mContext.getString(R.string.max_assist_speed_info_title));
        builder.setMessage(mContext.getString(R.string.max_assist_speed_info_message));
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    @OnClick(R.id.sleep_timeout_info)
    public void onSleepTimeOutInfoButtonClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.sp_alert_dialog_theme);
        builder.setMessage(mContext.getString(R.string.sleep_timeout_info_message));
        builder.setTitle(mContext.getString(R.string.sleep_timeout_info_title));
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }

    /**
     * Back first closes an open tire dialog. Only when no tire dialog is showing does it post BACK
     * to leave this screen.
     */
    @Override
    public void onBackPressed() {
        if (mTireDialogShown && mSettingsTireFragment != null && mSettingsTireFragment.isShowing()) {
            mSettingsTireFragment.dismiss();
        } else {
            mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.BACK));
        }
    }

    /**
     * Only the radius comes from the event; mRimSize stays as it was. Passing true makes
     * setWheelRadius write the size register as well as update the label.
     */
    @Subscribe
    public void onTireSizeChangeEvent(SettingsTireFragment.TireSizeChangeEvent tireSizeChangeEvent) {
        mWheelRadius = tireSizeChangeEvent.getWheel().getWheelRadius();
        setWheelRadius(true);
    }

    /**
     * handleWheelConfig writes to views, so it is routed through handleWheelConfigOnUiThread.
     */
    @Subscribe
    public void onWheelConfigRead(final WheelDataServiceCollector.WheelConfigDataEvent event) {
        handleWheelConfigOnUiThread(event.getWheelConfigData());
    }

    /**
     * Passing true treats the wheel as connected. The update badge then follows the badge
     * manager's flag whatever the serial check would say.
     */
    @Subscribe
    public void onFirmwareUpdateRequest(FirmwareUpdater.FirmwareUpdateRequestEvent event) {
        updateFirmwareButtonState(true);
    }

    /**
     * The serial is one half of the connected test in updateConnectionState, so the UI is
     * recomputed as soon as the serial arrives.
     */
    @Subscribe
    public void onSerialRead(DeviceInfoServiceCollector.WheelSerialDiscoveredEvent event) {
        mCurrentSerial = event.getWheelSerial();
        updateConnectionState();
    }

    /**
     * The event's wheel replaces mWheel, so later serial comparisons and speed logic use that
     * object.
     */
    @Subscribe
    public void onWheelNameChange(WheelAuthManager.WheelNameChangeEvent event) {
        mWheel = event.wheel;
        mCurrentWheelName = mWheel.name;
        updateNameInUi();
    }

    /**
     * Only DISCONNECTED is handled here; other states are left to the access-level and serial
     * events. Clearing the authenticated flag makes updateConnectionState disable the controls.
     */
    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent wheelUiConnectionStateEvent) {
        switch (wheelUiConnectionStateEvent.getState()) {
            case DISCONNECTED: {
                mIsAuthenticated = false;
                mUpdateWheelBadge.setVisibility(View.GONE);
                updateConnectionState();
                break;
            }
        }
    }

    /**
     * Any level other than UNAUTHORIZED counts as authenticated. Losing authorization clears the
     * flag and refreshes the UI. If no serial event has arrived yet, the serial is taken from
     * the collector.
     */
    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent accessLevelEvent) {
        if (WheelAccessLevel.UNAUTHORIZED == accessLevelEvent.getAccessLevel()) {
            mIsAuthenticated = false;
            updateConnectionState();
        } else {
            mIsAuthenticated = true;
            if (mCurrentSerial == null) mCurrentSerial = mDeviceInfoServiceCollector.getWheelSerial();
            updateConnectionState();
            // The config read at connection time is gone by now; read it again to seed the controls
            if (!mSettingsControlsAreInitialized) mSpDeviceManagerProvider.getWheelDataServiceCollector().readWheelConfig();
        }
    }

    /**
     * Order: track the disconnect, clear the autoconnect wheel, announce that with a null
     * AutoConnectEvent, disconnect, then leave through onBackPressed. If the tire dialog is open,
     * onBackPressed closes it instead of leaving.
     */
    public void disconnectFromWheel() {
        SegmentUtils.trackUserDisconnectedFromWheel(mContext);
        mAutoConnector.setAutoconnectWheel(null);
        mBus.post(new AutoConnector.AutoConnectEvent(null));
        mSpDeviceManagerProvider.disconnectFromConnectedDevice(true);
        onBackPressed();
    }

    /**
     * When the fragment is not added, the config is dropped rather than queued, and the controls
     * stay unseeded until another config arrives.
     */
    protected void handleWheelConfigOnUiThread(final WheelConfigData wheelConfigData) {
        if(isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleWheelConfig(wheelConfigData);
                }
            });
        }
    }

    protected void handleWheelConfig(WheelConfigData wheelConfigData) {
        // Only the first config event received while connected to this wheel seeds the controls.
        // Later reads, including those scheduled after each write, leave them as they are.
        if (!mSettingsControlsAreInitialized) {
            mRimSize = wheelConfigData.getRimSize();
            mWheelRadius = wheelConfigData.getWheelRadius();
            // Only the label follows the wheel's size; writing it back would cut the radius to
            // whole millimetres.
            setWheelRadius(false);

            // Seeding needs both a matching serial and authentication. A config read for another
            // wheel, or before authorization, only updates the tire label above.
            boolean isConnectedToCurrentWheel = mWheel.getSerialNumber().equals(mCurrentSerial) && mIsAuthenticated;
            if (isConnectedToCurrentWheel) {
                // The wheel reports km/h; imperial speed steps are counted in miles
                double speedOffset = Math.round(wheelConfigData.getAssistSpeedLimit()) - MIN_DISPLAYED_SPEED_KPH;
                if (mSpUserManager.getCurrentUser().getUnits().equals(User.Units.IMPERIAL)) {
                    speedOffset = TripUtils.kilometersToMiles(speedOffset);
                }
                // Metric example: a limit of 24.6 km/h rounds to 25, minus 16 gives index 9, the
                // entry labelled 25 km/h. In imperial, the km offset is converted to miles before
                // it is rounded into an index.
                mCurrentMaxSpeedIndex = (int) Math.round(speedOffset);

                // Clamps the index into the list built by populateMaxSpeedSpinner. If the list
                // still holds only the disconnected label, the index ends at 0.
                if ((mCurrentMaxSpeedIndex >= mSpeedsTextArray.size())) {
                    mCurrentMaxSpeedIndex = mSpeedsTextArray.size() - 1;
                } else if (mCurrentMaxSpeedIndex < 0) {
                    mCurrentMaxSpeedIndex = 0;
                }

                // The buttons and text follow the index, but nothing is sent; the wheel's own
                // value is kept as the last one sent.
                updateMaxSpeedButtons();
                setMaxSpeedTextByIndex(mCurrentMaxSpeedIndex);
                // The raw limit is kept rather than the rounded step. A later setMaxSpeed on this
                // index therefore still writes if that step's km/h value differs from it.
                mCurrentSpeed = wheelConfigData.getAssistSpeedLimit();
                // Example: a lock timeout of 60 gives 60/4 = 15, then (15 - 5) / 25 = 0.4, so
                // progress 40. updateSleepTimeoutTextByPercentage turns 40 back into round(25 ×
                // 0.4) + 5 = 15 minutes.
                int currentTimeoutProgress = getCurrentTimeoutPercentFromConfig(wheelConfigData.getLockTimeout());
                mSleepTimeoutSeekbar.setProgress(currentTimeoutProgress);
                mCurrentTimeout = updateSleepTimeoutTextByPercentage(currentTimeoutProgress);
                mSettingsControlsAreInitialized = true;
            }
        }
    }

    /**
     * Builds the label and, when asked, the 4-byte size register from mRimSize and mWheelRadius.
     * The search starts from a placeholder with radius 0, labelled with the rim's toString, two
     * spaces and the raw radius. That placeholder stays when the rim has no list, or when no entry
     * is nearer than 0.
     */
    void setWheelRadius(boolean sendToWheel) {
        TireSize currentTireSize = new TireSize(mRimSize.toString() + "  " + mWheelRadius, 0);
        List<TireSize> tireSizes = mTireSizes.get(mRimSize);
        if (tireSizes != null) {
            for (TireSize tireSize : tireSizes) {
                // Strict < keeps the earlier of two equally near entries. A 700C radius of 348 is
                // 1 away from both 347 and 349, and "29 - 32 c" wins.
                if (Math.abs(mWheelRadius - tireSize.getWheelRadius()) < Math.abs(mWheelRadius - currentTireSize.getWheelRadius())) {
                    currentTireSize = tireSize;
                }
            }
        }
        byte[] bytes = new byte[4];
        // The radius is truncated to a whole number, then given in tenths: 343.7 becomes 3430.
        // toByteArray is big-endian, so 3430 gives {0x0D, 0x66}.
        byte[] byteArray = BigInteger.valueOf(mWheelRadius.intValue() * 10).toByteArray();
        // ByteBuffer's order does not affect put(byte[]), which copies the bytes as given. The
        // swap into bytes[0] and bytes[1] below is what makes the radius little-endian.
        ByteBuffer bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(byteArray);
        byte[] convertRadiusToBytes = bb.array();
        // Rim byte: 0 for 700C, and 1 for any other rim, including unknown.
        byte[] byteRim = BigInteger.valueOf(mRimSize == WheelConfigData.RimSize.RIM_700C ? 0 : 1).toByteArray();
        bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(byteRim);
        byte[] convertRimTypeToBytes = bb.array();
        // For 700C at radius 343 the register is {0x66, 0x0D, 0x00, 0x00}: radius low byte, radius
        // high byte, rim byte, then a zero.
        bytes[0] = convertRadiusToBytes[1];
        bytes[1] = convertRadiusToBytes[0];
        bytes[2] = convertRimTypeToBytes[0];
        bytes[3] = 0x00;
        if (sendToWheel) {
            mSpDeviceCommunicationManager.setWheelSizeRegister(bytes);
        }
        // The label is set whether or not anything is sent to the wheel.
        mTireSizeText.setText(currentTireSize.getRangeText());
    }

    /**
     * Maps an assist limit linearly onto 0 to 100 between WheelUtils.MIN_ASSIST_SPEED and
     * mWheelMaxManufacturedSpeed. A limit at either end gives 0 or 100, and limits outside that
     * span give results outside 0 to 100.
     */
    protected int getCurrentMaxSpeedPercentFromConfig(double assistLimit){
        return (int)Math.round(((assistLimit - WheelUtils.MIN_ASSIST_SPEED)/(mWheelMaxManufacturedSpeed - WheelUtils.MIN_ASSIST_SPEED))*100);
    }
    protected int getCurrentTimeoutPercentFromConfig(double lock_timeout){
        // The configured lock timeout is divided by 4, then mapped to a percentage of the timeout range
        //noinspection RedundantCast
        return (int)Math.round((((lock_timeout /4D)-MIN_WHEEL_TIMEOUT)/WHEEL_TIMEOUT_RANGE)*100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Settings Wheel", getContext());
        // The wheel comes from the arguments set by newInstance. Without arguments, getArguments()
        // returns null.
        mWheel = (Wheel) getArguments().getSerializable(ARG_WHEEL);
        // The layout is inflated into mRootView before the parent's onCreateView runs, and the
        // view that call returns then replaces mRootView. The bound views below are used only
        // after that call.
        mRootView = inflater.inflate(R.layout.fragment_settings_your_wheel, container, false);
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        mCurrentWheelName = mWheel.name;

        // Slow wheels are capped at their own maximum assist limit, and other wheels at the US
        // maximum constant. populateMaxSpeedSpinner further caps this value at
        // MAX_WHEEL_SPEED_KPH.
        mWheelMaxManufacturedSpeed =
                WheelUtils.isSlowWheel(mWheel) ? mWheel.getMaxAssistSpeedLimit()
                        : WheelUtils.MAX_US_ALLOWED_WHEEL_SPEED_KPH;

        mActivity = getActivity();

        updateNameInUi();

        // The tire badge follows the flag kept by the badge manager, which onTireSettingsClick
        // clears.
        if (mBadgeManager.getTireSizeStatus()) {
            mTireSizeBadge.setVisibility(View.VISIBLE);
        } else {
            mTireSizeBadge.setVisibility(View.GONE);
        }

        initializeTireSizes();
        return mRootView;
    }

    /**
     * Radii for each rim type, each paired with a tire-width label. setWheelRadius breaks ties by
     * the order of these lists.
     */
    void initializeTireSizes() {
        ArrayList<TireSize> tireSizeArrayList = new ArrayList<>();
        tireSizeArrayList.add(new TireSize("1.25 - 1.50 in", 318));
        tireSizeArrayList.add(new TireSize("1.51 - 1.75 in", 324));
        tireSizeArrayList.add(new TireSize("1.75 - 2.00 in", 330));
        tireSizeArrayList.add(new TireSize("2.01 - 2.25 in", 337));
        tireSizeArrayList.add(new TireSize("2.26 - 2.50 in", 343));

        ArrayList<TireSize> tireSizeArrayList700c = new ArrayList<>();
        tireSizeArrayList700c.add(new TireSize("25 - 28 c", 343));
        tireSizeArrayList700c.add(new TireSize("29 - 32 c", 347));
        tireSizeArrayList700c.add(new TireSize("33 - 36 c", 349));
        tireSizeArrayList700c.add(new TireSize("37 - 40 c", 352));
        tireSizeArrayList700c.add(new TireSize("41 - 44 c", 359));
        tireSizeArrayList700c.add(new TireSize("45 - 48 c", 363));
        tireSizeArrayList700c.add(new TireSize("49 - 52 c", 368));

        mTireSizes.put(WheelConfigData.RimSize.RIM_26IN, tireSizeArrayList);
        mTireSizes.put(WheelConfigData.RimSize.RIM_700C, tireSizeArrayList700c);
    }

    /**
     * Runs on every resume. A null firmware version for this serial gets the "not yet connected"
     * text naming the wheel, and the tire label falls back to its default text.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWheelSerial.setText(getString(R.string.serial_number, mWheel.getSerialNumber()));
        String versionString = getFirmwareVersion();
        if (versionString != null) {
            firmwareVersionText.setText(getString(R.string.runs_version, versionString));
        } else {
            firmwareVersionText.setText(getString(R.string.has_not_yet_connected, mWheel.name));
            mTireSizeText.setText(getString(R.string.tire_size_default));
        }
        updateConnectionState();
    }

    /**
     * Called from onCreateView and from bus events; posting to the UI thread keeps the view writes
     * on that thread. The title view is looked up each time rather than kept in a field.
     */
    private void updateNameInUi() {
        if(isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) mRootView.findViewById(R.id.settings_your_wheel_name_title)).setText(mCurrentWheelName);
                    mWheelNameEditText.setText(mCurrentWheelName);
                }
            });
        }
    }

    /**
     * The connected test is computed once, when this is called. The posted runnable uses that
     * value even if the state changes before it runs.
     */
    private void updateConnectionState() {
        if(isAdded()) {
            final boolean isConnectedToCurrentWheel = mWheel.getSerialNumber().equals(mCurrentSerial) && mIsAuthenticated;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isConnectedToCurrentWheel) {
                        mConnectionWarning.setVisibility(View.GONE);
                    } else {
                        mConnectionWarning.setVisibility(View.VISIBLE);
                    }

                    updateRecumbentCalibrationButton(isConnectedToCurrentWheel);

                    if (isConnectedToCurrentWheel) {
                        // Each connected update rebuilds the speed list and re-attaches the name,
                        // speed and slider listeners.
                        enableChangeNameFieldState();
                        enableChangeMaxSpeedButtonState();
                        enableChangeLockTimeoutButtonState();

                        mDisconnectButton.setEnabled(true);

                        mTireSettingsButton.setEnabled(true);
                        mTireSettingsButtonText.setTextColor(mEnabledColor);

                        if (mFirmwareUpdater != null) mFirmwareUpdater.checkApiFirmwareVersion();
                    } else {
                        disableChangeNameFieldState();
                        disableChangeMaxSpeedButtonState();
                        disableChangeLockTimeoutButtonState();

                        mDisconnectButton.setEnabled(false);

                        mTireSettingsButton.setEnabled(false);
                        mTireSettingsButtonText.setTextColor(mDisabledColor);
                    }

                    updateFirmwareButtonState(isConnectedToCurrentWheel);
                }
            });
        }
    }

    /**
     * Three states: when not connected the button is shown greyed and disabled; when connected
     * with firmware below 2.0.0 it is hidden; otherwise it is shown and enabled.
     */
    void updateRecumbentCalibrationButton(boolean isConnectedToCurrentWheel) {
        String versionString = getFirmwareVersion();

        if (!isConnectedToCurrentWheel){
            mCalibrateButton.setVisibility(View.VISIBLE);
            mCalibrateButton.setEnabled(false);
            mCalibrateButtonText.setTextColor(mDisabledColor);
        } else if (SpUtils.versionIsLessThan(versionString, "2.0.0")){
            mCalibrateButton.setVisibility(View.GONE);
        } else {
            mCalibrateButton.setVisibility(View.VISIBLE);
            mCalibrateButton.setEnabled(true);
            mCalibrateButtonText.setTextColor(mEnabledColor);
        }
    }

    /**
     * The name is committed when the field loses focus, not on each keystroke. An accepted name
     * differs from the current one, is not blank after trimming and fits in MAX_WHEEL_NAME_BYTES,
     * and it is sent untrimmed. mCurrentWheelName changes only when the WheelNameChangeEvent
     * arrives.
     */
    protected void enableChangeNameFieldState(){
        mWheelNameEditText.setAlpha(ENABLED_ALPHA);
        mWheelNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // commit the name once the field loses focus
                    String currentNewName = mWheelNameEditText.getText().toString();
                    // Example: 18 ASCII letters plus one "é" make 20 bytes in UTF-8, so the name
                    // is sent. With two "é" it is 21 bytes, and the field reverts.
                    if (!currentNewName.equals(mCurrentWheelName) && !currentNewName.trim().isEmpty()
                            && currentNewName.getBytes().length <= MAX_WHEEL_NAME_BYTES) {
                        mWheelAuthManager.setWheelName(currentNewName);
                        UiUtils.hideKeyboard(mActivity);
                    } else {
                        // A rejected name is replaced with the current one, so the field never
                        // keeps a value that was not sent.
                        mWheelNameEditText.setText(mCurrentWheelName);
                    }
                }
            }
        });
        mWheelNameEditText.setEnabled(true);
    }

    /**
     * The listener is removed before the field is disabled, so no later focus change can commit a
     * name while disconnected.
     */
    protected void disableChangeNameFieldState(){
        mWheelNameEditText.setAlpha(DISABLED_ALPHA);
        mWheelNameEditText.setOnFocusChangeListener(null);
        mWheelNameEditText.setEnabled(false);
    }

    /**
     * index must lie within mSpeedsTextArray; every caller clamps it or passes 0 to a one-entry
     * list.
     */
    public void setMaxSpeedTextByIndex(int index){
        mMaxSpeedText.setText(mSpeedsTextArray.get(index));
    }

    /**
     * Builds the speed labels: list position i stands for the minimum plus i units, in the user's
     * units. Metric example with a cap of 25 km/h: labels 16 to 25 fill indices 0 to 9, and a
     * non-slow wheel gets an extra "above max" entry at index 10.
     */
    void populateMaxSpeedSpinner() {
        mSpeedsTextArray = new ArrayList<>();

        double actualAvailableMax =  mWheelMaxManufacturedSpeed > WheelUtils.MAX_WHEEL_SPEED_KPH ? WheelUtils.MAX_WHEEL_SPEED_KPH : mWheelMaxManufacturedSpeed ;
        if (mSpUserManager.getCurrentUser().getUnits().equals(User.Units.IMPERIAL)) {
            // Imperial uses a strict upper bound on the converted cap, while metric includes the
            // cap itself.
            for (int i = MIN_DISPLAYED_SPEED_MPH; i < TripUtils.kilometersToMiles(actualAvailableMax) ; i++) {
                mSpeedsTextArray.add(mContext.getString(R.string.number_of_mph, i));
            }

            if(!WheelUtils.isSlowWheel(mWheel)){
                mSpeedsTextArray.add(mContext.getString(R.string.above_max_mph));
            }

        } else {
            for (int i = MIN_DISPLAYED_SPEED_KPH; i <= actualAvailableMax; i++) {
                mSpeedsTextArray.add(mContext.getString(R.string.number_of_kmph,  i));
            }

            if(!WheelUtils.isSlowWheel(mWheel)) {
                mSpeedsTextArray.add(mContext.getString(R.string.above_max_kph));
            }
        }

        // A seeded index is clamped into the new list, which may be shorter than the list it was
        // chosen from, and its label is shown.
        if(mCurrentMaxSpeedIndex != -1) {
            if ((mCurrentMaxSpeedIndex > mSpeedsTextArray.size() - 1)) {
                mCurrentMaxSpeedIndex = mSpeedsTextArray.size() - 1;
            } else if (mCurrentMaxSpeedIndex < 0) {
                mCurrentMaxSpeedIndex = 0;
            }
            setMaxSpeedTextByIndex(mCurrentMaxSpeedIndex);
        }
    }

    /**
     * Reaching the last entry on a non-slow wheel asks for confirmation until the user has
     * accepted once, since the flag is saved in shared preferences. Until the user answers,
     * setMaxSpeed is not called and nothing is sent. Continue saves the flag and applies the last
     * entry. Cancel, or dismissing the dialog, steps back one entry and applies that.
     */
    void incrementMaxSpeed() {
        mCurrentMaxSpeedIndex++;
        if(mCurrentMaxSpeedIndex >= mSpeedsTextArray.size() - 1){
            mCurrentMaxSpeedIndex = mSpeedsTextArray.size() - 1;
            if (!mSharedPrefUtils.getBool(MAX_SPEED_CONFIRMATION_KEY, false) && !WheelUtils.isSlowWheel(mWheel)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.sp_alert_dialog_theme);
                builder.setTitle(mContext.getString(R.string.max_assist_speed_info_title));

                String maxSpeed = (mSpUserManager.getCurrentUser().getUnits().equals(User.Units.IMPERIAL)) ? mContext.getString(R.string.max_mph_speed) : mContext.getString(R.string.max_kph_speed);
                builder.setMessage(mContext.getString(R.string.max_assist_speed_info_warning, maxSpeed));

                builder.setPositiveButton(mContext.getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mSharedPrefUtils.save(MAX_SPEED_CONFIRMATION_KEY, true);
                        setMaxSpeed();
                        mOverSpeedDialogShowing = false;
                    }
                });

                builder.setNegativeButton(mContext.getString(R.string.cancel_caps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mCurrentMaxSpeedIndex--;
                        setMaxSpeed();
                        mOverSpeedDialogShowing = false;
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mCurrentMaxSpeedIndex--;
                        setMaxSpeed();
                        mOverSpeedDialogShowing = false;
                    }
                });

                // Holding the button calls this method on every repeat. The flag keeps later calls
                // from showing a second dialog, and each way of closing the dialog resets it.
                if (!mOverSpeedDialogShowing) {
                    mOverSpeedDialogShowing = true;
                    builder.show();
                }
            } else {
                setMaxSpeed();
            }
        } else {
            setMaxSpeed();
        }
    }

    /**
     * The index floors at 0, and setMaxSpeed then disables this button at that position.
     */
    void decrementMaxSpeed() {
        --mCurrentMaxSpeedIndex;
        if (mCurrentMaxSpeedIndex <= 0) {
            mCurrentMaxSpeedIndex = 0;
        }
        setMaxSpeed();
    }

    /**
     * Disabling also cancels a pending hold-repeat and clears the handler, which ends the
     * repeating runnable's loop.
     */
    void disableMaxSpeedDecrementButton(){
        mDecrementMaxSpeedButton.setEnabled(false);
        mDecrementMaxSpeedButton.setAlpha(DISABLED_ALPHA);
        if (mDecrementMaxSpeedHandler != null) {
            mDecrementMaxSpeedHandler.removeCallbacks(mDecrementMaxSpeedAction);
            mDecrementMaxSpeedHandler = null;
        }
    }

    void enableMaxSpeedDecrementButton(){
        mDecrementMaxSpeedButton.setEnabled(true);
        mDecrementMaxSpeedButton.setAlpha(ENABLED_ALPHA);
    }

    void disableMaxSpeedIncrementButton(){
        mIncrementMaxSpeedButton.setEnabled(false);
        mIncrementMaxSpeedButton.setAlpha(DISABLED_ALPHA);
        if (mIncrementMaxSpeedHandler != null) {
            mIncrementMaxSpeedHandler.removeCallbacks(mIncrementMaxSpeedAction);
            mIncrementMaxSpeedHandler = null;
        }
    }

    void enableMaxSpeedIncrementButton(){
        mIncrementMaxSpeedButton.setEnabled(true);
        mIncrementMaxSpeedButton.setAlpha(ENABLED_ALPHA);
    }

    /**
     * Each button is enabled unless the index is at its end. Disabling a button at its end also
     * cancels its hold-repeat, so a held button stops at the limit.
     */
    void updateMaxSpeedButtons() {
        if(mCurrentMaxSpeedIndex == 0){
            disableMaxSpeedDecrementButton();
        } else {
            enableMaxSpeedDecrementButton();
        }
        if(mCurrentMaxSpeedIndex == mSpeedsTextArray.size() - 1) {
            disableMaxSpeedIncrementButton();
        } else {
            enableMaxSpeedIncrementButton();
        }
    }

    /**
     * Clamps the index, shows its label and converts it to km/h. The last entry on a non-slow
     * wheel means the US maximum constant. Otherwise the offset is converted to km/h and the 16
     * km/h minimum is added: metric index 9 gives 25 km/h. Imperial index 5, labelled 15 mph,
     * gives milesToKilometers(5) + 16, with 10 mph counted as 16 km/h.
     */
    void setMaxSpeed() {
        updateMaxSpeedButtons();
        if((mCurrentMaxSpeedIndex > mSpeedsTextArray.size() - 1)) {
            mCurrentMaxSpeedIndex = mSpeedsTextArray.size() - 1;
        } else if(mCurrentMaxSpeedIndex < 0) {
            mCurrentMaxSpeedIndex = 0;
        }
        setMaxSpeedTextByIndex(mCurrentMaxSpeedIndex);

        double actualCurrentMaxSpeed;
        if(mCurrentMaxSpeedIndex >= mSpeedsTextArray.size() - 1 && !WheelUtils.isSlowWheel(mWheel)){
            actualCurrentMaxSpeed = WheelUtils.MAX_US_ALLOWED_WHEEL_SPEED_KPH;
        } else {
            if (mSpUserManager.getCurrentUser().getUnits().equals(User.Units.IMPERIAL)) {
                actualCurrentMaxSpeed = TripUtils.milesToKilometers((double) mCurrentMaxSpeedIndex);
            } else {
                actualCurrentMaxSpeed = (double) mCurrentMaxSpeedIndex;
            }
            actualCurrentMaxSpeed = actualCurrentMaxSpeed+ MIN_DISPLAYED_SPEED_KPH;
        }
        updateMaxAssistSpeed(actualCurrentMaxSpeed);
    }

    /**
     * Called on every connected update, so the list is rebuilt and the listeners replaced each
     * time. A tap is handled by the click listener, and the touch listener only arms the
     * hold-repeat. ACTION_DOWN schedules the first repeat after ON_KEY_HOLD_DEBOUNCE_DELAY, and
     * ACTION_UP or ACTION_CANCEL cancels it. Returning false lets the button's own press and click
     * handling run.
     */
    protected void enableChangeMaxSpeedButtonState(){
        populateMaxSpeedSpinner();
        mDecrementMaxSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementMaxSpeed();
            }
        });
        mDecrementMaxSpeedButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (mDecrementMaxSpeedHandler == null) {
                            // A Handler built without arguments uses the current thread's looper,
                            // here the UI thread that delivers touch events.
                            mDecrementMaxSpeedHandler = new Handler();
                            mDecrementMaxSpeedHandler.postDelayed(mDecrementMaxSpeedAction, ON_KEY_HOLD_DEBOUNCE_DELAY);
                        } else {
                            // A second DOWN while a repeat is armed is consumed without starting
                            // another repeat.
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (mDecrementMaxSpeedHandler != null) {
                            mDecrementMaxSpeedHandler.removeCallbacks(mDecrementMaxSpeedAction);
                            mDecrementMaxSpeedHandler = null;
                        } else {
                            // An UP with no armed handler is consumed, so the button's own touch
                            // handling never sees it and no click step runs.
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        if (mDecrementMaxSpeedHandler != null) {
                            mDecrementMaxSpeedHandler.removeCallbacks(mDecrementMaxSpeedAction);
                            mDecrementMaxSpeedHandler = null;
                        } else {
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }
        });
        mIncrementMaxSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementMaxSpeed();
            }
        });
        mIncrementMaxSpeedButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (mIncrementMaxSpeedHandler == null) {
                            mIncrementMaxSpeedHandler = new Handler();
                            mIncrementMaxSpeedHandler.postDelayed(mIncrementMaxSpeedAction, ON_KEY_HOLD_DEBOUNCE_DELAY);
                        } else {
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (mIncrementMaxSpeedHandler != null) {
                            mIncrementMaxSpeedHandler.removeCallbacks(mIncrementMaxSpeedAction);
                            mIncrementMaxSpeedHandler = null;
                        } else {
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        if (mIncrementMaxSpeedHandler != null) {
                            mIncrementMaxSpeedHandler.removeCallbacks(mIncrementMaxSpeedAction);
                            mIncrementMaxSpeedHandler = null;
                        } else {
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Replaces the list with a single disconnected label and disables both buttons.
     * mCurrentMaxSpeedIndex is kept, so the next populateMaxSpeedSpinner clamps it into the
     * rebuilt list and shows its label again.
     */
    protected void disableChangeMaxSpeedButtonState(){
        mSpeedsTextArray = new ArrayList<>();

        if (User.Units.IMPERIAL.equals(mSpUserManager.getCurrentUser().getUnits())) {
            mSpeedsTextArray.add(mContext.getString(R.string.disconnected_mph));
        } else {
            mSpeedsTextArray.add(mContext.getString(R.string.disconnected_kmph));
        }

        disableMaxSpeedIncrementButton();
        disableMaxSpeedDecrementButton();
        setMaxSpeedTextByIndex(0);
    }

    /**
     * Writes only when the value changes: it tracks the change, sends the speed in km/h, then
     * schedules a config read CONFIG_UPDATE_DELAY later on the parent's handler.
     */
    void updateMaxAssistSpeed(double actualSpeed){
        if(actualSpeed != mCurrentSpeed) {
            mCurrentSpeed = actualSpeed;
            SegmentUtils.userUpdatedMaxSpeedAssist(mCurrentSpeed, getContext());
            mSpDeviceCommunicationManager.setSpeedLimitInKmPerHour(mCurrentSpeed);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSpDeviceManagerProvider.getWheelDataServiceCollector().readWheelConfig();
                }
            }, CONFIG_UPDATE_DELAY);
        }
    }

    /**
     * The label follows the slider while it is dragged, but the wheel is written only on release,
     * and only when the minutes differ from mCurrentTimeout. Several positions round to the same
     * minute: progress 2 and 4 both give 6 minutes.
     */
    protected void enableChangeLockTimeoutButtonState(){
        mSleepTimeoutText.setVisibility(View.VISIBLE);
        mSleepTimeoutSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSleepTimeoutTextByPercentage(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Do Nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newTimeoutMins = updateSleepTimeoutTextByPercentage(seekBar.getProgress());
                if (newTimeoutMins != mCurrentTimeout) {
                    mCurrentTimeout = newTimeoutMins;
                    mSpDeviceCommunicationManager.setSleepTimeoutInMinutes(newTimeoutMins);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSpDeviceManagerProvider.getWheelDataServiceCollector().readWheelConfig();
                        }
                    }, CONFIG_UPDATE_DELAY);
                }
            }
        });
        mSleepTimeoutSeekbar.setEnabled(true);
        mSleepTimeoutSeekbar.setAlpha(ENABLED_ALPHA);
    }

    /**
     * With the listener removed, no slider change can send a timeout while disconnected.
     */
    protected void disableChangeLockTimeoutButtonState(){
        mSleepTimeoutSeekbar.setAlpha(DISABLED_ALPHA);
        mSleepTimeoutSeekbar.setEnabled(false);
        mSleepTimeoutSeekbar.setOnSeekBarChangeListener(null);
        mSleepTimeoutText.setText(mContext.getString(R.string.disconnected_timeout));
    }

    /**
     * Returns the minutes it displayed, so callers store or send exactly the shown value.
     */
    protected int updateSleepTimeoutTextByPercentage(int progress) {
        int newTimeOutMins = getTimeOutMinsFromPercentage(progress);
        mSleepTimeoutText.setText(mContext.getResources().getQuantityString(R.plurals.mins_parameter, newTimeOutMins, newTimeOutMins));
        return newTimeOutMins;
    }

    /**
     * Example: progress 50 gives round(12.5) = 13, plus 5, so 18 minutes. Progress 0 and 100 give
     * the two ends of the range.
     */
    protected int getTimeOutMinsFromPercentage(int progress) {
        // from 5 to 30 mins,
        // WHEEL_TIMEOUT_RANGE = 25
        // MIN_WHEEL_TIMEOUT = 5;
        return (int) (Math.round(WHEEL_TIMEOUT_RANGE * ((double) progress / (double) 100)) + MIN_WHEEL_TIMEOUT);
    }

    /**
     * The click listener that opens the OTA screen is set on every call and removed only in the
     * up-to-date branch. An update in progress or the bootloader state takes precedence over the
     * connection, sets only the in-progress text and leaves the badges as they were. The
     * update-available badge needs both a connection and the badge manager's pending-update flag.
     */
    protected void updateFirmwareButtonState(boolean isConnectedToCurrentWheel) {
        mUpdateFirmwareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.OTA_UPDATE));
            }
        });
        if (mFirmwareUpdater.isUpdateInProgress() || mFirmwareUpdater.isInBootloader()) {
            mUpdateFirmwareText.setText(getString(R.string.ota_update_in_progress));
            mUpdateFirmwareButton.setAlpha(ENABLED_ALPHA);
        } else if (isConnectedToCurrentWheel && mBadgeManager.getWheelUpdateStatus()) {
            mUpdateFirmwareText.setText(getString(R.string.firmware));
            mUpdateFirmwareButton.setAlpha(ENABLED_ALPHA);
            mUpdateWheelBadge.setVisibility(View.VISIBLE);
            mFirmwareUpToDateBadge.setVisibility(View.GONE);
        } else {
            mUpdateFirmwareText.setText(getString(R.string.firmware));
            mUpdateFirmwareButton.setAlpha(ENABLED_ALPHA);
            mUpdateFirmwareButton.setOnClickListener(null);
            mUpdateWheelBadge.setVisibility(View.GONE);
            mFirmwareUpToDateBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looked up by this wheel's serial. onResume treats a null result as no known version.
     */
    public String getFirmwareVersion() {
        return mDeviceInfoCollector.getFirmwareVersionForSerial(mWheel.getSerialNumber());
    }

    /**
     * An inner, non-static class, so each instance refers to its fragment. It pairs a tire-width
     * label with the radius that setWheelRadius matches against.
     */
    public class TireSize {

        private final String mRangeText;
        private final double mWheelRadius;

        TireSize(String rangeText, double wheelRadius) {
            mRangeText = rangeText;
            mWheelRadius = wheelRadius;
        }

        String getRangeText() {
            return mRangeText;
        }

        double getWheelRadius() {
            return mWheelRadius;
        }

    }
}
