/*
 * Checks service alerts by posting TripEndedEvents on the service's bus and reading Robolectric's
 * notification and alarm shadows. The first trip takes the odometer past 100 miles and must post a
 * notice with no content intent. A trip ending at 810 km must post a notice that opens the partner
 * locator and schedule an alarm about fifteen days ahead. Firing that alarm and ending one more
 * trip must post the notice again and schedule a new alarm. Every notice uses
 * ServiceAlertManager.NOTIFICATION_ID, so cancelAll() between steps makes each lookup see only the
 * notice from that step.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.ui.settings.SpPartnerLocatorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job: service alerts for a wheel's owner when a trip ends. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class ServiceAlertTest {

    private TripsRig rig;

    @After
    public void end() {
        if (rig != null) {
            rig.stop();
        }
    }

    @Test
    public void anOwnerGetsTheHundredMileNoticeThenThePartnerNoticeWhichRenotifiesAfterItsAlarm() throws Exception {
        rig = new TripsRig();
        rig.connectWheel();
        NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE);

        // A trip that crosses 100 miles (160.9 km) on the wheel's odometer
        rig.service.mBus.post(new TripRecordManager.TripEndedEvent(null, 170.0, 20.0));
        // Read back by the shared id, right after the post, with no idling.
        Notification hundred = shadowOf(notifications).getNotification(ServiceAlertManager.NOTIFICATION_ID);
        // Crossed during this trip (the odometer was below 100 miles before it)
        assertTrue(shadowOf(hundred).getContentText().toString().startsWith("You have ridden more than"));
        // No content intent means tapping the 100-mile notice opens nothing.
        assertNull(hundred.contentIntent);

        // 500 miles: the notice opens the partner locator and arms the 15-day reminder
        notifications.cancelAll();
        // Captured before the post, so the trigger time can be checked against now plus fifteen
        // days within 60000 ms (one minute).
        long now = System.currentTimeMillis();
        // 810 km is about 503 miles, just past the 500-mile mark this step checks.
        rig.service.mBus.post(new TripRecordManager.TripEndedEvent(null, 810.0, 5.0));
        Notification service = shadowOf(notifications).getNotification(ServiceAlertManager.NOTIFICATION_ID);
        assertEquals(SpPartnerLocatorActivity.class.getName(),
                shadowOf(service.contentIntent).getSavedIntent().getComponent().getClassName());
        // The alarm is looked up through the rig by its action, so it must be the one this post
        // scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = rig.alarm(ServiceAlertManager.SERVICE_ALARM_ACTION);
        assertEquals(now + ServiceAlertManager.FIFTEEN_DAYS_IN_MS, alarm.getTriggerAtMs(), 60000);

        // The alarm goes off (the device drops it); the next trip end re-notifies and re-arms it
        alarms.cancel(alarm.operation);
        // send() delivers the alarm's PendingIntent by hand, and TripsRig.idle(1) gives its
        // handling time to run before the next trip ends.
        alarm.operation.send();
        TripsRig.idle(1);
        notifications.cancelAll();
        rig.service.mBus.post(new TripRecordManager.TripEndedEvent(null, 812.0, 2.0));
        assertNotNull(shadowOf(notifications).getNotification(ServiceAlertManager.NOTIFICATION_ID));
        assertNotNull(rig.alarm(ServiceAlertManager.SERVICE_ALARM_ACTION));
    }
}
