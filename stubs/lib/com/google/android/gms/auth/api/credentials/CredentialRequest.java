/*
 * Stand-in for Google Play services' CredentialRequest
 * (com.google.android.gms.auth.api.credentials). Only the members the app and the stand-in
 * CredentialsApi use.
 */
package com.google.android.gms.auth.api.credentials;

public final class CredentialRequest {

    private final boolean mPasswordLoginSupported;
    private final String[] mAccountTypes;

    CredentialRequest(boolean passwordLoginSupported, String[] accountTypes) {
        mPasswordLoginSupported = passwordLoginSupported;
        mAccountTypes = accountTypes;
    }

    public boolean isPasswordLoginSupported() {
        return mPasswordLoginSupported;
    }

    public String[] getAccountTypes() {
        return mAccountTypes;
    }

    public static final class Builder {

        private boolean mPasswordLoginSupported;
        private String[] mAccountTypes = new String[0];

        public Builder setPasswordLoginSupported(boolean supported) {
            mPasswordLoginSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            mAccountTypes = accountTypes;
            return this;
        }

        /**
         * A request with passwords off and no account types still builds here, whereas the
         * library's builder throws IllegalStateException when no sign-in method is set.
         */
        public CredentialRequest build() {
            return new CredentialRequest(mPasswordLoginSupported, mAccountTypes);
        }
    }
}
