/*
 * Sends mileage-based service notifications to wheel owners and repeats the highest-mileage one on
 * a timer. Bus subscriptions feed trip-end odometer readings, or test values, into
 * checkForAlertsAndIncrementTimesSeen, which compares them with a threshold persisted in shared
 * preferences and advances it whenever it is crossed. The 500-mile alert also arms a one-shot
 * AlarmManager broadcast back to this class; onReceive sets a preference flag, and while that flag
 * is true the next trip end below the threshold re-sends the alert. The access level received from
 * the bus decides whether the check does anything.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpUtils;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.ui.settings.SettingsWheelDiagnostics;
import com.weltatia.mywheel.ui.settings.SpPartnerLocatorActivity;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ServiceAlertManager extends BroadcastReceiver
{
    public static final int NOTIFICATION_ID = 57;
    public static final float FIVE_HUNDRED_MILES_IN_KM = 804.672F;
    public static final float ONE_HUNDRED_MILES_IN_KM = 160.934F;
    /**
     * Preference key for the odometer, in kilometers, at which the next alert is due; when unset,
     * the 100-mile value is used.
     */
    public static final String NEXT_SERVICE_NEEDED_IN_KM = "NEXT_SERVICE_NEEDED_IN_KM";
    /**
     * Preference key set true when the reminder alarm fires and cleared whenever the 500-mile
     * alert is sent.
     */
    public static final String SHOULD_NOTIFY_SERVICE_ALARM_KEY = "SHOULD_NOTIFY_SERVICE_ALARM_KEY";
    public static final long FIFTEEN_DAYS_IN_MS = TimeUnit.MILLISECONDS.convert(15, TimeUnit.DAYS);
    public static final String SERVICE_ALARM_ACTION = "com.weltatia.mywheel.SERVICE_ALARM_ACTION";
    public Context mContext;
    public Bus mBus;
    public SharedPrefUtils mSharedPrefUtils;
    protected SpUserManager mUserManager;
    /**
     * Starts unauthorized, so no alert is sent until an access-level event reports the user as
     * owner.
     */
    WheelAccessLevel mWheelAccessLevel = WheelAccessLevel.UNAUTHORIZED;

    /**
     * An instance built here has no injected fields and is not registered on the bus, which is why
     * onReceive sets up its own context and preferences.
     */
    public ServiceAlertManager()
    {
    }

    @Inject
    public ServiceAlertManager(Context context, Bus bus, SharedPrefUtils sharedPrefUtils, SpUserManager spUserManager)
    {
        mContext = context;
        mBus = bus;
        mSharedPrefUtils = sharedPrefUtils;
        mUserManager = spUserManager;
        mBus.register(this);
    }

    @Subscribe
    public void onTripEndedEvent(TripRecordManager.TripEndedEvent tripEndedEvent)
    {
        // The threshold comes from preferences and the repeat delay is fixed at fifteen days; the
        // regression-test handler supplies both itself.
        checkForAlertsAndIncrementTimesSeen(tripEndedEvent.getTotalOdo(),
                                            getNextThresholdInKm(),
                                            tripEndedEvent.getTripOdo(),
                                            FIFTEEN_DAYS_IN_MS);
    }

    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event)
    {
        mWheelAccessLevel = event.getAccessLevel();
    }

    // This is used only for regression testing
    @Subscribe
    public void onRegressionTestServiceAlert(SettingsWheelDiagnostics.RegressionTestServiceAlertEvent regressionTestServiceAlertEvent)
    {
        checkForAlertsAndIncrementTimesSeen(regressionTestServiceAlertEvent.totalOdo,
                                            regressionTestServiceAlertEvent.nextThreshold,
                                            regressionTestServiceAlertEvent.tripOdo,
                                            regressionTestServiceAlertEvent.timerDuration);
    }

    protected void checkForAlertsAndIncrementTimesSeen(Double totalOdo,
                                                       float nextThreshold,
                                                       Double tripOdo,
                                                       long timerDuration)
    {
        // we only want to send notifications if the current user is an owner of the wheel
        if (mWheelAccessLevel == WheelAccessLevel.OWNER)
        {
            // Example with the stored default of 160.934 km: a trip ending at a total of 170 km
            // with a trip of 20 km lands here, and 170 - 20 = 150 is under 160.934, so 100 miles
            // was crossed during this trip; had the trip been 5 km, the 165 km before it would
            // already exceed 100 miles and the ridden message with the total is sent instead.
            if (totalOdo < FIVE_HUNDRED_MILES_IN_KM && totalOdo >= nextThreshold)
            {
                if ((totalOdo - tripOdo) < ONE_HUNDRED_MILES_IN_KM)
                {
                    sendCrossedOneHundredMileNotification();
                }
                else
                {
                    sendHasRiddenOneHundredMileNotification(totalOdo);
                }
                // Advancing the threshold after either message keeps the same alert from firing on
                // the next trip.
                saveNextThreshold(calculateNextThreshold(totalOdo));
            }
            else if (totalOdo >= nextThreshold)
            {
                // At or above 500 miles the threshold moves first, then the alert is sent with its
                // tap target and reminder timer.
                saveNextThreshold(calculateNextThreshold(totalOdo));
                sendFiveHundredMileServiceAlertNotification(totalOdo, timerDuration);
            }
            else if (mSharedPrefUtils.getBool(SHOULD_NOTIFY_SERVICE_ALARM_KEY, false))
            {
                // Below the threshold, but the reminder alarm has fired since the last 500-mile
                // alert, so that alert is sent again.
                sendFiveHundredMileServiceAlertNotification(totalOdo, timerDuration);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    float calculateNextThreshold(Double totalOdo)
    {
        // Converts to miles, applies SpUtils.roundUpToNearest500 and converts back, so the stored
        // threshold stays in kilometers like the odometer.
        return (float) TripUtils.milesToKilometers(SpUtils.roundUpToNearest500(TripUtils.kilometersToMiles(totalOdo)));
    }

    @SuppressWarnings("WeakerAccess")
    float getNextThresholdInKm()
    {
        // Falls back to 100 miles in kilometers before any threshold is saved, so the first
        // comparison is against 100 miles.
        return mSharedPrefUtils.getFloat(NEXT_SERVICE_NEEDED_IN_KM, ONE_HUNDRED_MILES_IN_KM);
    }

    @SuppressWarnings("WeakerAccess")
    void saveNextThreshold(float nextService)
    {
        mSharedPrefUtils.save(NEXT_SERVICE_NEEDED_IN_KM, nextService);
    }

    void sendCrossedOneHundredMileNotification()
    {
        // This check also covers buildAndSendServiceAlertNotification, which reads the current
        // user's units without testing for null.
        if (mUserManager.getCurrentUser() != null)
        {
            SegmentUtils.tagEvent("User reached 100 miles notification", mContext);
            // Passes the 100-mile constant rather than the odometer, so the message shows 100
            // miles converted to the user's units.
            buildAndSendServiceAlertNotification((double) ONE_HUNDRED_MILES_IN_KM, R.string.service_alert_crossed_100_miles, null);
        }
    }

    void sendHasRiddenOneHundredMileNotification(Double totalOdo)
    {
        if (mUserManager.getCurrentUser() != null)
        {
            SegmentUtils.tagEvent("User between 100 and 500 miles notification", mContext);
            buildAndSendServiceAlertNotification(totalOdo, R.string.service_alert_reached_100_miles, null);
        }
    }

    void sendFiveHundredMileServiceAlertNotification(Double totalOdo, long timerDuration)
    {
        if (mUserManager.getCurrentUser() != null)
        {
            // The flag is cleared after notifying so a pending reminder is used up, and setTimer
            // does nothing if the alarm intent already exists.
            buildAndSendServiceAlertNotification(totalOdo, R.string.service_alert_500_miles, getFiveHundredMileNotificationPi());
            mSharedPrefUtils.save(SHOULD_NOTIFY_SERVICE_ALARM_KEY, false);
            setTimer(timerDuration);
        }
    }

    @SuppressWarnings("deprecation")
    void buildAndSendServiceAlertNotification(Double odo, int resMessageId, PendingIntent pendingIntent)
    {
        // Title aside, the collapsed and expanded text are the same string, formatted with the
        // distance converted to the user's units and the unit label; tapping dismisses the
        // notification.
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.service_alert_title))
                .setContentText(mContext.getString(resMessageId,
                                                   UiUtils.getConvertedDistance(odo, mUserManager.getCurrentUser().getUnits()),
                                                   UiUtils.getUnits(mUserManager.getCurrentUser().getUnits(), mContext)))
                .setSmallIcon(R.drawable.monofillup_100)
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(mContext.getString(resMessageId,
                                                                                     UiUtils.getConvertedDistance(odo, mUserManager.getCurrentUser().getUnits()),
                                                                                     UiUtils.getUnits(mUserManager.getCurrentUser().getUnits(), mContext))));
        if (pendingIntent != null)
        {
            builder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    void setTimer(long timerDuration)
    {
        // Only one reminder is armed at a time; a second 500-mile alert before it fires keeps the
        // earlier deadline.
        if (!isAlarmActive())
        {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null)
            {
                // RTC fires at wall-clock time without waking the device, so the broadcast can
                // arrive later while the device sleeps.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + timerDuration, getAlarmPi());
            }
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused", "SimplifiableIfStatement"})
    boolean isAlarmActive()
    {
        // FLAG_NO_CREATE returns null unless a PendingIntent with request code 10 and the same
        // action as getAlarmPi already exists, so this reports whether that intent exists, not
        // whether an alarm is scheduled.
        return PendingIntent.getBroadcast(mContext, 10, new Intent(SERVICE_ALARM_ACTION), PendingIntent.FLAG_NO_CREATE) != null;
    }

    @SuppressWarnings("WeakerAccess")
    protected PendingIntent getAlarmPi()
    {
        Intent intent = new Intent(SERVICE_ALARM_ACTION);
        // Request code 10 and the action together identify the alarm, and they must match
        // isAlarmActive and cancelServiceAlertTimer.
        return PendingIntent.getBroadcast(mContext,
                                          10,
                                          intent,
                                          0);
    }

    @SuppressWarnings("WeakerAccess")
    protected PendingIntent getFiveHundredMileNotificationPi()
    {
        Intent activityIntent = new Intent(mContext, SpPartnerLocatorActivity.class);
        activityIntent.putExtra("SEGMENT_INTENT_KEY", mContext.getString(R.string.service_notification));
        activityIntent.putExtra("APP_LAUNCHED_FROM_NOTIFICATION_KEY", NOTIFICATION_ID);
        // FLAG_UPDATE_CURRENT refreshes the extras on an existing intent, and FLAG_ONE_SHOT lets
        // it be sent only once.
        return PendingIntent.getActivity(mContext,
                                         NOTIFICATION_ID,
                                         activityIntent,
                                         PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancelServiceAlertTimer()
    {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            alarmManager.cancel(getAlarmPi());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        // The fired one-shot alarm's PendingIntent is cancelled, so isAlarmActive lets setTimer arm
        // the next reminder.
        getAlarmPi().cancel();
        if (mSharedPrefUtils == null)
        {
            // Covers receivers built with the no-argument constructor;
            // checkForAlertsAndIncrementTimesSeen only sees the flag if this is the same file its
            // injected SharedPrefUtils uses.
            mSharedPrefUtils = new SharedPrefUtils(mContext.getSharedPreferences("SP_PREFS", Context.MODE_PRIVATE));
        }
        mSharedPrefUtils.save(SHOULD_NOTIFY_SERVICE_ALARM_KEY, true);
    }
}
