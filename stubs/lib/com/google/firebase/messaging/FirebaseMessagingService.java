/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging); there is no push
 * service here. A started service: a start with the RECEIVE or MESSAGING_EVENT action (what the run
 * sends to push a message) hands a RemoteMessage made from the intent's extras to
 * onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (ACTION_RECEIVE.equals(intent.getAction())
                || ACTION_MESSAGING_EVENT.equals(intent.getAction()))) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
