/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook); there is no Facebook sign-in service
 * here. Only the member the app uses: the token the run handed back.
 */
package com.facebook;

public final class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
