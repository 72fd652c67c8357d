/*
 * Stand-in for the Mapbox Android SDK's Mapbox (com.mapbox.mapboxsdk), whose map renderer is
 * Android-only native code. Only the members the app calls: it keeps the access token.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox sInstance;

    private final String mAccessToken;

    private Mapbox(String accessToken) {
        mAccessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (sInstance == null) {
            sInstance = new Mapbox(accessToken);
        }
        return sInstance;
    }

    public static synchronized String getAccessToken() {
        return sInstance != null ? sInstance.mAccessToken : null;
    }
}
