/*
 * Stand-in for Google Play services' LocationSettingsRequest and its Builder
 * (com.google.android.gms.location). Only the members the app and the stand-in settings check use.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationSettingsRequest {

    private final List<LocationRequest> mLocationRequests;

    LocationSettingsRequest(List<LocationRequest> locationRequests) {
        mLocationRequests = Collections.unmodifiableList(locationRequests);
    }

    List<LocationRequest> getLocationRequests() {
        return mLocationRequests;
    }

    public static final class Builder {

        private final List<LocationRequest> mLocationRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mLocationRequests.add(request);
            return this;
        }

        /**
         * The stand-in's settings check always offers its resolution, so this changes nothing.
         */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(mLocationRequests));
        }
    }
}
