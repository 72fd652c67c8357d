/*
 * Hands each refreshed Firebase instance token to CoreService by starting it with the
 * update-push-token action and the token as an extra.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.weltatia.mywheel.service.CoreService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String LOG_TAG = MyFirebaseInstanceIdService.class.getSimpleName();


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID viz token
        String refreshedToken = (FirebaseInstanceId.getInstance()).getToken();
        // Hand the new token to CoreService
        Intent sendPushTokenIntent = new Intent(this, CoreService.class);
        // The action and the extra key are plain string literals, which the receiving side has to
        // match exactly to read the token.
        sendPushTokenIntent.setAction("UPDATE_PUSH_TOKEN_ACTION");
        sendPushTokenIntent.putExtra("PUSH_TOKEN_EXTRA", refreshedToken);
        startService(sendPushTokenIntent);
    }
}
