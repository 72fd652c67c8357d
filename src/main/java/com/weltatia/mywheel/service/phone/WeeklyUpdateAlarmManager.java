/*
 * Schedules a repeating weekly alarm and turns each firing into a notification that sums up the
 * past seven days of trips. The injected singleton arms the alarm when it is built, then re-arms
 * or cancels it as Otto bus events report a new user or a logout. When the alarm fires, an
 * instance made by the system hands the work to CoreService. retrieveTripsForWeeklyAlarm then
 * fetches the week's trips, and displayWeeklyNotification totals them and builds bold-highlighted
 * text through handleHoursMinutes or handleMinutes. mContext is shared state that setAlarm and
 * onReceive overwrite, and it must be set before any notification is built.
 */
package com.weltatia.mywheel.service.phone;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripUtils;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manages the weekly summary notification alerts.
 */
@Singleton
public class WeeklyUpdateAlarmManager extends BroadcastReceiver {
    private static final String LOG_TAG = WeeklyUpdateAlarmManager.class.getSimpleName();

    /**
     * Used both as the notification id and as the request code of the tap PendingIntent.
     */
    private static final int NOTIFICATION_ID = 56;

    /**
     * Null in instances made by the no-argument constructor until onReceive or setAlarm assigns
     * it.
     */
    public Context mContext;
    public Bus mBus;

    @Inject
    public WeeklyUpdateAlarmManager(final Context context, final Bus bus) {
        this.mContext = context;
        this.mBus = bus;
        // Arming happens before bus registration. setAlarm leaves an alarm that is already
        // scheduled untouched, so building the object again does not stack alarms.
        setAlarm(mContext);
        mBus.register(this);
    }

    /** No-argument constructor, used when the system creates the receiver **/
    public WeeklyUpdateAlarmManager() {}

    @SuppressWarnings("unused")
    @Subscribe
    public void onUserChange(final SpUserManager.NewUserEvent newUserEvent) {
        // A null user is ignored here; logout is handled by onUserLogout instead.
        if (newUserEvent.getUser() != null) {
            setAlarm(mContext);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUserLogout(final SpUserManager.UserLogoutEvent userLogoutEvent) {
        // Cancels through mContext, so this relies on an instance whose context was already set.
        cancelAlarm(mContext);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.i(LOG_TAG, "Weekly summary alarm received");
        // The system delivers the broadcast to an instance built with the no-argument constructor,
        // so the context passed here is the only one that instance has.
        mContext = context;

        // Let CoreService handle the weekly alarm
        Intent weeklyIntent = new Intent(context, CoreService.class);
        // The intent carries only this action string and no extras.
        weeklyIntent.setAction("WEEKLY_ALARM_ACTION");
        context.startService(weeklyIntent);
    }

    /**
     * Needs a current user and a set mContext. The result arrives asynchronously through
     * IResultHandler, and both the null-list path and the exception path only log.
     */
    @SuppressWarnings("unused")
    public void retrieveTripsForWeeklyAlarm(final DataStore dataStore,
                                            final SpUserManager userManager) {
        final User user = userManager.getCurrentUser();

        if (user == null) {
            SpLog.i(LOG_TAG, "Unable to display weekly notification, user is null");
            return;
        }

        // Goes back seven days of milliseconds from now, so the window is a rolling 168 hours
        // rather than a calendar week.
        Date oneWeekAgoDate = new Date();
        oneWeekAgoDate.setTime(oneWeekAgoDate.getTime() - TimeUnit.DAYS.toMillis(7));

        dataStore.getTripsSince(oneWeekAgoDate, new IResultHandler<List<Trip>>() {
            @Override
            public void handleResult(List<Trip> trips) {
                if (trips != null) {
                    // user was captured before the asynchronous call, so the units are those of
                    // the user at request time even if the current user changes before the result
                    // arrives.
                    displayWeeklyNotification(trips, user.getUnits());
                } else {
                    SpLog.i(LOG_TAG, "No trips returned when querying for weekly summary");
                }
            }

            @Override
            public void handleException(Exception e) {
                SpLog.i(LOG_TAG, "Unable to get trips for this past week");
            }
        });
    }

    // Display values for weekly summary notification
    private void displayWeeklyNotification(final List<Trip> trips, final User.Units units) {

        // Each trip's fractional distance is dropped before it is added; a trip not yet finalized
        // (no distance) counts 0.
        Long totalDistance = 0L;
        Long totalDuration = 0L;

        for (Trip trip : trips) {
            totalDistance += (long) trip.getDistance();
            totalDuration += trip.getDurationInMs();
        }

        // Values should be positive
        if ((totalDistance <= 0L) || (totalDuration <= 1L)) {
            // An empty trip list also ends here, since its distance total is 0.
            return;
        }

        // Hours are truncated, and the leftover milliseconds become whole minutes. For 5,430,000
        // ms (1 h 30 min 30 s), hours is 1, the remainder is 1,830,000 ms and minutes is 30, with
        // the 30 seconds dropped.
        Long totalDurationHours = TimeUnit.MILLISECONDS.toHours(totalDuration);
        Long totalDurationMinutes = totalDuration - TimeUnit.HOURS.toMillis(totalDurationHours);
        totalDurationMinutes = TimeUnit.MILLISECONDS.toMinutes(totalDurationMinutes);
        final String userUnits = UiUtils.getUnits(units, mContext);

        if (units == User.Units.IMPERIAL) {
            // Only the imperial case converts; a metric total is used as summed. The result is
            // again a Long, so any fraction is lost and the one-decimal text always ends in .0,
            // for example 12 becomes "12.0".
            totalDistance = TripUtils.getConvertedLongDistance(totalDistance, User.Units.IMPERIAL);
        }

        // Auto-cancel removes the notification when it is tapped, and the content intent opens the
        // screen built by getContentPi.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.weekly_update_message)) // required
                .setSmallIcon(R.drawable.launcher_icon) // required
                .setContentIntent(getContentPi(mContext))
                .setAutoCancel(true);


        // Under one hour the minutes-only template is used, so a 45-minute week reads with no
        // hours part.
        if (totalDurationHours > 0L) {
            handleHoursMinutes(mContext, totalDurationMinutes, totalDurationHours,
                    totalDistance, userUnits, builder);
        } else {
            handleMinutes(mContext, totalDurationMinutes, totalDistance, userUnits, builder);
        }

        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the fixed id replaces any earlier weekly summary still shown instead of
        // adding another one.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    // Handle messages associated with ride duration in hours
    private void handleHoursMinutes(final Context context,
                                    final Long totalDurationMinutes,
                                    final Long totalDurationHours,
                                    final Long totalDistance,
                                    final String userUnits,
                                    NotificationCompat.Builder builder) {

        final String notificationMessage = context.getString(R.string.weekly_ride_details_message_HM);
        final String pluralMinutes = UiUtils.getPluralMinutes(totalDurationMinutes, context);
        final String pluralHours = UiUtils.getPluralHours(totalDurationHours, context);

        // Bold ranges are found on the raw template and then shifted. Each placeholder's length
        // minus the length of the text that replaces it is added to offset and subtracted from
        // later positions. For pluralHours "2 hours" (7 chars) in place of "%1$s" (4 chars), the
        // offset is -3, so the minutes position moves 3 to the right.
        int hoursBoldStart = notificationMessage.indexOf("%1$s");
        // getLengthSpace makes each bold range cover the substituted text plus the one character
        // after it.
        int hoursBoldEnd = hoursBoldStart + getLengthSpace(pluralHours);
        int addToHoursOffset = getLength("%1$s") - getLength(pluralHours);
        int offset = 0 + addToHoursOffset;

        int minutesBoldStart = notificationMessage.indexOf("%2$s") - offset;
        int minutesBoldEnd = minutesBoldStart + getLengthSpace(pluralMinutes);
        int addToMinutesOffset = getLength("%2$s") - getLength(pluralMinutes);
        offset += addToMinutesOffset;

        // The distance range covers the number formatted with "%.1f", one following character,
        // then the units text, so it assumes the units come right after the number and one
        // separator. 12 with units "mi" gives 4 + 1 + 2 = 7 characters.
        int distanceBoldStart = notificationMessage.indexOf("%3$.1f") - offset;
        int distanceBoldEnd = distanceBoldStart + getLengthSpace(String.format("%.1f", totalDistance.doubleValue()))
                + getLength(userUnits);

        // The template's placeholder order must match these arguments: hours, minutes, distance,
        // units. The units argument has no index lookup of its own.
        final String weeklyUpdateMessage =
                context.getString(R.string.weekly_ride_details_message_HM, pluralHours, pluralMinutes,
                        totalDistance.doubleValue(), userUnits);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text inserted at either edge
        // of a range.
        Spannable spannableStringBuilder = new SpannableString(weeklyUpdateMessage);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), hoursBoldStart, hoursBoldEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), minutesBoldStart, minutesBoldEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), distanceBoldStart, distanceBoldEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same styled text goes into the expanded big-text view and into the collapsed content
        // line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        builder.setStyle(bigTextStyle.bigText(spannableStringBuilder));
        builder.setContentText(spannableStringBuilder);
    }

    // Handle messages associated with ride duration in minutes
    private void handleMinutes(final Context context,
                               final Long totalDurationMinutes,
                               final Long totalDistance,
                               final String userUnits,
                               NotificationCompat.Builder builder) {
        final String notificationMessage = context.getString(R.string.weekly_ride_details_message_M);
        final String pluralMinutes = UiUtils.getPluralMinutes(totalDurationMinutes, context);

        // Uses the same offset scheme as handleHoursMinutes, with one substituted value before the
        // distance. For "45 minutes" (10 chars) in place of a 4-character placeholder, the offset
        // is -6, so the distance start moves 6 to the right.
        int minutesBoldStart = notificationMessage.indexOf("%1$s");
        int minutesBoldEnd = minutesBoldStart + getLengthSpace(pluralMinutes);
        int addToMinutesOffset = getLength("%1$d") - getLength(pluralMinutes);
        int offset = 0 + addToMinutesOffset;

        int distanceBoldStart = notificationMessage.indexOf("%2$.1f") - offset;
        int distanceBoldEnd = distanceBoldStart + getLengthSpace(String.format("%.1f", totalDistance.doubleValue()))
                + getLength(userUnits);

        // Arguments follow the template order: minutes, distance, units.
        final String weeklyUpdateMessage = context.getString(R.string.weekly_ride_details_message_M,
                pluralMinutes, totalDistance.doubleValue(), userUnits);
        Spannable spannableStringBuilder = new SpannableString(weeklyUpdateMessage);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), minutesBoldStart, minutesBoldEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), distanceBoldStart, distanceBoldEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        builder.setStyle(bigTextStyle.bigText(spannableStringBuilder));
        builder.setContentText(spannableStringBuilder);
    }

    /** Returns the length of the object's string form, adding one space **/
    private int getLengthSpace(Object object) {
        return String.valueOf(object).length() + 1;
    }

    /** Returns the length of the object's string form **/
    private int getLength(Object object) {
        return String.valueOf(object).length();
    }

    public void setAlarm(Context context) {
        SpLog.d(LOG_TAG, "Checking to see if Weekly Update alarm exists");
        // Also replaces mContext, which later notification building uses.
        mContext = context;

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no match exists.
        // Matching depends on request code 1 and an intent for this receiver, and cancelAlarm must
        // use the same pair.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 1,
                new Intent(context, WeeklyUpdateAlarmManager.class), PendingIntent.FLAG_NO_CREATE) != null);

        if (!alarmUp) {
            SpLog.i(LOG_TAG, "No Weekly Update alarm found, setting alarm");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this adds 8 minus the day.
            // Wednesday (4) adds 4 and lands on Sunday, Saturday adds 1, and Sunday itself adds 7,
            // giving the next Sunday rather than today.
            int calendarDays = 7 - calendar.get(Calendar.DAY_OF_WEEK) + 1;
            calendar.add(Calendar.DAY_OF_MONTH, calendarDays);
            // Moves the time to the start of that day. Milliseconds are not reset, so the first
            // trigger keeps the current sub-second part.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1,
                    new Intent(context, WeeklyUpdateAlarmManager.class), 0);
            // RTC does not wake a sleeping device, so the alarm is delivered when the device next
            // wakes. It then repeats every 7 days from the first trigger time.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                    TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS), alarmIntent);
        } else {
            SpLog.i(LOG_TAG, "Found Weekly Update alarm");
        }
    }

    public void cancelAlarm(Context context) {
        // With flags 0 this returns the existing PendingIntent for request code 1, or makes a
        // matching new one, so the cancel works whether or not setAlarm ran in this process.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1,
                new Intent(context, WeeklyUpdateAlarmManager.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        // Cancelled too, so setAlarm's FLAG_NO_CREATE check finds none and re-arms on the next login.
        alarmIntent.cancel();
    }

    /**
     * Builds the tap action, which opens LocationPermissionsRequestActivity with a string extra.
     * FLAG_ONE_SHOT lets it be sent only once, and FLAG_UPDATE_CURRENT replaces the extras of a
     * matching pending one.
     */
    private PendingIntent getContentPi(final Context context) {
        Intent intent = new Intent(context, LocationPermissionsRequestActivity.class);
        intent.putExtra("SEGMENT_INTENT_KEY",
                context.getString(R.string.weekly_notification));
        return PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_ONE_SHOT |
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
