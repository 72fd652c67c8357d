/*
 * Stand-in for the Mapbox Android SDK's CameraPosition (com.mapbox.mapboxsdk.camera): where the
 * camera looks and how close. At zoom z the stand-in map shows 360 / (256 * 2^z) degrees a pixel.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {

    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
