/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api); there are no Play
 * services here. A named API that a GoogleApiClient is built with, with its options type.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }
}
