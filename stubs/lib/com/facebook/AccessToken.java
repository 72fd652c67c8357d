/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook); there is no Facebook sign-in service
 * here. Only the members the app and the stand-in login use: the token the run handed back, and the
 * current one, which a log-out clears.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
