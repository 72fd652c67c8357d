/*
 * Stand-in for the Mapbox Android SDK's MapboxMap (com.mapbox.mapboxsdk.maps), whose renderer is
 * Android-only native code. Only the members the app calls, and what the stand-in MapView needs.
 * The map keeps its markers, lines and camera; its MapView draws them plainly. A camera animation
 * lands at its end after its duration; a newer camera change cancels it. Every style looks the
 * same here, and there are no info windows.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewManager;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    private static final double MAX_ZOOM = 22;

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final MarkerViewManager mMarkerViewManager = new MarkerViewManager();
    private final Projection mProjection;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    final List<Marker> mMarkers = new ArrayList<>();
    final List<Polyline> mPolylines = new ArrayList<>();

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private CameraUpdate mPendingUpdate;
    private Runnable mAnimationEnd;
    private CancelableCallback mAnimationCallback;

    private OnMapClickListener mOnMapClickListener;
    private OnCameraMoveStartedListener mOnCameraMoveStartedListener;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnScrollListener mOnScrollListener;

    MapboxMap(MapView mapView) {
        mMapView = mapView;
        mProjection = new Projection(this, mapView);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public MarkerViewManager getMarkerViewManager() {
        return mMarkerViewManager;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setStyleUrl(String url) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mOnCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        addMarker(marker);
        return marker;
    }

    public MarkerView addMarker(MarkerViewOptions options) {
        MarkerView marker = options.getMarker();
        addMarker(marker);
        return marker;
    }

    private void addMarker(Marker marker) {
        if (!mMarkers.contains(marker)) {
            mMarkers.add(marker);
            marker.setMapboxMap(this);
        }
        mMapView.onMarkersChanged();
    }

    public void updateMarker(Marker marker) {
        mMapView.onMarkersChanged();
    }

    public void selectMarker(Marker marker) {
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        mPolylines.add(polyline);
        mMapView.invalidate();
        return polyline;
    }

    public void clear() {
        for (Marker marker : mMarkers) {
            marker.setMapboxMap(null);
        }
        mMarkers.clear();
        mPolylines.clear();
        mMapView.onMarkersChanged();
    }

    /**
     * The camera that fits the bounds into the view inside the padding (left, top, right, bottom),
     * or null while the view has no size.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        int width = mMapView.getWidth() - padding[0] - padding[2];
        int height = mMapView.getHeight() - padding[1] - padding[3];
        if (width <= 0 || height <= 0) {
            return null;
        }
        double dpp = Math.max(bounds.getLongitudeSpan() / width, bounds.getLatitudeSpan() / height);
        double zoom = dpp > 0 ? Math.log(360.0 / (256.0 * dpp)) / Math.log(2) : MAX_ZOOM;
        return new CameraPosition(bounds.getCenter(), Math.max(0, Math.min(MAX_ZOOM, zoom)));
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        notifyCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        apply(update);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyCameraIdle();
            }
        });
    }

    public void animateCamera(final CameraUpdate update, int durationMs,
            final CancelableCallback callback) {
        cancelAnimation();
        notifyCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        mAnimationCallback = callback;
        mAnimationEnd = new Runnable() {
            @Override
            public void run() {
                mAnimationEnd = null;
                mAnimationCallback = null;
                apply(update);
                if (callback != null) {
                    callback.onFinish();
                }
                notifyCameraIdle();
            }
        };
        mHandler.postDelayed(mAnimationEnd, durationMs);
    }

    private void cancelAnimation() {
        if (mAnimationEnd != null) {
            mHandler.removeCallbacks(mAnimationEnd);
            mAnimationEnd = null;
            CancelableCallback callback = mAnimationCallback;
            mAnimationCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void apply(CameraUpdate update) {
        CameraPosition position = update.getCameraPosition(this);
        if (position == null) {
            mPendingUpdate = update;
            return;
        }
        mPendingUpdate = null;
        setCameraPosition(position);
    }

    private void setCameraPosition(CameraPosition position) {
        mCameraPosition = position;
        mMapView.onMarkersChanged();
    }

    private void notifyCameraMoveStarted(int reason) {
        if (mOnCameraMoveStartedListener != null) {
            mOnCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void notifyCameraIdle() {
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    /**
     * A camera update made before the view had a size is applied once it has one.
     */
    void onSizeChanged() {
        if (mPendingUpdate != null) {
            apply(mPendingUpdate);
        }
    }

    void onTap(float x, float y) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(mProjection.fromScreenLocation(new PointF(x, y)));
        }
    }

    /**
     * A drag of the map by dx, dy pixels; the first one of a gesture starts the camera move.
     */
    void onPan(float dx, float dy, boolean first) {
        if (first) {
            cancelAnimation();
            notifyCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_GESTURE);
        }
        LatLng target = mProjection.fromScreenLocation(
                new PointF(mMapView.getWidth() / 2f - dx, mMapView.getHeight() / 2f - dy));
        setCameraPosition(new CameraPosition(target, mCameraPosition.zoom));
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll();
        }
    }

    void onPanEnd() {
        notifyCameraIdle();
    }

    void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnScrollListener {
        void onScroll();
    }

    public interface OnMarkerViewClickListener {
        boolean onMarkerClick(Marker marker, View view, MarkerViewAdapter adapter);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public abstract static class MarkerViewAdapter<U extends MarkerView> {
    }
}
