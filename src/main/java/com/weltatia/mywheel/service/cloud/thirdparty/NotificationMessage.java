/*
 * JSON payload passed to NotificationPushReceiver; the messaging service never fills
 * firmwareUpdateStatus.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

public class NotificationMessage {
    public String category;
    public NotificationAlert alert;
    public String wheelAccessRequestId;
    public String firmwareUpdateStatus;
}
