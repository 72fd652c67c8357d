/*
 * Hosts the main screen, made of a pager whose pages 0 and 1 are the trip list and settings, a
 * three-tab bottom bar, a central wheel button, and a connection bar that shows the connected or
 * auto-connect wheel and its battery. It subscribes to the event bus for wheel connection,
 * battery, speed, hazard, fault, firmware and user events, and turns them into UI updates or into
 * launching the ride, connection or fault screen. The flags mIsResumed, mFaultScreenOpened,
 * mRideScreenPending and mRideScreenOpen coordinate those launches. Screens start only while the
 * activity is resumed, and onResume reopens the ride screen after a fault screen closes. onCreate
 * injects dependencies and binds views before anything uses them, and registers with the bus last;
 * onDestroy unregisters. Battery temperature alerts and push messages travel as ordered broadcasts
 * that carry a JSON NotificationMessage.
 */
package com.weltatia.mywheel.sharedui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.FaultScreenActivity;
import com.weltatia.mywheel.service.SpAppDataUpdater;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.UriHandler;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.service.bluetooth.models.WheelBatteryData;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.SpGson;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.thirdparty.NotificationMessage;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.progress.ConnectionBarBatteryLevelView;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.PopupFirmwareUpdate;
import com.weltatia.mywheel.ui.PopupHandler;
import com.weltatia.mywheel.ui.PopupWheelAccess;
import com.weltatia.mywheel.ui.PopupWheelRegistration;
import com.weltatia.mywheel.ui.RideFragment;
import com.weltatia.mywheel.ui.SplashActivity;
import com.weltatia.mywheel.ui.settings.ProfilePresenter;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Contains the logic to handle navigation between screens and monitoring connection/user data.
 * Allows the RideScreenActivity and FaultScreenActivity to be shown on top of it.
 */
public class RootActivity extends CoreServiceActivity {
    /**
     * Wheel button opacity. The button is half transparent while the wheel is in its bootloader
     * and the button is disabled, and fully opaque otherwise (see validateButtonText).
     */
    private static final float DISABLED_WHEEL_BUTTON_ALPHA = .5f;
    private static final float ENABLED_WHEEL_BUTTON_ALPHA = 1f;

    /**
     * Shared-preferences key that persists mNotificationIsShowing, so onCreate can restore whether
     * a battery temperature alert is already out.
     */
    private static final String BATTERY_NOTIFICATION_IS_SHOWING_FLAG = "BATTERY_NOTIFICATION_IS_SHOWING_FLAG";
    /**
     * Categories written into the NotificationMessage of the battery alert broadcast. The cancel
     * category is sent when both temperatures are back within bounds or when the wheel
     * disconnects.
     */
    public static final String CANCEL_BATTERY_NOTIFICATION = "CANCEL_BATTERY_NOTIFICATION";
    public static final String BATTERY_TOO_COLD_NOTIFICATION = "BATTERY_TOO_COLD_NOTIFICATION";
    public static final String BATTERY_TOO_HOT_NOTIFICATION = "BATTERY_TOO_HOT_NOTIFICATION";

    /**
     * The Constant LOCATION_PERMISSION_REQUEST_CODE.
     */
    public final static int LOCATION_PERMISSION_REQUEST_CODE = 75;

    /**
     * Cell temperature bounds used by checkBatteryRange. Above MAX sends the hot alert and below
     * MIN sends the cold alert.
     */
    private final static double MAX_CELL_TEMP = 40.0;
    private final static double MIN_CELL_TEMP = 0.0;

    /** The Constant ANIMATION_DURATION. */
    public static final int ANIMATION_DURATION = 500;


    /** The Constant TRIP_DETAILS_REQUEST. */
    public static final int TRIP_DETAILS_REQUEST = 15;

    /**
     * From the TripDetailsScreen to this Activity
     */
    /** The Constant TRIP_DETAILS_TRIP_RESULT. */
    public static final int TRIP_DETAILS_TRIP_RESULT = 1;

    /** The Constant TRIP_DETAILS_CONNECT_RESULT. */
    public static final int TRIP_DETAILS_CONNECT_RESULT = 2;

    /** The Constant TRIP_DETAILS_PROFILE_RESULT. */
    public static final int TRIP_DETAILS_PROFILE_RESULT = 3;

    /** The Constant HUB_LOCATOR_TRIP_LIST_RESULT. */
    public static final int HUB_LOCATOR_TRIP_LIST_RESULT = 4;

    /** The Constant LOCATOR_CONNECT_RESULT. */
    public static final int LOCATOR_CONNECT_RESULT = 5;

    /**
     * Duration in milliseconds of the bottom bar and wheel button fades, passed to the view
     * animator's setDuration.
     */
    private static final int BOTTON_NAV_ANIMATION_DURATION = 50;


    /**
     * Keeps track of whether a bottom navigation bar animation (show or hide) is in progress,
     * To prevent conflicting animation calls (eg. alpha(0) + alpha(1).
     */
    boolean mBottomNavAnimating = false;

    /** The m sp pager. */
    @Bind(R.id.pager)
    protected SpViewPager mSpPager;

    /** The m bottom nav. */
    @Bind(R.id.bottom_navigation)
    protected AHBottomNavigation mBottomNav;

    /**
     * Parent of the bottom bar. animateBottomNavOut and animateBottomNavIn change its alpha and
     * visibility.
     */
    @Bind(R.id.bottom_navigation_container)
    protected View mBottomNavContainer;

    @Inject
    public FragmentManager mFragmentManager;

    @Inject
    public Context mContext;

    @Inject
    public AutoConnector mAutoConnector;

    @Inject
    public SpDeviceCommunicationManager mSpDeviceCommunicationManager;

    @Inject
    public SpDeviceConnectionManager mSpDeviceConnectionManager;

    @Inject
    public SpDeviceManagerProvider mSpDeviceManagerProvider;

    @Inject
    public WheelManager mWheelManager;

    @Inject
    public WheelHazardHandler mWheelHazardHandler;

    @Inject
    public WheelFaultHandler mWheelFaultHandler;

    @Inject
    public WheelAuthManager mWheelAuthManager;

    @Inject
    public PopupHandler mPopupHandler;

    @Inject
    public ProgressView mProgressView;

    @Inject
    public SpUserManager mSpUserManager;

    @Inject
    public TripRecordManager mTripRecordManager;

    @Inject
    public WheelAccessRequestManager mWheelAccessRequestManager;

    @Inject
    public FirmwareUpdater mFirmwareUpdater;

    @Inject
    public PopupWheelRegistration mPopupRegistration;

    @Inject
    public PopupWheelAccess mPopupWheelAccess;

    @Inject
    public BadgeManager mBadgeManager;

    @Inject
    public DeviceInfoServiceCollector mDeviceInfoServiceCollector;

    @Inject
    public SharedPrefUtils mSharedPrefUtils;

    @Inject
    public UriHandler mUriHandler;

    @Inject
    public SpAppDataUpdater mSpAppDataUpdater;

    @Inject
    public AndroidApiClient mAndroidApiClient;

    /**
     * Container of the wheel button. animateBottomNavIn fades it in together with the bottom bar.
     */
    @Bind(R.id.wheel_button_container)
    protected  View mWheelButtonContainer;

    /**
     * Central wheel button. A click calls onWheelClick, and validateButtonText enables or disables
     * it.
     */
    @Bind(R.id.main_circular_nav_button)
    public ImageButton mWheelButton;

    @Bind(R.id.wheel_button_text)
    protected TextView mWheelButtonText;

    /**
     * Connection bar root. updateConnectionBar decides which of the tab, its status line and its
     * battery container are visible.
     */
    @Bind(R.id.connection_tab)
    public View mConnectionTab;

    @Bind(R.id.connection_tab_status)
    public TextView mConnectionTabStatus;

    @Bind(R.id.connection_tab_battery_container)
    public View mBatteryContainer;

    @Bind(R.id.connected_small_tab_wheel_name)
    public TextView mConnectedSmallTabWheelName;

    @Bind(R.id.connected_small_tab_battery_level)
    public ConnectionBarBatteryLevelView mBatteryLevelView;

    @Bind(R.id.connected_small_tab_battery_level_text)
    public TextView mBatteryLevelText;

    /**
     * Created in setUpViewPager. getMainFrag and changeMainFrag read it, so neither may run before
     * onCreate has set up the pager.
     */
    private SpPagerAdapter mSpPagerAdapter;

    /**
     * Last battery charge scaled to a percentage. onWheelBatteryDataUpdate sets it on the UI
     * thread.
     */
    private double mBatteryPercent;
    /**
     * Guards showProgress and hideProgress so only one progress dialog is shown at a time. It is
     * cleared again when the dialog is cancelled.
     */
    protected boolean progressShown = false;
    /**
     * True while a daily update check is running, so checkForDailyUpdates does not start a second
     * one.
     */
    private boolean mIsCheckingVersion = false;

    /**
     * When true, onResume reopens the ride screen. A disconnect clears it.
     */
    public boolean mIsCurrentlyOverSpeed = false;

    /**
     * Wheel whose config was last applied in onWheelConfigRead. It is compared by reference, so
     * the speed cap check runs once for each newly resolved Wheel object.
     */
    public Wheel mCurrentWheel;

    /**
     * Whether a battery temperature alert is currently out. setNotificationState changes it so the
     * stored preference stays in step, and onCreate restores it from that preference.
     */
    public boolean mNotificationIsShowing;

    /**
     * Inflated navigation layout. Views are bound from it, and its height is compared with the
     * window's to detect the soft keyboard.
     */
    protected View mRootView;

    /**
     * Value to check if UserManager's NewUserEvent was ever fired
     */
    protected boolean mReceivedUserEvent = false;

    /**
     * Whether the ride screen should be opened once the fault screen has been closed.
     */
    private boolean mRideScreenPending = false;

    /**
     * Was fault screen launched already?
     */
    private boolean mFaultScreenOpened = false;

    /**
     * Was ride screen launched already?
     */
    private boolean mRideScreenOpen = false;

    /**
     * Deep linking uri that could not be handled right away. Handled during {@link #onCreate(Bundle)}.
     */
    private Uri mPendingUri = null;

    /**
     * Whether Activity is resumed and can start RideScreen via Auto Connect or Wheel button click. Is false
     * when Ride or Fault screens are open.
     */
    protected boolean mIsResumed = false;

    /**
     * Whether we are currently listening for push broadcasts (only when in foreground)
     * Used to prevent double registrations
     */
    private boolean mIsPushReceiverRegistered = false;

    /**
     * Whether keyboard is currently visible
     */
    private boolean mIsKeyboardUp = false;


    /**
     * Click handler for the wheel button. openRideScreen ignores the click unless the activity is
     * resumed.
     */
    @OnClick(R.id.main_circular_nav_button)
    public void onWheelClick(){
        openRideScreen();

    }

    /**
     * Did the user click the Connect button and we need to open the RideScreen? Or, has the app connected to
     * a wheel while we are NOT on the RideScreen or FaultScreen? Should be called directly from user interaction
     * only if {@link #mIsResumed} is true.
     */
    public void openRideScreen() {
        // Returns at once when paused, because a Ride or Fault screen is then on top and another
        // launch would stack screens.
        if (!mIsResumed) return;
        WheelDataServiceCollector wheelDataServiceCollector = mSpDeviceManagerProvider
                .getWheelDataServiceCollector();
        // While the wheel is in its bootloader, neither the ride screen nor the connection screen
        // opens.
        if (wheelDataServiceCollector.isInBootloader()) {
            // Don't open if updating firmware.
            return;
        }
        // Any active hazard or fault takes precedence, so the fault screen opens first.
        // mRideScreenPending, together with the mFaultScreenOpened mark set by openFaultScreen,
        // makes onResume open the ride screen once the fault screen is closed.
        if (!mWheelHazardHandler.getHazardMap().isEmpty() || !mWheelFaultHandler.getFaultMap().isEmpty()) {
            mRideScreenPending = true;
            openFaultScreen();
        } else {
            Intent i = null;
            // An authenticated connection goes straight to the ride screen. Otherwise the
            // connection screen opens so the user can connect first.
            if (mSpDeviceConnectionManager.isAuthenticated()) {
                i = new Intent(RootActivity.this, RideScreenActivity.class);
            } else {
                i = new Intent(RootActivity.this, ConnectionActivity.class);
            }
            startActivity(i, ActivityOptions
                    .makeCustomAnimation(getApplicationContext(), R.anim.slide_up_from_bottom, R.anim.slide_up_out)
                    .toBundle());
            // Marking the screen open lets onResume tell, on return, whether a ride screen was
            // interrupted by the fault screen. The mark is set after a connection-screen launch
            // too.
            mRideScreenPending = false;
            mRideScreenOpen = true;
        }
    }

    /**
     * Sets the current wheel model and caps the assist speed limit of slow wheels.
     */
    @Subscribe
    public void onWheelConfigRead(WheelDataServiceCollector.WheelConfigDataEvent event) {
        // Resolves the wheel record from the serial read by the device info service. When the
        // serial has no known wheel the result is null, and nothing changes.
        String wheelSerial = mDeviceInfoServiceCollector.getWheelSerial();
        Wheel wheel = mWheelManager.getWheelForSerial(wheelSerial);
        // Reference comparison, so the cap logic runs only when the manager returns a different
        // Wheel object from the last one applied.
        if(wheel != null && wheel != mCurrentWheel) {
            mCurrentWheel = wheel;
            double speedLimit = event.getWheelConfigData().getAssistSpeedLimit();
            double maxSpeedLimit = mCurrentWheel.getMaxAssistSpeedLimit();
            // For slow wheels the configured assist limit may not exceed the model maximum. For
            // example, a stored limit of 25 with a maximum of 20 is reported to analytics and then
            // written to the wheel as 20 km/h. Limits at or below the maximum are left alone.
            if(WheelUtils.isSlowWheel(mCurrentWheel)) {
                if(speedLimit > maxSpeedLimit) {
                    // We need to set the speed limit to the max speed assist limit
                    SegmentUtils.userUpdatedMaxSpeedAssist(maxSpeedLimit, this);
                    mSpDeviceCommunicationManager.setSpeedLimitInKmPerHour(maxSpeedLimit);
                }
            }
        }
    }

    /**
     * Updates the battery level container with the latest values from the wheel.
     */
    @Subscribe
    public void onWheelBatteryDataUpdate(
            final WheelDataServiceCollector.WheelBatteryDataEvent event) {

        // Posted with runOnUiThread because views may only be touched on the UI thread, while the
        // bus event may be delivered on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WheelBatteryData wheelBatteryData = event.getWheelBatteryData();

                // Convert to percent
                mBatteryPercent = UiUtils.scaleBatteryPercentage(wheelBatteryData
                        .getBatteryCharge() * 100);

                // The view animates to the scaled value. For example, a charge of 0.5 becomes 50
                // before scaleBatteryPercentage adjusts it.
                mBatteryLevelView.animateBatteryLevel((float) mBatteryPercent);

                // The text rounds up, so a scaled 42.1 is shown as 43 through the percent format
                // string.
                mBatteryLevelText.setText(
                        getString(R.string.percent, (int) Math.ceil(mBatteryPercent)));
            }

        });
    }

    /**
     * Only battery-type updates are checked against the temperature bounds; other update types are
     * ignored.
     */
    @Subscribe
    public void onWheelUpdateEvent(WheelDataServiceCollector.WheelUpdateEvent event) {
        if (event.getType().equals(WheelDataServiceCollector.WheelUpdateEvent.WheelUpdateEventType.WHEEL_BATTERY)) {
            checkBatteryRange(event.getWheelBatteryData());
        }
    }

    /**
     * While this screen is resumed, a reported speed at or above RideFragment.SPEED_THRESHOLD
     * opens the ride screen on its own. While paused, the event is ignored.
     */
    @Subscribe
    public void onWheelData1Update(WheelDataServiceCollector.WheelData1Event event) {
        if (!mIsResumed) return;
        if (event.getWheelData1().getSpeed() >= RideFragment.SPEED_THRESHOLD) {
            openRideScreen();
        }
    }

    /**
     * Received when a new user has been set.
     */
    @Subscribe
    public void onDifferentUser(SpUserManager.NewUserEvent event) {
        // Set before checkForDailyUpdates, which skips the check until a user event has arrived.
        mReceivedUserEvent = true;
        checkForDailyUpdates();
        // Identifies the user to analytics by id, with the email as a trait. A null current user
        // skips this step.
        if(mSpUserManager.getCurrentUser() != null) {
            Analytics.with(this)
                    .identify(mSpUserManager.getCurrentUser().getUserId(),
                            new Traits().putEmail(mSpUserManager.getCurrentUser().email), null);
        }
    }

    /**
     * Received when user does not exist or is signing out. Need to leave the Activity right away.
     */
    @Subscribe
    public void onUserLogout(SpUserManager.UserLogoutEvent event) {
        // Goes to the splash screen and closes this activity. The badge refresh runs while the
        // views are still bound.
        startActivity(new Intent(this, SplashActivity.class));
        updateProfileBadge();
        finish();
    }

    /**
     * Updates the wheel button and the connection bar. When the wheel is disconnected, the battery
     * notification and battery level are reset.
     */
    @Subscribe
    public void onWheelConnectionStateChange(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        // The button text is refreshed for every state. Only DISCONNECTED also resets over-speed,
        // the battery alert (both the cancel broadcast and the stored flag) and the battery
        // display.
        validateButtonText();
        switch (event.getState()) {
            case DISCONNECTED:
                mIsCurrentlyOverSpeed = false;
                updateProfileBadge();
                sendBatteryNotificationBroadcast(CANCEL_BATTERY_NOTIFICATION);
                setNotificationState(false);
                mBatteryLevelView.animateBatteryLevel(0);
                mBatteryContainer.setVisibility(View.GONE);
                break;
            default:
                // no-op
        }
        // Runs for every state, after any disconnect reset, so the bar reflects the new connection
        // state.
        updateConnectionBar();
    }

    @Subscribe
    public void onWheelUiHazard(WheelHazardHandler.WheelUiHazardEvent event) {
        // The event alone does not open anything. The fault screen opens only while the hazard map
        // still holds entries.
        if (mWheelHazardHandler.getHazardMap().isEmpty()) {
            return;
        }
        openFaultScreen();
    }

    @Subscribe
    public void onWheelUiFaultEvent(WheelFaultHandler.WheelUiFaultEvent event) {
        // As with hazards, the fault screen opens only while the fault map still holds entries.
        if (mWheelFaultHandler.getFaultMap().isEmpty()) {
            return;
        }
        openFaultScreen();
    }

    /**
     * Opens the fault screen if it isn't already open.
     */
    public void openFaultScreen() {
        // Launches only when resumed and not already launched, but sets the mark in both cases.
        // onResume reads the mark to decide whether to reopen the ride screen, and then clears it.
        if (mIsResumed && !mFaultScreenOpened) {
            startActivity(new Intent(RootActivity.this, FaultScreenActivity.class));
        }
        mFaultScreenOpened = true;
    }

    @Subscribe
    public void onUpdateAvailable(FirmwareUpdater.FirmwareUpdateRequestEvent updateRequestEvent) {
        // posted from the firmware check's background thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProfileBadge();
            }
        });
    }

    /**
     * Completion refreshes both the profile badge and the connection bar, which shows an updating
     * status only while the wheel is in its bootloader.
     */
    @Subscribe
    public void onUpdateComplete(FirmwareUpdater.FirmwareUpdateCompleteEvent updateCompleteEvent) {
        updateProfileBadge();
        updateConnectionBar();
    }

    /**
     * Auto-connect changes can change the active wheel that the connection bar names.
     */
    @Subscribe
    public void onAutoConnectEvent(AutoConnector.AutoConnectEvent event) {
        updateConnectionBar();
    }

    /**
     * Fades the container to transparent, then removes it from layout when the fade ends. The
     * whole call is skipped while another fade is running, so a hide requested during a show is
     * dropped.
     */
    public void animateBottomNavOut() {

        if (!mBottomNavAnimating) {

            mBottomNavAnimating = true;
            mBottomNavContainer.clearAnimation();
            mBottomNavContainer.animate().alpha(0).setDuration(BOTTON_NAV_ANIMATION_DURATION).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBottomNavContainer.setVisibility(View.GONE);
                            mBottomNavAnimating = false;
                        }
                    });

        }
    }

    /**
     * Unlike the hide, this runs even while another fade is in progress. Visibility is restored
     * before the fade so the alpha change shows. When the fade ends, the bar is brought to the
     * front and the animating flag is cleared.
     */
    protected void animateBottomNavIn() {

        mBottomNavAnimating = true;
        mBottomNavContainer.clearAnimation();
        mBottomNavContainer.setVisibility(View.VISIBLE);
        mBottomNavContainer.animate().alpha(1).setDuration(BOTTON_NAV_ANIMATION_DURATION).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBottomNav.bringToFront();
                        mBottomNavAnimating = false;
                    }
                });

        // The wheel button container fades in alongside the bar with the same duration, and is
        // brought to the front when its own fade ends.
        mWheelButtonContainer.clearAnimation();
        mWheelButtonContainer.setVisibility(View.VISIBLE);
        mWheelButtonContainer.animate().alpha(1).setDuration(BOTTON_NAV_ANIMATION_DURATION).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mWheelButtonContainer.bringToFront();

                    }
                });

    }


    /**
     * At most one alert is raised at a time. Hot is checked before cold, and neither fires while
     * an alert is showing. The alert is cancelled only once both readings are strictly inside the
     * bounds. For example, a max of 42 sends the hot alert, a later max of 39 with a min of 5
     * cancels it, and a max of exactly 40 leaves it showing.
     */
    protected void checkBatteryRange(WheelBatteryData batteryData) {
        double maxCellTemperature = batteryData.getBatteryMaxCellTemperature();
        double minCellTemperature = batteryData.getBatteryMinCellTemperature();
        if (maxCellTemperature > MAX_CELL_TEMP && !mNotificationIsShowing) {
            sendBatteryNotificationBroadcast(BATTERY_TOO_HOT_NOTIFICATION);
            setNotificationState(true);
        } else if (minCellTemperature < MIN_CELL_TEMP && !mNotificationIsShowing) {
            sendBatteryNotificationBroadcast(BATTERY_TOO_COLD_NOTIFICATION);
            setNotificationState(true);
        } else if (mNotificationIsShowing && minCellTemperature > MIN_CELL_TEMP && maxCellTemperature < MAX_CELL_TEMP) {
            sendBatteryNotificationBroadcast(CANCEL_BATTERY_NOTIFICATION);
            setNotificationState(false);
        }
    }

    /**
     * Packs the category into a JSON NotificationMessage under KEY_PUSH_DATA, the same extra the
     * push receiver reads. It is sent as an ordered broadcast with no receiver permission, so
     * matching receivers run one at a time in priority order.
     */
    void sendBatteryNotificationBroadcast(String category) {
        final NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.category = category;

        final String pushData = SpGson.getGson().toJson(notificationMessage);

        Intent intent = new Intent();
        intent.setAction("com.weltatia.mywheel.BATTERY_ALERT_PUSH");
        intent.putExtra("KEY_PUSH_DATA", pushData);

        sendOrderedBroadcast(intent, null);
    }

    /**
     * Keeps the field and its shared-preferences copy in step, so a recreated activity restores
     * the state in onCreate.
     */
    void setNotificationState(boolean state) {
        mNotificationIsShowing = state;
        mSharedPrefUtils.save(BATTERY_NOTIFICATION_IS_SHOWING_FLAG, state);
    }

    /**
     * Immutable bus event carrying whether the soft keyboard is up. The layout listener posts it
     * when keyboardStateChanged detects a transition.
     */
    public static class SoftKeyboardUpdateEvent {

        private final boolean mIsKeyboardUp;

        public SoftKeyboardUpdateEvent(boolean isKeyboardUp) {
            mIsKeyboardUp = isKeyboardUp;
        }

        public boolean isKeyboardUp() {
            return mIsKeyboardUp;
        }
    }

    /**
     * Otto calls this producer when a subscriber registers, so the subscriber receives the current
     * keyboard state right away.
     */
    @Produce
    public SoftKeyboardUpdateEvent produceSoftKeyboardEvent() {
        return new SoftKeyboardUpdateEvent(mIsKeyboardUp);
    }

    /**
     * In the bootloader the button is blanked, dimmed and disabled. Otherwise it is re-enabled at
     * full opacity and labelled Ride when authenticated or Connect when not, matching where
     * openRideScreen would go.
     */
    public void validateButtonText(){
        WheelDataServiceCollector wheelDataServiceCollector = mSpDeviceManagerProvider.getWheelDataServiceCollector();
        if(wheelDataServiceCollector.isInBootloader()){
            mWheelButtonText.setText("");
            mWheelButton.setAlpha(DISABLED_WHEEL_BUTTON_ALPHA);
            mWheelButton.setEnabled(false);
        } else{
            mWheelButton.setAlpha(ENABLED_WHEEL_BUTTON_ALPHA);
            mWheelButton.setEnabled(true);
            if (mSpDeviceConnectionManager.isAuthenticated()) {
                mWheelButtonText.setText(getString(R.string.ride));
                SpLog.i("CONNECTION_DEBUG", "Setting ride button text to 'Ride'");
            } else {
                SpLog.i("CONNECTION_DEBUG", "Setting ride button text to 'Connect'");
                mWheelButtonText.setText(getString(R.string.connect));
            }
        }
    }

    @Subscribe
    public void onBackPressedFromProfileEvent(
        ProfilePresenter.BackPressedFromProfileEvent event) {
        // Pressing back from the profile returns to the trip list tab.
        changeMainFrag(RootFragmentType.TRIP_LIST);
    }

    /**
     * Looks up the fragment for the pager's current page through the adapter.
     */
    public Fragment getMainFrag() {
        Fragment frag = mSpPagerAdapter.getItem(mSpPager.getCurrentItem());
        return frag;
    }

    /**
     * Switches the pager page and the bottom tab together. Their indexes differ because the middle
     * tab has no page: the trip list is page 0 and tab 0, and settings is page 1 and tab 2.
     */
    public void changeMainFrag(RootFragmentType tripsList) {
        // Do nothing if we are already on this fragment
        if (mSpPagerAdapter.getCurrentFragmentType(mSpPager.getCurrentItem()) == tripsList) {
            return;
        }

        switch (tripsList) {
            case TRIP_LIST:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                mSpPager.setCurrentItem(0);
                mSpPagerAdapter.notifyDataSetChanged();
                // The false argument keeps the tab listener from firing, so this does not call
                // back into changeMainFrag.
                mBottomNav.setCurrentItem(0, false);
                // Returning to trips also resets the settings page to its landing screen, so the
                // next visit starts there.
                mSpPagerAdapter.getSettingsPresenter().changeToProfileLandingScreen();
                break;
            case SETTINGS:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                // The settings presenter is refreshed before its page is shown.
                mSpPagerAdapter.getSettingsPresenter().updateUiOnServiceConnected();
                mSpPager.setCurrentItem(1);
                mSpPagerAdapter.notifyDataSetChanged();

                mBottomNav.setCurrentItem(2, false);
                if (mFirmwareUpdater != null) {
                    // Compare the wheel's firmware version with the one from the API
                    mFirmwareUpdater.checkApiFirmwareVersion();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up base functionality such as the google play services API check, views, navigation and receiver
     * @param savedInstanceState
     */
    @SuppressLint({"NewAPI", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Google Play services are checked first. When there is a problem, the platform error
        // dialog is shown, but setup continues either way.
        checkForGoogleApiAvailability();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Injection must come before any use of the @Inject fields below.
        getSpDaggerComponent().inject(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated by hand and kept in mRootView, which ButterKnife binds and the keyboard
        // listener measures.
        mRootView = inflater.inflate(R.layout.navigation, null, false);
        setContentView(mRootView);
        ButterKnife.bind(this, mRootView);

        addKeyboardStateListener();

        // The bottom bar needs its items and the pager needs its adapter before changeMainFrag
        // selects the trip list. A first getCurrentFragmentType call on an unset adapter would
        // fail.
        setUpBottomNav();
        setUpViewPager();

        updateProfileBadge();
        changeMainFrag(RootFragmentType.TRIP_LIST);

        // Restores whether a battery alert was out when the activity was last destroyed,
        // defaulting to false.
        mNotificationIsShowing =
            mSharedPrefUtils.getBool(BATTERY_NOTIFICATION_IS_SHOWING_FLAG, false);

        if(mPendingUri != null) {
            mUriHandler.handleUri(mPendingUri, mSpUserManager.getCurrentUser());
            mPendingUri = null;
        }

        registerPushReceiver();
        // Registering last means bus events, and Otto producers' initial events, reach this
        // activity only after its views and adapter exist.
        mBus.register(this);
    }

    /**
     * Listens for layout changes to check if keyboard is opened or closed. Used for hiding the bottom bar
     * when it appears.
     */
    private void addKeyboardStateListener() {

        // Each global layout pass re-measures. An event goes out only on an actual transition, and
        // only once mBus is set.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (keyboardStateChanged(mRootView) && mBus != null) {
                    mBus.post(new SoftKeyboardUpdateEvent(mIsKeyboardUp));
                }
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Adds three tabs. The listener handles positions 0 and 2; selecting the middle tab does
     * nothing, yet the listener still returns true.
     */
    private void setUpBottomNav() {
        mBottomNav.setAccentColor(android.support.v4.content.ContextCompat.getColor(this, R.color.sp_red));
        List<com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem> list = new ArrayList<>();
        list.add(new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(R.string.trips,
                R.drawable.btn_trips_off, R.color.red));
        list.add(new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(R.string.home, R.drawable.btn_trips_off,
                R.color.red));
        list.add(new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(R.string.profile_nav,
                R.drawable.btn_profile_off, R.color.red));
        for (com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem item : list) {
            mBottomNav.addItem(item);
        }
        mBottomNav.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override public boolean onTabSelected(int position, boolean wasSelected) {
                switch (position) {
                    case 0:
                        changeMainFrag(RootFragmentType.TRIP_LIST);
                        break;
                    case 2:
                        changeMainFrag(RootFragmentType.SETTINGS);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * isGooglePlayServicesAvailable returns 0 when the services are usable. Any other code goes to
     * getErrorDialog, which can return null, and then no dialog is shown.
     */
    private void checkForGoogleApiAvailability() {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        Integer availability = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (availability != 0) {
            Dialog dialog = googleApiAvailability.getErrorDialog(this, availability, 0);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    protected void setUpInstabug() {
        // Invoke Instabug with a two finger swipe to the left
        Instabug.changeInvocationEvent(InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((BackStackFragment) getMainFrag()).onBackPressed();
                break;
            default:
                break;
        }

        // Returns true for every item, so the selection counts as consumed.
        return true;
    }

    /**
     * Swiping is disabled, so pages change only through changeMainFrag. Page changes are mirrored
     * onto the bar, with page 1 mapping to tab 2.
     */
    public void setUpViewPager() {
        mSpPagerAdapter = new SpPagerAdapter(getSupportFragmentManager());
        mSpPager.setAdapter(mSpPagerAdapter);
        mSpPager.setAllowSwiping(false);
        mSpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // The single-argument setCurrentItem does fire the tab listener, but
                        // changeMainFrag then returns early because the pager already shows that
                        // type.
                        mBottomNav.setCurrentItem(position);
                        break;
                    case 1:
                        mBottomNav.setCurrentItem(position + 1);
                        break;
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
        // With two pages, a limit of 1 keeps both created.
        mSpPager.setOffscreenPageLimit(1);
    }

    /**
     * Stores the new intent so that getIntent in onResume sees the latest deep link rather than
     * the one that started the activity.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Called when Activity is first displayed and when it is redisplayed after an activity that was on top
     * of it has been removed (SplashActivity, RideScreen, FaultScreen). Makes sure that there is a user to
     * continue, gets daily updates, and reopens the ride screen if needed.
     */
    @Override protected void onResume() {
        super.onResume();
        setUpInstabug();
        // Finishes only when a user event has arrived and there is still no current user. Before
        // the first event, a missing user is tolerated.
        if (!mReceivedUserEvent || mSpUserManager.getCurrentUser() != null) {
            // Don't of course finish() if just received event
        } else {
            finish(); // No user account. Time to go
        }
        // The intent is cleared after handling, so a later resume does not repeat the deep link or
        // the analytics event.
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
            // We consumed the intent, so we don't need it anymore
            intent.setAction("");
            intent.setData(null);
            intent.removeExtra("SEGMENT_INTENT_KEY");
        }

        mIsResumed = true;
        checkForDailyUpdates();
        // Reopens the ride screen when it was open or pending and the fault screen was shown in
        // between, or when the rider is over speed. Otherwise a previously open ride screen is
        // taken as closed by the user.
        if (((mRideScreenPending || mRideScreenOpen) && mFaultScreenOpened) || mIsCurrentlyOverSpeed) {
            // Open now
            openRideScreen();
        } else {
            mRideScreenOpen = false; // If it's true, it was closed.
        }
        // Cleared after the check, so the next fault starts a fresh launch.
        mFaultScreenOpened = false;

        // With a user present, the battery display restarts from 0 until fresh data arrives, the
        // GATT monitor is started, and the badge is refreshed.
        if (mBottomNav != null && mSpUserManager.getCurrentUser() != null) {
            mBatteryLevelView.animateBatteryLevel((float) 0);
            mSpDeviceConnectionManager.startGattMonitor();
            updateProfileBadge();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before calling super, so no screen launches once pausing has begun.
        mIsResumed = false;
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus delivery to this destroyed activity's views.
        mBus.unregister(this);

        // The flag ensures unregisterReceiver is only called for a receiver that was actually
        // registered, since the call throws otherwise.
        if(mIsPushReceiverRegistered) {
            unregisterReceiver(mPushReceiver);
        }

        // Any trip still being recorded is ended when this activity goes away.
        if (mTripRecordManager != null) {
            mTripRecordManager.forceEndCurrentTrip();
        }
    }

    /**
     * Push broadcasts registered for receiving with broadcast abort while the window has focus.
     *
     * Handles push related to access requests to ride shared wheels and firmware updates.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The broadcast is handled only while this window has focus, and is then aborted so
            // lower-priority receivers skip it. Without focus, the receiver returns and the
            // broadcast continues down the chain.
            if (hasWindowFocus()) {
                abortBroadcast();
            } else {
                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // KEY_PUSH_DATA holds a JSON NotificationMessage, and its category picks the
                    // popup. Categories not listed here show no popup.
                    String payload = intent.getStringExtra("KEY_PUSH_DATA");
                    NotificationMessage pushNotification = new Gson().fromJson(payload, NotificationMessage.class);
                    switch (pushNotification.category) {
                        case "WHEEL_ACCESS_REQUEST":
                            mPopupWheelAccess.handleAccessRequest(pushNotification);
                            break;
                        case "WHEEL_ACCESS_REQUEST_APPROVED":
                            mPopupWheelAccess.handleAccessApproveResponse();
                            break;
                        case "WHEEL_ACCESS_REQUEST_DENIED":
                            mPopupWheelAccess.handleAccessDenyResponse();
                            break;
                        case "WHEEL_ACCESS_GRANTED":
                            mPopupWheelAccess.handleInviteGrantedResponse(pushNotification);
                            break;
                        case "FIRMWARE_UPDATE_AVAILABLE_NOTIFICATION":
                            PopupFirmwareUpdate.handleAvailable(RootActivity.this);
                            break;
                        case "FIRMWARE_UPDATE_COMPLETE_NOTIFICATION":
                            PopupFirmwareUpdate.handleComplete(RootActivity.this);
                            break;
                        case "FIRMWARE_UPDATE_FAILED_NOTIFICATION":
                            PopupFirmwareUpdate.handleFailed(RootActivity.this);
                            break;
                    }
                    // Whatever the category, CoreService is then asked to refresh its pending
                    // request list.
                    Intent gattIntent = new Intent(context, CoreService.class);
                    gattIntent.setAction("com.weltatia.mywheel.ACTION_UPDATE_PENDING_REQ_LIST");
                    context.startService(gattIntent);
                }
            });
        }
    };

    /**
     * Registers the receiver for access approve/deny, invite granted, and firmware
     * update push broadcasts, once.
     */
    private synchronized void registerPushReceiver() {
        // synchronized together with the flag makes repeat calls no-ops. Priority 100 orders this
        // receiver ahead of lower-priority receivers for the same actions, and only senders
        // holding the PUSH permission can reach it.
        if(!mIsPushReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.weltatia.mywheel.WHEEL_ACCESS_PUSH");
            filter.addAction("com.weltatia.mywheel.FIRMWARE_UPDATE_PUSH");
            filter.setPriority(100);
            registerReceiver(mPushReceiver, filter, "com.weltatia.mywheel.permission.PUSH", null);
            mIsPushReceiverRegistered = true;
        }
    }

    /**
     * Fetches daily config from api
     */
    private synchronized void checkForDailyUpdates() {
        // Needs a resumed activity, a received user event and no check already in flight. Both
        // onDifferentUser and onResume call this method, and whichever first meets all three
        // conditions runs it.
        if (!mIsResumed || !mReceivedUserEvent || mIsCheckingVersion) return;
        mIsCheckingVersion = true;
        // onFinally clears the in-flight flag. A true result finishes the activity, and exceptions
        // are swallowed.
        mSpAppDataUpdater.checkForDailyUpdates(new IResultFinallyHandler<Boolean>() {
            @Override
            public void onFinally() {
                mIsCheckingVersion = false;
            }

            @Override
            public void handleResult(Boolean result) {
                if (result) {
                    finish();
                }
            }

            @Override
            public void handleException(Exception e) {
            }
        });
    }

    /**
     * Hide or show the bottom bar. Can be used when the keyboard is visible and bar is a nuisance.
     *
     * @param hide  whether to hide the wheel button and bottom nav bar
     */
    private void updateNavBar(boolean hide) {
        // Hides or shows the tab bar and wheel button directly, without the fade used by the
        // animate methods, and leaves their containers unchanged.
        if (hide) { // Remove nav bar (means the keyboard is probably open)
            mBottomNav.setVisibility(View.GONE);
            mWheelButton.setVisibility(View.GONE);
        } else {
            mBottomNav.setVisibility(View.VISIBLE);
            mWheelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles opening a deep link
     *
     * @param intent            the current intent of the activity, from onResume
     */
    private void handleIntent(Intent intent) {
        // With a handler and a data URI, the link is handled now. Otherwise the intent's data,
        // which may be null, replaces mPendingUri.
        if(mUriHandler != null && intent.getData() != null) {
            // try to handle uri right away
            mUriHandler.handleUri(intent.getData(), mSpUserManager.getCurrentUser());
        } else {
            // store for later
            mPendingUri = intent.getData();
        }

        // An analytics tag found in the extras is sent as an event.
        if( intent.getExtras() != null && intent.getExtras().containsKey("SEGMENT_INTENT_KEY")) {
            SegmentUtils.tagEvent(intent.getStringExtra("SEGMENT_INTENT_KEY"), this);
        }
    }

    /**
     * Checks if user has opened or closed keyboard.
     *
     * @param rootView          rootview of the activity
     * @return true if keyboard has just been opened or closed.
     */
    private boolean keyboardStateChanged(View rootView) {
        boolean stateChanged;
        boolean previousStateIsKeyboardUp = mIsKeyboardUp;
        // The gap is the root view's height minus the layout's height, and it must exceed
        // UiUtils.dpToPx of 200 to count as keyboard up. For example, if that value is 600 px, a
        // 1920 px window over a 1100 px layout gives a gap of 820 and counts as up.
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        mIsKeyboardUp = heightDiff > UiUtils.dpToPx(getApplicationContext(), 200);
        stateChanged = previousStateIsKeyboardUp != mIsKeyboardUp;
        if (stateChanged) {
            // The bars are toggled only on a transition, not on every layout pass.
            updateNavBar(mIsKeyboardUp);
        }
        return stateChanged;
    }

    /**
     * Updates the values for the connection bar. This bar is much like a notification bar
     * that is shown on top of the screen which in this case shows if we are connected to a
     * wheel as well as the battery level. Setting visibility to GONE will make the bar
     * disappear.
     */
    public void updateConnectionBar() {
        // Starts from a default where the tab is shown and both sub-views are hidden, then reveals
        // what the state calls for. That is a connected wheel, an auto-connect target, or nothing,
        // in which case the whole tab hides.
        mConnectionTab.setVisibility(View.VISIBLE);
        mBatteryContainer.setVisibility(View.GONE);
        mConnectionTabStatus.setVisibility(View.GONE);
        if (mSpDeviceConnectionManager.isAuthenticated()) {
            updateConnectionBarForConnectedWheel();
        } else if (mAutoConnector.getActiveWheel() != null) {
            updateConnectionBarForActiveWheel();
        } else {
            mConnectionTab.setVisibility(View.GONE);
        }
    }

    /**
     * Names the connected wheel by its serial, falling back to the unknown-wheel text. In the
     * bootloader, an updating status replaces the battery container.
     */
    private void updateConnectionBarForConnectedWheel() {
        Wheel currentWheel = mWheelManager
                .getWheelForSerial(mDeviceInfoServiceCollector.getWheelSerial());
        if (currentWheel != null) {
            mConnectedSmallTabWheelName.setText(currentWheel.getName());
        } else {
            mConnectedSmallTabWheelName.setText(getString(R.string.unknown_wheel));
        }
        WheelDataServiceCollector wheelDataServiceCollector = mSpDeviceManagerProvider
                .getWheelDataServiceCollector();
        if (wheelDataServiceCollector.isInBootloader()) {
            mConnectionTabStatus.setVisibility(View.VISIBLE);
            mConnectionTabStatus.setText(getString(R.string.autoconnect_updating));
        } else {
            mBatteryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only when getActiveWheel is non-null. The status reads searching when the connection
     * manager reports enabled, and the no-Bluetooth text otherwise.
     */
    private void updateConnectionBarForActiveWheel() {
        mConnectionTabStatus.setVisibility(View.VISIBLE);
        mConnectedSmallTabWheelName.setText(mAutoConnector.getActiveWheel().getName());
        if (mSpDeviceConnectionManager.isEnabled()) {
            mConnectionTabStatus.setText(getString(R.string.autoconnect_searching));
        } else {
            mConnectionTabStatus.setText(getString(R.string.autoconnect_no_bluetooth));
        }
    }

    /**
     * Handles the results returned from the trip details and locator screens.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode alone, whatever the requestCode. Codes 1 to 5 are the results
        // declared above, and result 1 needs no action. Android's RESULT_OK (-1), RESULT_CANCELED
        // (0) and any other code fall through to the superclass.
        switch (resultCode) {
            case TRIP_DETAILS_TRIP_RESULT:
                break;
            case TRIP_DETAILS_CONNECT_RESULT:
                openRideScreen();
                break;
            case TRIP_DETAILS_PROFILE_RESULT:
                changeMainFrag(RootFragmentType.SETTINGS);
                break;
            case HUB_LOCATOR_TRIP_LIST_RESULT:
                changeMainFrag(RootFragmentType.TRIP_LIST);
                break;
            case LOCATOR_CONNECT_RESULT:
                openRideScreen();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showProgress(String message) {
        if (!progressShown) {
            // The cancel listener resets the flag when the user dismisses the dialog, so a later
            // call can show it again.
            mProgressView.showProgress(message, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    progressShown = false;
                }
            });
            progressShown = true;
        }
    }

    public void hideProgress() {
        // Hides only a dialog this activity showed, and resets the flag so the next showProgress
        // works.
        if (progressShown) {
            mProgressView.hideProgress();
            progressShown = false;
        }
    }

    /**
     * Shows or hides the badge on the profile screen based on whether an update is pending or not
     */
    public void updateProfileBadge() {
        // Tab 2 is the profile tab. A single-space notification shows the badge, and the empty
        // string clears it.
        if(mBadgeManager.shouldShowProfileBadge()){
            mBottomNav.setNotification(" ", 2);
        } else {
            mBottomNav.setNotification("", 2);
        }
    }
}
