/*
 * Checks the weekly summary end to end. Trips are seeded on the stub server and downloaded, and
 * the app is opened. The pending weekly alarm's PendingIntent is then fired by hand, and the test
 * waits for the notification it posts. The text must count only trips from the last seven days,
 * and tapping the notification must open the location permission screen.
 */
package com.weltatia.mywheel.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.phone.WeeklyUpdateAlarmManager;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job: the weekly summary notification with the last seven days' riding time and distance. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class WeeklySummaryTest {

    private TripsRig rig;

    @After
    public void end() {
        if (rig != null) {
            // rig stays null when the test fails before creating it.
            rig.stop();
        }
    }

    @Test
    public void theWeeklyAlarmPostsTheLastSevenDaysTimeAndDistance() throws Exception {
        rig = new TripsRig();
        // One day in milliseconds, so each trip sits a whole number of days before now.
        long day = 24 * 3600000L;
        rig.serverTrip(System.currentTimeMillis() - day, 65, 12.4);
        rig.serverTrip(System.currentTimeMillis() - 3 * day, 30, 3.0);
        // Eight days back is outside the seven-day window, so its 300 and 100.0 must not show. The
        // two recent trips' 65 and 30 add up to 95, the "1 hour 35 minutes" expected below.
        rig.serverTrip(System.currentTimeMillis() - 8 * day, 300, 100.0);
        rig.downloadTrips();

        // The alarm goes off: its receiver hands the work to CoreService, started as the host would
        rig.openApp();
        rig.alarm(WeeklyUpdateAlarmManager.class.getName()).operation.send();
        rig.follow();

        NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test polls until id 56 appears before
        // reading it.
        TripsRig.waitFor(() -> shadowOf(notifications).getNotification(56) != null);
        Notification weekly = shadowOf(notifications).getNotification(56);
        assertEquals("You rode 1 hour 35 minutes and 15.0 kilometers this week.",
                shadowOf(weekly).getContentText().toString());
        assertEquals(LocationPermissionsRequestActivity.class.getName(),
                shadowOf(weekly.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
