/*
 * Stand-in for the Mapbox Android SDK's MarkerViewOptions (com.mapbox.mapboxsdk.annotations). Only
 * the members the app and the stand-in map use: the options hold one MarkerView, which they set up
 * and which the map adds.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerViewOptions {

    private final MarkerView mMarker = new MarkerView(null, null);

    public MarkerViewOptions position(LatLng position) {
        mMarker.setPosition(position);
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        mMarker.setIcon(icon);
        return this;
    }

    public MarkerView getMarker() {
        return mMarker;
    }
}
