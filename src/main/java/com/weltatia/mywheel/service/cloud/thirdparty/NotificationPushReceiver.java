/*
 * Turns wheel push payloads into system notifications; each arrives as a JSON NotificationMessage
 * in the KEY_PUSH_DATA extra. onReceive dispatches on the category. Access requests get approve
 * and deny buttons that start CoreService with the answer, while access responses and invite
 * grants share one notification slot. Firmware events get their own fixed ids, and battery alerts
 * show or remove an ongoing notice. Every notification except the battery one opens the same
 * activity through getContentPi. After any category, including unknown ones, CoreService is asked
 * to refresh the pending request list.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;

public class NotificationPushReceiver extends BroadcastReceiver {



    /**
     * MyFirebaseMessagingService sets this action on its ordered broadcast, and the intent's
     * KEY_PUSH_DATA extra carries the JSON.
     */
    public static final String ACTION_WHEEL_ACCESS_PUSH = "com.weltatia.mywheel.WHEEL_ACCESS_PUSH";
    public static final String FIRMWARE_UPDATE_PUSH = "com.weltatia.mywheel.FIRMWARE_UPDATE_PUSH";
    public static final String BATTERY_ALERT_PUSH = "com.weltatia.mywheel.BATTERY_ALERT_PUSH";
    public static final String KEY_PUSH_DATA = "KEY_PUSH_DATA";
    /**
     * Approve and deny need different request codes because their intents differ only in an extra,
     * which PendingIntent matching does not compare. With one shared code and FLAG_CANCEL_CURRENT,
     * the deny PendingIntent would cancel the approve one.
     */
    private static final int PENDING_INTENT_APPROVE_REQUEST_CODE = 56;
    private static final int PENDING_INTENT_DENY_REQUEST_CODE = 57;





    @Override
    public void onReceive(Context context, Intent intent) {
        String jsonData = intent.getStringExtra(KEY_PUSH_DATA);
        // Parses the JSON that the messaging service built; category has to be non-null for the
        // switch below.
        NotificationMessage data = new Gson().fromJson(jsonData, NotificationMessage.class);
        // Ten cases cover the four access categories plus the firmware and battery categories, and
        // each case builds at most one notification.
        switch(data.category){
            case MyFirebaseMessagingService.CATEGORY_ACCESS_DENIED:
                showAccessResponseDeniedNotification(context);
                break;
            case MyFirebaseMessagingService.CATEGORY_ACCESS_APPROVED:
                showAccessResponseApprovedNotification(context);
                break;
            case MyFirebaseMessagingService.CATEGORY_ACCESS_REQUEST:
                // Needs an alert with at least two args, which are passed as the two format
                // arguments of the question string.
                String message = context.getString(R.string.wheel_access_question, data.alert.args[0], data.alert.args[1]);
                // The title is the fixed request string, and inside showAccessRequestNotification
                // the request id also sets the notification id.
                showAccessRequestNotification(context, context.getString(R.string.wheel_access_request), message, data.wheelAccessRequestId);
                break;
            case MyFirebaseMessagingService.CATEGORY_INVITE_GRANTED:
                showInviteAcceptedNotification(context, data);
                break;
            // MyFirebaseMessagingService does not forward these literal categories; it forwards
            // only the four in FORWARDED_MESSAGES.
            case "FIRMWARE_UPDATE_AVAILABLE_NOTIFICATION":
                showFirmwareUpdateAvailableNotification(context);
                break;
            case "FIRMWARE_UPDATE_COMPLETE_NOTIFICATION":
                showFirmwareCompleteNotification(context);
                break;
            case "FIRMWARE_UPDATE_FAILED_NOTIFICATION":
                showFirmwareFailedNotification(context);
                break;
            case "BATTERY_TOO_HOT_NOTIFICATION":
                // The hot and cold alerts differ only in the message text passed in.
                showBatteryNotification(context, context.getString(R.string.battery_too_hot));
                break;
            case "BATTERY_TOO_COLD_NOTIFICATION":
                showBatteryNotification(context, context.getString(R.string.battery_too_cold));
                break;
            case "CANCEL_BATTERY_NOTIFICATION":
                cancelBatteryNotification(context);
                break;
            default:
                //Not for me
                break;
        }
        // Runs after every case, default included, so any broadcast of this action makes
        // CoreService update its pending request list.
        Intent notifyCoreServiceIntent = new Intent (context, CoreService.class);
        notifyCoreServiceIntent.setAction("com.weltatia.mywheel.ACTION_UPDATE_PENDING_REQ_LIST");
        context.startService(notifyCoreServiceIntent);
    }



    /**
     * The notice is ongoing and has no content intent, so the user cannot swipe it away and
     * tapping it does nothing. It stays until cancelBatteryNotification removes id 30, and because
     * hot and cold share that id, the newer alert replaces the other.
     */
    private void showBatteryNotification (Context context, String batteryMessage){
        Notification.Builder builder = new Notification.Builder(context)
                .setContentText(batteryMessage)
                .setSmallIcon(R.drawable.monofillup_100)
                .setOngoing(true)
                .setContentIntent(null)
                .setStyle(new Notification.BigTextStyle().bigText(batteryMessage));

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(30, builder.build());
    }

    private void cancelBatteryNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This id has to match the one in showBatteryNotification, or the ongoing notice stays on
        // screen.
        notificationManager.cancel(30);
    }

    /**
     * Each firmware notice has its own id (complete 40, failed 41, available 42). All three can
     * therefore show at once, and a repeat of one replaces only itself.
     */
    private void showFirmwareCompleteNotification(Context context) {
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.firmware_update_complete_title))
                .setContentText(context.getString(R.string.firmware_update_complete_notification_msg))
                .setSmallIcon(R.drawable.monofillup_100)
                .setContentIntent(getContentPi(context))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(40, notification);
    }

    private void showFirmwareFailedNotification(Context context) {
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.firmware_update_failed_title))
                .setContentText(context.getString(R.string.firmware_update_failed_notification_msg))
                .setSmallIcon(R.drawable.monofillup_100)
                .setContentIntent(getContentPi(context))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(41, notification);
    }

    private void showFirmwareUpdateAvailableNotification(Context context) {
        // Sets a title only, with no body text.
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.ota_update_available_notification))
                .setSmallIcon(R.drawable.monofillup_100)
                .setContentIntent(getContentPi(context))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(42, notification);
    }

    private void showInviteAcceptedNotification(Context context, NotificationMessage data) {
        // The body joins the first alert arg and the message string with nothing between them, so
        // any spacing has to come from the string resource.
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.wheel_access_invite_granted_title))
                .setContentText(data.alert.args[0] + context.getString(R.string.wheel_access_invite_granted_message))
                .setSmallIcon(R.drawable.addcphwheel)
                .setContentIntent(getContentPi(context))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is shared with the denied and approved notices, so whichever of the three comes
        // last replaces the one shown.
        notificationManager.notify(WheelAccessRequestManager.NOTIFICATION_ID, notification);
    }

    private void showAccessResponseDeniedNotification(Context context) {
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.wheel_access_request_denied_title))
                .setContentText(context.getString(R.string.wheel_access_request_denied_message))
                .setSmallIcon(R.drawable.addcphwheel)
                .setContentIntent(getContentPi(context))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(WheelAccessRequestManager.NOTIFICATION_ID, notification);
    }

    private void showAccessResponseApprovedNotification(Context context) {
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.wheel_access_request_approved_title))
                .setContentText(context.getString(R.string.wheel_access_request_approved_message))
                .setSmallIcon(R.drawable.addcphwheel)
                .setContentIntent(getContentPi(context))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(WheelAccessRequestManager.NOTIFICATION_ID, notification);
    }

    /**
     * Builds a notification with approve and deny buttons for one access request. Each button
     * starts CoreService with the response action, the request id, and true for approve or false
     * for deny.
     */
    private void showAccessRequestNotification(Context context, String title, String message, String requestId) {
        Intent dispatchResponseSuccess = new Intent(context, CoreService.class);
        dispatchResponseSuccess.setAction("ACTION_WHEEL_ACCESS_RESPONSE");
        dispatchResponseSuccess.putExtra("KEY_ACCESS_REQUEST_RESULT", true);
        dispatchResponseSuccess.putExtra("KEY_REQUEST_ID", requestId);
        // The wheelaccess URI carries the request id as data, which, unlike extras, makes the
        // PendingIntents for different requests distinct.
        dispatchResponseSuccess.setData(Uri.fromParts("wheelaccess", requestId, null));
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this code and the same request
        // data. Each request keeps its own buttons; a repeat push for one request replaces its own.
        PendingIntent approveIntent = PendingIntent.getService(
                context,
                PENDING_INTENT_APPROVE_REQUEST_CODE,
                dispatchResponseSuccess,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Same action, id and data as the approve intent; only the result extra is false.
        Intent dispatchResponseFailure = new Intent(context, CoreService.class);
        dispatchResponseFailure.setAction("ACTION_WHEEL_ACCESS_RESPONSE");
        dispatchResponseFailure.putExtra("KEY_ACCESS_REQUEST_RESULT", false);
        dispatchResponseFailure.putExtra("KEY_REQUEST_ID", requestId);
        dispatchResponseFailure.setData(Uri.fromParts("wheelaccess", requestId, null));
        PendingIntent denyIntent = PendingIntent.getService(
                context,
                PENDING_INTENT_DENY_REQUEST_CODE,
                dispatchResponseFailure,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The buttons are built as NotificationCompat actions, while the other notices use the
        // framework Notification.Builder and have no buttons.
        NotificationCompat.Action.Builder okBuilder = new NotificationCompat
                .Action
                .Builder(R.drawable.approve9, context.getString(R.string.approve), approveIntent);
        NotificationCompat.Action ok = okBuilder.build();

        NotificationCompat.Action.Builder cancelBuilder = new NotificationCompat
                .Action
                .Builder(R.drawable.not5, context.getString(R.string.deny), denyIntent);


        NotificationCompat.Action cancel = cancelBuilder.build();
        // Auto-cancel removes the notice when its body is tapped, and the body opens the shared
        // activity rather than sending an answer.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.addcphwheel)
                        .setAutoCancel(true)
                        .setContentIntent(getContentPi(context))
                        .addAction(ok)
                        .addAction(cancel);

        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each request id gets its own notification slot through its hash, so several pending
        // requests show side by side and a repeat push for one request replaces its own notice.
        // requestId must be non-null here.
        notificationManager.notify(requestId.hashCode(), notification);

    }

    /**
     * Request code 0 and the same target activity make every call return the same PendingIntent,
     * and FLAG_UPDATE_CURRENT rewrites its extra with the segment string.
     */
    private PendingIntent getContentPi(Context context) {
        Intent activityIntent = new Intent(context, LocationPermissionsRequestActivity.class);
        activityIntent.putExtra("SEGMENT_INTENT_KEY", context.getString(R.string.connection_notification));
        PendingIntent contentPi = PendingIntent.getActivity(
                context,
                0,
                activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return contentPi;
    }

}
