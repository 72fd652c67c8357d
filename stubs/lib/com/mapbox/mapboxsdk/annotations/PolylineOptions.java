/*
 * Stand-in for the Mapbox Android SDK's PolylineOptions (com.mapbox.mapboxsdk.annotations). Only the
 * members the app and the stand-in map use.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<>();
    private int mColor = Color.BLACK;
    private float mWidth = 1f;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public Polyline getPolyline() {
        return new Polyline(mPoints, mColor, mWidth);
    }
}
