/*
 * Stand-in for Google Play services' CredentialRequestResult
 * (com.google.android.gms.auth.api.credentials).
 */
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A final class here, whereas in Play services this type is an interface.
 */
public final class CredentialRequestResult implements Result {

    private final Status mStatus;
    private final Credential mCredential;

    CredentialRequestResult(Status status, Credential credential) {
        mStatus = status;
        mCredential = credential;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public Credential getCredential() {
        return mCredential;
    }
}
