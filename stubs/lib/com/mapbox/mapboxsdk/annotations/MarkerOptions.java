/*
 * Stand-in for the Mapbox Android SDK's MarkerOptions (com.mapbox.mapboxsdk.annotations). Only the
 * members the app and the stand-in map use.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {

    private LatLng mPosition;
    private Icon mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        mIcon = icon;
        return this;
    }

    public Marker getMarker() {
        return new Marker(mPosition, mIcon);
    }
}
