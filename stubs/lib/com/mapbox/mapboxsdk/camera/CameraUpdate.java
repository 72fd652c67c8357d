/*
 * Stand-in for the Mapbox Android SDK's CameraUpdate (com.mapbox.mapboxsdk.camera): the camera
 * position an update leads to on a map, or null while the map has no size to fit it to.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
