/*
 * Stand-in for the Mapbox Android SDK's UiSettings (com.mapbox.mapboxsdk.maps). Only the members
 * the app calls. The stand-in map view only pans (no zoom, rotate or tilt gestures) and draws no
 * attribution, so only the scroll switch has an effect.
 */
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean mScrollGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setAttributionGravity(int gravity) {
    }

    public void setAttributionTintColor(int tintColor) {
    }
}
