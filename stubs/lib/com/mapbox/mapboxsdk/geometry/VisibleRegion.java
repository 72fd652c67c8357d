/*
 * Stand-in for the Mapbox Android SDK's VisibleRegion (com.mapbox.mapboxsdk.geometry): the part of
 * the map the view shows.
 */
package com.mapbox.mapboxsdk.geometry;

public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
