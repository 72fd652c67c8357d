/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common). Only what the
 * app reads from a failed connection, which never happens here.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
