/*
 * Stand-in for the Mapbox Android SDK's Polyline (com.mapbox.mapboxsdk.annotations): a line through
 * positions, with its colour and width in dp.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;

    Polyline(List<LatLng> points, int color, float width) {
        mPoints = new ArrayList<>(points);
        mColor = color;
        mWidth = width;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }
}
