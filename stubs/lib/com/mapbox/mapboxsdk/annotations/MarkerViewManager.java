/*
 * Stand-in for the Mapbox Android SDK's MarkerViewManager (com.mapbox.mapboxsdk.annotations). Only
 * the member the app calls, and the tap the stand-in map view hands it.
 */
package com.mapbox.mapboxsdk.annotations;

import android.view.View;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MarkerViewManager {

    private MapboxMap.OnMarkerViewClickListener mOnMarkerViewClickListener;

    public void setOnMarkerViewClickListener(MapboxMap.OnMarkerViewClickListener listener) {
        mOnMarkerViewClickListener = listener;
    }

    /**
     * A tap on the view that shows the marker (the stand-in map view's call).
     */
    public boolean onClickMarkerView(MarkerView marker, View view) {
        return mOnMarkerViewClickListener != null
                && mOnMarkerViewClickListener.onMarkerClick(marker, view, null);
    }
}
