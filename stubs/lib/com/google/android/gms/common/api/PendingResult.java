/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api). Only the
 * member the app calls: the result, already known, goes to the callback on the main looper's next
 * turn, as the real one's answers come.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
