/*
 * Keeps the app's long-lived managers alive in one Android service that activities bind to and
 * that other components reach by starting it with an action. In onCreate it fills its fields from
 * the Dagger component, creates the low-importance notification channel on API 26+, hands itself
 * to ForegroundServiceManager, registers on the Otto bus and starts the GATT monitor.
 * onStartCommand routes each known action to one manager. Bus events about connection, access
 * level and user changes keep crash-report metadata current. The wheel name from the last
 * connection is stored in mWheelName and read by updateCrashlytics.
 */
package com.weltatia.mywheel.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.EventSyncer;
import com.weltatia.mywheel.service.cloud.data.PushTokenSyncer;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;
import com.weltatia.mywheel.service.cloud.data.WheelEventGenerator;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.data.trips.ServiceAlertManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.InstabugMgr;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.service.phone.PhoneStatusManager;
import com.weltatia.mywheel.service.phone.WeeklyUpdateAlarmManager;
import com.weltatia.mywheel.service.phone.WheelBatteryNotifications;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 Service that holds all persistent managers, clients and DBs.
 It also binds to CoreServiceActivity and returns itself.
 */

@Singleton
public class CoreService extends Service {

    /**
     * Intent action strings matched exactly in onStartCommand; an intent with any other action
     * does nothing beyond keeping the service sticky.
     */
    public static final String ACTION_WHEEL_ACCESS_RESPONSE = "ACTION_WHEEL_ACCESS_RESPONSE";
    public static final String ACTION_UPDATE_PENDING_REQ_LIST
            = "com.weltatia.mywheel.ACTION_UPDATE_PENDING_REQ_LIST";
    /**
     * Id of the channel registered by instantiateNotificationChannel on API 26 and above.
     */
    public static final String NOTIFICATION_CHANNEL = "foreground_notification_channel";
    public static final String WEEKLY_ALARM_ACTION = "WEEKLY_ALARM_ACTION";
    public static final String UPDATE_PUSH_TOKEN_ACTION = "UPDATE_PUSH_TOKEN_ACTION";
    /**
     * Extra read only for UPDATE_PUSH_TOKEN_ACTION; if it is absent, getStringExtra yields null
     * and that null goes to addToken.
     */
    public static final String PUSH_TOKEN_EXTRA = "PUSH_TOKEN_EXTRA";
    public static final String DISABLE_AUTO_CONNECT_ACTION = "DISABLE_AUTO_CONNECT_ACTION";

    /**
     * All injected fields are null until the inject call in onCreate; Android runs onCreate before
     * onBind and onStartCommand, so those methods can use them.
     */
    @Inject public Context mContext;
    @Inject public Bus mBus;
    @Inject public TripRecordManager mTripRecordManager;
    @Inject public SpDeviceConnectionManager mSpDeviceConnectionManager;
    @Inject public WheelAccessRequestManager mWheelAccessRequestManager;
    @Inject public WheelBatteryNotifications mWheelBatteryNotifications;
    @Inject public SpUserManager mSpUserManager;
    @Inject public DataStore mDataStore;
    @Inject public SharedPrefUtils mSharedPrefUtils;
    @Inject public WheelManager mWheelManager;
    @Inject public ProgressView mProgressView;
    @Inject public WheelCertificateManager mWheelCertificateManager;
    @Inject public AutoConnector mAutoConnector;
    @Inject protected TripSyncer mTripSyncer;
    @Inject protected InstabugMgr mInstabugMgr;
    @Inject protected EventSyncer mEventSyncer;
    @Inject protected WheelEventGenerator mWheelEventGenerator;
    @Inject public ServiceAlertManager mServiceAlertManager;
    @Inject public WeeklyUpdateAlarmManager mWeeklyUpdateAlarmManager;
    @Inject public PushTokenSyncer mPushTokenSyncer;
    @Inject public LocationMonitor mLocationMonitor;
    @Inject public AndroidApiClient mAndroidApiClient;
    @Inject public ForegroundServiceManager mForegroundServiceManager;

    /**
     * Name of the most recently connected wheel; null until a named device connects, and kept
     * after disconnects.
     */
    private String mWheelName;

    /**
     * Returned by onBind so that clients in the same process can cast it and call getService,
     * getting this running instance and its public managers.
     */
    public class CoreServiceBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    private CoreServiceBinder mBinder = new CoreServiceBinder();

    /**
     * Crash metadata is refreshed for every access level except UNAUTHORIZED.
     */
    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event){
        if (WheelAccessLevel.UNAUTHORIZED != event.getAccessLevel()) {
            updateCrashlytics();
        }
    }

    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent event){
        updateCrashlytics();
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        switch (event.getState()) {
            case CONNECTED:
                // A device without a name keeps the previous mWheelName instead of clearing it.
                if (null != event.getDevice().getName()) {
                    mWheelName = event.getDevice().getName();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((SpApplication)getApplication()).getSpDaggerComponent().inject(this);

        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instantiateNotificationChannel();
        }

        mForegroundServiceManager.setService(this);

        // Registration turns on the @Subscribe handlers, and onDestroy undoes it so a destroyed
        // service gets no more events.
        mBus.register(this);
        mSpDeviceConnectionManager.startGattMonitor();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void instantiateNotificationChannel() {
        final NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        String name = this.getString(R.string.channel_name);
        String description = this.getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;

        // Low importance, with lights and vibration off, keeps notifications on this channel
        // quiet.
        final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, name, importance);
        channel.setDescription(description);
        channel.enableLights(false);
        channel.enableVibration(false);

        // If getSystemService returns null, no channel is created and no error is raised.
        if (null != manager) {
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service that is restarted after being killed can get a null intent, so there is
        // nothing to dispatch.
        if (intent == null || intent.getAction() == null) {
            // START_STICKY is returned on every path, so the system may recreate the service after
            // killing it.
            return Service.START_STICKY;
        }

        switch (intent.getAction()) {

            case ACTION_WHEEL_ACCESS_RESPONSE:
                handleWheelAccessResponse(intent);
                break;

            case ACTION_UPDATE_PENDING_REQ_LIST:
                mWheelAccessRequestManager.syncRequests();
                break;

            case WEEKLY_ALARM_ACTION:
                mWeeklyUpdateAlarmManager.retrieveTripsForWeeklyAlarm(mDataStore, mSpUserManager);
                break;

            case UPDATE_PUSH_TOKEN_ACTION:
                String pushToken = intent.getStringExtra(PUSH_TOKEN_EXTRA);
                mPushTokenSyncer.addToken(pushToken);
                break;

            // Disabling auto-connect both stops the GATT monitor and clears the target wheel; only
            // onCreate starts the monitor again.
            case DISABLE_AUTO_CONNECT_ACTION:
                mSpDeviceConnectionManager.stopGattMonitor();
                mAutoConnector.setAutoconnectWheel(null);
                break;
        }

        return Service.START_STICKY;
    }

    /**
     * Reads the access result and request id from extras, clears the notification for that
     * request, then sends the new status to the server via patchRequest. A missing result extra
     * defaults to false, so it is treated as denied (3).
     */
    protected void handleWheelAccessResponse(Intent i) {
        int newStatus;
        boolean accessPermitted = i.getBooleanExtra("KEY_ACCESS_REQUEST_RESULT", false);
        String requestId = i.getStringExtra("KEY_REQUEST_ID");

        // 2 = permitted, 3 = denied
        newStatus = accessPermitted ? 2 : 3;

        final NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            // Only a notification posted with requestId.hashCode() as its id is cancelled here.
            notificationManager.cancel(requestId.hashCode());
        }

        mWheelAccessRequestManager.patchRequest(requestId, newStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    /**
     * Sets every crash-report key on each call, using empty strings for missing values so data
     * from a previous user or wheel is overwritten.
     */
    private void updateCrashlytics() {

        User user = mSpUserManager.getCurrentUser();
        if (null != user) {

            if (null != user.getUserId()) {
                Crashlytics.setUserIdentifier(user.getUserId());
            } else {
                Crashlytics.setUserIdentifier("");
            }

            // The full name is sent only when firstName is non-null; otherwise the name is
            // blanked.
            if (null != user.firstName) {
                Crashlytics.setUserName(user.getFullName());
            } else {
                Crashlytics.setUserName("");
            }

            if (null != user.email) {
                Crashlytics.setUserEmail(user.email);
            } else {
                Crashlytics.setUserEmail("");
            }
        } else {
            Crashlytics.setUserIdentifier("");
            Crashlytics.setUserName("");
            Crashlytics.setUserEmail("");
        }

        // Empty string is used until a named wheel has connected.
        if (mWheelName != null) {
            Crashlytics.setString("device_name", mWheelName);
        } else {
            Crashlytics.setString("device_name", "");
        }

        // Current user is fetched again here and may be null.
        String userAgent = PhoneStatusManager.getUserAgent(this, mSpUserManager.getCurrentUser());
        Crashlytics.setString("user_agent", userAgent);
    }
}
