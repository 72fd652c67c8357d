/*
 * Keeps the bound Android Service in the foreground with one of two notifications, auto-connect or
 * battery, and remembers which one is showing. setService attaches the service, shows the
 * auto-connect notification when a wheel address is saved in preferences, and registers the
 * manager on the event bus. The start methods build and post a notification through
 * startForeground, and stopService drops foreground state only when the named kind is the one
 * currently shown. startBatteryService and stopService use the service without a null check, so
 * setService must come first.
 */
package com.weltatia.mywheel.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ForegroundServiceManager {

    /**
     * Separate notification ids for the two kinds, passed to startForeground.
     */
    private static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 60;
    private static final int BATTERY_NOTIFICATION_ID = 61;

    protected Bus mBus;
    protected SharedPrefUtils mSharedPrefUtils;
    /**
     * Null means no foreground notification is tracked; set by the start methods and cleared by
     * stopService.
     */
    protected ForegroundService mCurrentForegroundService;

    protected Service mService;

    @Inject
    public ForegroundServiceManager(Bus bus, SharedPrefUtils sharedPrefUtils) {
        mBus = bus;
        mSharedPrefUtils = sharedPrefUtils;
    }

    public enum ForegroundService {
        BATTERY, AUTOCONNECT
    }

    public void setService(Service service){
        // Unregisters before the register call below, so swapping in a new service leaves the
        // manager registered on the bus only once.
        if(mService != null) {  //clean up old service if there is one
            mBus.unregister(this);
        }

        mService = service;

        //Check if we should start up autoconnect mode
        String wheelAddress = mSharedPrefUtils.getString("PREF_KEY_AUTOCONNECT_WHEEL", "");
        // The empty-string default stands for no saved wheel, in which case the service starts
        // without a foreground notification.
        if(!wheelAddress.isEmpty()){
            startAutoConnectService();
        }

        mBus.register(this);
    }

    public void startAutoConnectService(){
        // Skips work when no service is attached or auto-connect is already shown; if the battery
        // notification is current, this replaces it.
        if(mService != null && mCurrentForegroundService != ForegroundService.AUTOCONNECT) {
            mCurrentForegroundService = ForegroundService.AUTOCONNECT;
            Intent contentIntentTarget = new Intent(mService, LocationPermissionsRequestActivity.class);

            PendingIntent contentIntent = android.app.PendingIntent.getActivity(mService, 0, contentIntentTarget, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent disableIntent  = new Intent(mService, CoreService.class);
            disableIntent.setAction("DISABLE_AUTO_CONNECT_ACTION");
            // Tapping Disable sends CoreService an intent whose action it can recognise to turn
            // auto-connect off.
            PendingIntent disablePendingIntent = PendingIntent.getService(mService, 0, disableIntent, 0);

            Notification.Builder builder = new Notification.Builder(mService);
            builder.setSmallIcon(R.drawable.ic_donut_sm_white_disconnected);
            builder.setContentTitle("Auto-Connect is on");
            builder.setContentIntent(contentIntent);
            builder.setColor(android.support.v4.content.ContextCompat.getColor(mService, R.color.sp_red));
            // Channel ids exist only from Android O, so older versions build the notification
            // without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("foreground_notification_channel");
            }
            builder.addAction(R.drawable.wheel_button_selector, "Disable", disablePendingIntent);
            mService.startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Unlike the auto-connect path, this has no guard: it always takes over foreground state and
     * reposts the notification, which lets repeated calls refresh the percentage.
     */
    public void startBatteryService(int batteryIcon, double batteryPercentage){
        mCurrentForegroundService = ForegroundService.BATTERY;
        Intent segmentIntent = new Intent(mService, LocationPermissionsRequestActivity.class);
        segmentIntent.putExtra("SEGMENT_INTENT_KEY", mService.getString(R.string.battery_notification));
        // The PendingIntent to launch our activity if the user selects the notification
        PendingIntent contentIntent = android.app.PendingIntent.getActivity(mService, 0, segmentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The cast truncates, so a reading of 73.9 gives the battery_level text followed by "73%".
        String contentTitle = mService.getString(R.string.battery_level) + (int) batteryPercentage + "%";
        Notification.Builder builder = new Notification.Builder(mService);
        builder.setSmallIcon(batteryIcon);
        builder.setContentTitle(contentTitle);
        builder.setContentIntent(contentIntent);
        builder.setColor(android.support.v4.content.ContextCompat.getColor(mService, R.color.sp_red));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("foreground_notification_channel");
        }
        mService.startForeground(BATTERY_NOTIFICATION_ID, builder.build());
    }

    /**
     * Passing null stops whatever is shown; passing a kind that is not current, such as BATTERY
     * while auto-connect is up, leaves the notification in place.
     */
    public void stopService(ForegroundService service){
        if(mCurrentForegroundService == service || service == null) {
            mService.stopForeground(true);
            mCurrentForegroundService = null;
        }
    }

}
