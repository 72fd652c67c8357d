/*
 * Stand-in for the Facebook SDK's LoginResult (com.facebook.login): the token and the permissions
 * granted in one login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken mAccessToken;
    private final Set<String> mRecentlyGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        mAccessToken = accessToken;
        mRecentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return mRecentlyGrantedPermissions;
    }
}
