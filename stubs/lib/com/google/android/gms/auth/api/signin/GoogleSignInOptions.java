/*
 * Stand-in for Google Play services' GoogleSignInOptions and its Builder
 * (com.google.android.gms.auth.api.signin). Only the members the app calls; the stand-in
 * GoogleSignInApi puts them in the sign-in intent.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * The default here holds no account, no email request and no client ID, whereas the library's
     * also asks for the user ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(null, false, null);

    final String mAccountName;
    final boolean mRequestEmail;
    final String mServerClientId;

    GoogleSignInOptions(String accountName, boolean requestEmail, String serverClientId) {
        mAccountName = accountName;
        mRequestEmail = requestEmail;
        mServerClientId = serverClientId;
    }

    public static final class Builder {

        private String mAccountName;
        private boolean mRequestEmail;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mAccountName = options.mAccountName;
            mRequestEmail = options.mRequestEmail;
            mServerClientId = options.mServerClientId;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mAccountName, mRequestEmail, mServerClientId);
        }
    }
}
