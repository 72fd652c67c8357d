/*
 * Stand-in for the Mapbox Android SDK's CameraUpdateFactory (com.mapbox.mapboxsdk.camera). Only the
 * member the app calls.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {

    /**
     * Fits the bounds into the map view, padding pixels in from each edge.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return mapboxMap.getCameraForLatLngBounds(bounds,
                        new int[] {padding, padding, padding, padding});
            }
        };
    }
}
