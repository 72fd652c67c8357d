/*
 * Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin); there
 * is no Google sign-in service here. Only the members the app calls. The sign-in intent (action
 * ACTION_SIGN_IN, with the client's sign-in options as extras "accountName", "requestEmail" and
 * "serverClientId") is answered by the run: the result intent's extra "idToken" is the signed-in
 * account; without it the sign-in was cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";
    static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }
        return new Intent(ACTION_SIGN_IN)
                .putExtra("accountName", options.mAccountName)
                .putExtra("requestEmail", options.mRequestEmail)
                .putExtra("serverClientId", options.mServerClientId);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data != null ? data.getStringExtra(EXTRA_ID_TOKEN) : null;
        if (idToken == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(idToken), new Status(0));
    }
}
