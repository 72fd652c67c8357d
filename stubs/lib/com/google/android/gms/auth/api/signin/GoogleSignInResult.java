/*
 * Stand-in for Google Play services' GoogleSignInResult (com.google.android.gms.auth.api.signin).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {

    private final Status mStatus;
    private final GoogleSignInAccount mSignInAccount;

    /**
     * Package-private here, whereas the library's constructor is public.
     */
    GoogleSignInResult(GoogleSignInAccount signInAccount, Status status) {
        mSignInAccount = signInAccount;
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return mSignInAccount;
    }
}
