package com.weltatia.mywheel.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.weltatia.mywheel.R;

/**
 * In-app dialogs for the firmware update pushes that RootActivity takes while it has the focus,
 * in place of the notifications NotificationPushReceiver would post. Each must be called on the
 * UI thread; OK closes the dialog.
 */
public class PopupFirmwareUpdate {

    public static void handleAvailable(Activity activity) {
        show(activity, activity.getString(R.string.ota_update_available_notification), null);
    }

    public static void handleComplete(Activity activity) {
        show(activity, activity.getString(R.string.firmware_update_complete_title),
                activity.getString(R.string.firmware_update_complete_notification_msg));
    }

    public static void handleFailed(Activity activity) {
        show(activity, activity.getString(R.string.firmware_update_failed_title),
                activity.getString(R.string.firmware_update_failed_notification_msg));
    }

    private static void show(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .setCancelable(true)
                .show();
    }
}
