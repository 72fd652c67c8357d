/*
 * Checks both push entry points on a plain Application. deliver() starts
 * MyFirebaseMessagingService with a MESSAGING_EVENT intent and drains the main looper. The first
 * test expects a firmware category to post nothing, the access-denied category to post
 * notification 55, and a message carrying "ll" to be started again as a RECEIVE intent with its
 * extras. receive() calls NotificationPushReceiver directly with the category wrapped in JSON. The
 * second test checks each category's notification id, text and flags, that an unknown category
 * posts nothing, and that each of the seven calls starts CoreService's pending-request update.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The push path's branches: which messages the messaging service forwards, and the notification
 * NotificationPushReceiver posts for each category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessagesTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Both tests read posted notifications through this one shadow of the app's
     * NotificationManager.
     */
    private final ShadowNotificationManager mNotifications = shadowOf(
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void onlyAccessCategoriesAreForwardedAndLegacyMessagesAreReplayed() {
        deliver(new Intent().putExtra("category", "FIRMWARE_UPDATE_COMPLETE_NOTIFICATION"));
        // Zero notifications show that the messaging service does not itself act on firmware
        // categories.
        assertEquals(0, mNotifications.size());

        deliver(new Intent().putExtra("category", MyFirebaseMessagingService.CATEGORY_ACCESS_DENIED));
        assertNotNull(mNotifications.getNotification(55));
        // Clears started services, so the next getNextStartedService returns the replay and not
        // whatever the access-denied message started.
        shadowOf(mApp).clearStartedServices();

        // With "ll" present, the service starts the message again under the RECEIVE action, and
        // its "gcm.n.title" extra must carry over.
        deliver(new Intent().putExtra("ll", "1").putExtra("gcm.n.title", "Hi"));
        Intent replay = shadowOf(mApp).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.RECEIVE", replay.getAction());
        assertEquals("Hi", replay.getStringExtra("gcm.n.title"));
    }

    @Test
    public void eachCategoryPostsItsNotificationAndAlwaysAsksForTheRequestList() {
        receive("BATTERY_TOO_HOT_NOTIFICATION");
        // Hot and cold share id 30, so the cold notice replaces the hot one, and the cancel
        // category removes id 30.
        Notification battery = mNotifications.getNotification(30);
        assertEquals(mApp.getString(R.string.battery_too_hot), shadowOf(battery).getContentText());
        // FLAG_ONGOING_EVENT marks the battery notice as ongoing, so the user cannot swipe it
        // away.
        assertTrue((battery.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        receive("BATTERY_TOO_COLD_NOTIFICATION");
        assertEquals(mApp.getString(R.string.battery_too_cold),
                shadowOf(mNotifications.getNotification(30)).getContentText());
        receive("CANCEL_BATTERY_NOTIFICATION");
        assertNull(mNotifications.getNotification(30));

        receive("FIRMWARE_UPDATE_COMPLETE_NOTIFICATION");
        receive("FIRMWARE_UPDATE_FAILED_NOTIFICATION");
        receive("FIRMWARE_UPDATE_AVAILABLE_NOTIFICATION");
        // The firmware categories use ids 40, 41 and 42, so all three stay posted side by side.
        assertEquals(mApp.getString(R.string.firmware_update_complete_title),
                shadowOf(mNotifications.getNotification(40)).getContentTitle());
        assertEquals(mApp.getString(R.string.firmware_update_failed_title),
                shadowOf(mNotifications.getNotification(41)).getContentTitle());
        assertEquals(mApp.getString(R.string.ota_update_available_notification),
                shadowOf(mNotifications.getNotification(42)).getContentTitle());

        receive("SOMETHING_ELSE");
        // Three remain, 40, 41 and 42: id 30 was cancelled, and SOMETHING_ELSE posted nothing.
        assertEquals(3, mNotifications.size());
        int starts = 0;
        Intent started;
        // Drains the started-service queue. Seven receive calls (hot, cold, cancel, three firmware
        // and the unknown one) must each have started the update action.
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            assertEquals(CoreService.ACTION_UPDATE_PENDING_REQ_LIST, started.getAction());
            starts++;
        }
        assertEquals(7, starts);
    }

    private void deliver(Intent message) {
        // create() then startCommand runs the service's onCreate and onStartCommand with the
        // message.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                message.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1);
        // Idling runs work the service posted to the main looper, so its notifications and service
        // starts can be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(String category) {
        // The JSON is built by joining strings, so a category containing a quote would break it.
        new NotificationPushReceiver().onReceive(mApp, new Intent(NotificationPushReceiver.FIRMWARE_UPDATE_PUSH)
                .putExtra(NotificationPushReceiver.KEY_PUSH_DATA, "{\"category\":\"" + category + "\"}"));
    }
}
