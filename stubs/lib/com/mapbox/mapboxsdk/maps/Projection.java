/*
 * Stand-in for the Mapbox Android SDK's Projection (com.mapbox.mapboxsdk.maps): between positions
 * and the map view's pixels, for the camera's position. The stand-in map is a plain
 * latitude/longitude grid: the same degrees a pixel across and down.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Unlike the SDK, which projects on Web Mercator and also applies the camera's bearing and tilt,
 * latitude maps linearly to pixels here and only the camera's target and zoom are read.
 */
public class Projection {

    private final MapboxMap mMapboxMap;
    private final MapView mMapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        mMapboxMap = mapboxMap;
        mMapView = mapView;
    }

    static double degreesPerPixel(double zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mMapboxMap.getCameraPosition();
        double dpp = degreesPerPixel(camera.zoom);
        return new PointF(
                (float) (mMapView.getWidth() / 2.0 + (latLng.getLongitude() - camera.target.getLongitude()) / dpp),
                (float) (mMapView.getHeight() / 2.0 - (latLng.getLatitude() - camera.target.getLatitude()) / dpp));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mMapboxMap.getCameraPosition();
        double dpp = degreesPerPixel(camera.zoom);
        return new LatLng(camera.target.getLatitude() - (point.y - mMapView.getHeight() / 2.0) * dpp,
                camera.target.getLongitude() + (point.x - mMapView.getWidth() / 2.0) * dpp);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new PointF(0, 0));
        LatLng southEast = fromScreenLocation(new PointF(mMapView.getWidth(), mMapView.getHeight()));
        return new VisibleRegion(new LatLngBounds(northWest.getLatitude(), southEast.getLongitude(),
                southEast.getLatitude(), northWest.getLongitude()));
    }
}
