/*
 * Stand-in for the Mapbox Android SDK's MarkerView (com.mapbox.mapboxsdk.annotations): a marker the
 * map shows as an Android view over itself, which can be tapped and animated.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView extends Marker {

    MarkerView(LatLng position, Icon icon) {
        super(position, icon);
    }
}
