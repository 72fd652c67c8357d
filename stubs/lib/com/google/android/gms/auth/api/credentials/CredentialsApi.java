/*
 * Stand-in for Google Play services' Smart Lock CredentialsApi
 * (com.google.android.gms.auth.api.credentials); the credential store is the service's, and there
 * is none here. Only the members the app calls. Both calls answer "resolution required": the
 * resolution is an activity intent the run answers through the activity result.
 *   request: action ACTION_REQUEST, with the account types (extra "accountTypes") and whether
 *     passwords are wanted (extra "passwordLoginSupported"); RESULT_OK with the chosen Credential
 *     under Credential.EXTRA_KEY, or a cancel.
 *   save: action ACTION_SAVE, with the Credential under Credential.EXTRA_KEY; RESULT_OK if the
 *     user saves it, or a cancel.
 */
package com.google.android.gms.auth.api.credentials;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CredentialsApi {

    public static final String ACTION_REQUEST = "com.google.android.gms.auth.api.credentials.REQUEST";
    public static final String ACTION_SAVE = "com.google.android.gms.auth.api.credentials.SAVE";
    static final int RESOLUTION_REQUIRED = 6;

    public PendingResult<CredentialRequestResult> request(GoogleApiClient client,
            CredentialRequest request) {
        Intent picker = new Intent(ACTION_REQUEST)
                .putExtra("accountTypes", request.getAccountTypes())
                .putExtra("passwordLoginSupported", request.isPasswordLoginSupported());
        return new PendingResult<>(new CredentialRequestResult(
                new Status(RESOLUTION_REQUIRED, picker), null));
    }

    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        Intent confirm = new Intent(ACTION_SAVE).putExtra(Credential.EXTRA_KEY, credential);
        return new PendingResult<>(new Status(RESOLUTION_REQUIRED, confirm));
    }
}
