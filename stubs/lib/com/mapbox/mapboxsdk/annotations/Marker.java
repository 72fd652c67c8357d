/*
 * Stand-in for the Mapbox Android SDK's Marker (com.mapbox.mapboxsdk.annotations). Only the members
 * the app and the stand-in map use: a position and an icon; a change shows on the map it is on.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class Marker {

    private LatLng mPosition;
    private Icon mIcon;
    private MapboxMap mMapboxMap;

    Marker(LatLng position, Icon icon) {
        mPosition = position;
        mIcon = icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        update();
    }

    public Icon getIcon() {
        return mIcon;
    }

    public void setIcon(Icon icon) {
        mIcon = icon;
        update();
    }

    /**
     * The map the marker is on, or null once it is removed.
     */
    public void setMapboxMap(MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
    }

    private void update() {
        if (mMapboxMap != null) {
            mMapboxMap.updateMarker(this);
        }
    }
}
