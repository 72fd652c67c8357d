/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid); there is no push service
 * here. Only the members the app calls. The token is local: made on first request, dropped by
 * deleteInstanceId, after which the next request makes a new one.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    public synchronized void deleteInstanceId() throws IOException {
        mToken = null;
    }
}
