/*
 * Receives FCM data messages and routes them one of two ways. A payload containing the key tested
 * in onMessageReceived goes to the default Firebase handling and is then re-sent as a receive
 * intent. Any other payload is rebuilt into a NotificationMessage and serialized to JSON. For the
 * four access categories in FORWARDED_MESSAGES, that JSON is sent as an ordered broadcast, which
 * NotificationPushReceiver turns into notifications.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.weltatia.mywheel.service.cloud.api_client.SpGson;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String CATEGORY_ACCESS_REQUEST = "WHEEL_ACCESS_REQUEST";
    public static final String CATEGORY_INVITE_GRANTED = "WHEEL_ACCESS_GRANTED";
    public static final String CATEGORY_ACCESS_APPROVED = "WHEEL_ACCESS_REQUEST_APPROVED";
    public static final String CATEGORY_ACCESS_DENIED = "WHEEL_ACCESS_REQUEST_DENIED";

    public static final String LOG_TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Only these categories leave this service; a payload with any other category is parsed and
     * then dropped.
     */
    public static final String[] FORWARDED_MESSAGES = {CATEGORY_ACCESS_APPROVED, CATEGORY_ACCESS_DENIED,
            CATEGORY_ACCESS_REQUEST, CATEGORY_INVITE_GRANTED};


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is raw, so each value is read through a cast to String.
        Map incomingMessage = remoteMessage.getData();
        if (incomingMessage != null){
            if (incomingMessage.containsKey("ll")){
                //Pass the message on to the default Firebase handling
                super.onMessageReceived(remoteMessage);
                // After the default handling above, re-sends the same data as string extras to the
                // Firebase messaging service under the c2dm receive action.
                Intent oldApiIntent = new Intent(getApplicationContext(), FirebaseMessagingService.class);
                oldApiIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
                oldApiIntent.putExtras(convertMap(incomingMessage));
                getApplicationContext().startService(oldApiIntent);
            } else {
                //Build Notification Message
                String category = (String ) incomingMessage.get("category");
                // The alert value is itself a JSON string; when it is absent Gson returns null,
                // which leaves alert null in the message.
                NotificationAlert alert = SpGson.getGson().fromJson((String)incomingMessage.get("alert"), NotificationAlert.class);
                String requestId = (String) incomingMessage.get("wheelAccessRequestId");
                NotificationMessage notificationMessage = new NotificationMessage();
                notificationMessage.category = category;
                notificationMessage.alert = alert;
                notificationMessage.wheelAccessRequestId = requestId;
                // The whole message becomes one JSON string so the receiver can parse it back from
                // a single extra.
                String JSONMessage = SpGson.getGson().toJson(notificationMessage);

                if (Arrays.asList(FORWARDED_MESSAGES).contains(notificationMessage.category)) {
                    forwardAsOrderedBroadcast(this, JSONMessage);
                    return;
                }
            }
        }
    }

    private void forwardAsOrderedBroadcast(Context context, String jsonData) {
        Intent outgoingBrsIntent = new Intent();
        outgoingBrsIntent.setAction(NotificationPushReceiver.ACTION_WHEEL_ACCESS_PUSH);
        // Setting the package limits delivery to this app's own receivers, and the null permission
        // means receivers need none.
        outgoingBrsIntent.setPackage(context.getPackageName());
        outgoingBrsIntent.putExtra(NotificationPushReceiver.KEY_PUSH_DATA, jsonData);
        context.sendOrderedBroadcast(outgoingBrsIntent, null);
    }

    /**
     * Copies each entry into a string extra; a null map yields an empty bundle.
     */
    private Bundle convertMap (Map <String,String> map){
        Bundle payload = new Bundle((map != null)  ? (map.size()) : 0);
        if (map != null) {
            Set<Map.Entry<String, String>> mapSet = map.entrySet();
            for (Map.Entry<String, String> entry : mapSet) {
                payload.putString(entry.getKey(), entry.getValue());
            }
        }
        return payload;
    }
}
