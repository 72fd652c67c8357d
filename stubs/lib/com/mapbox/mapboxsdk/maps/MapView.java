/*
 * Stand-in for the Mapbox Android SDK's MapView (com.mapbox.mapboxsdk.maps), whose renderer is
 * Android-only native code. Only the members the app calls, plus the layout constructors. It draws
 * its map plainly: a flat background, each polyline, and each marker's icon (a dot for a marker
 * without one) standing on its position; marker views are image views over the map, which can be
 * tapped. A drag pans the map (when scroll gestures are on) and a tap is a map click.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {

    private static final int BACKGROUND = Color.rgb(234, 230, 220);
    private static final int MARKER_DOT = Color.rgb(33, 99, 190);

    private final MapboxMap mMapboxMap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<MarkerView, ImageView> mMarkerViews = new HashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mPanning;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // The map takes the focus (from a field that gives it up, for one), as a map that pans by keys
        setFocusableInTouchMode(true);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMapboxMap = new MapboxMap(this);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMapboxMap);
            }
        });
    }

    /**
     * These lifecycle calls do nothing in this stub, whereas the SDK's MapView uses them to start,
     * pause and release its renderer; only onDestroy acts here.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mMapboxMap.onDestroy();
    }

    /**
     * Markers were added, removed or changed, or the camera moved: the marker views follow and the
     * map is drawn again.
     */
    void onMarkersChanged() {
        List<MarkerView> current = new ArrayList<>();
        for (Marker marker : mMapboxMap.mMarkers) {
            if (marker instanceof MarkerView) {
                current.add((MarkerView) marker);
            }
        }
        for (MarkerView gone : new ArrayList<>(mMarkerViews.keySet())) {
            if (!current.contains(gone)) {
                removeView(mMarkerViews.remove(gone));
            }
        }
        for (final MarkerView marker : current) {
            ImageView view = mMarkerViews.get(marker);
            if (view == null) {
                view = new ImageView(getContext());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMapboxMap.getMarkerViewManager().onClickMarkerView(marker, v);
                    }
                });
                addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                mMarkerViews.put(marker, view);
            }
            Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            view.setImageBitmap(bitmap);
            if (marker.getPosition() != null && bitmap != null) {
                PointF point = mMapboxMap.getProjection().toScreenLocation(marker.getPosition());
                view.setX(point.x - bitmap.getWidth() / 2f);
                view.setY(point.y - bitmap.getHeight());
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMapboxMap.onSizeChanged();
        onMarkersChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = mMapboxMap.getProjection();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : mMapboxMap.mPolylines) {
            mPath.reset();
            boolean first = true;
            for (LatLng latLng : polyline.getPoints()) {
                PointF point = projection.toScreenLocation(latLng);
                if (first) {
                    mPath.moveTo(point.x, point.y);
                    first = false;
                } else {
                    mPath.lineTo(point.x, point.y);
                }
            }
            mPaint.setColor(polyline.getColor());
            mPaint.setStrokeWidth(polyline.getWidth() * mDensity);
            canvas.drawPath(mPath, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (Marker marker : mMapboxMap.mMarkers) {
            if (marker instanceof MarkerView || marker.getPosition() == null) {
                continue;
            }
            PointF point = projection.toScreenLocation(marker.getPosition());
            Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (bitmap != null) {
                float left = point.x - bitmap.getWidth() / 2f;
                float top = point.y - bitmap.getHeight();
                // Only an icon over the map is drawn, as the map's renderer draws none past its edge
                if (left < getWidth() && top < getHeight() && left + bitmap.getWidth() > 0 && top + bitmap.getHeight() > 0) {
                    canvas.drawBitmap(bitmap, left, top, null);
                }
            } else {
                // A marker without an icon gets this dot here, where Mapbox would show its default
                // marker image.
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(point.x, point.y, 7 * mDensity, mPaint);
                mPaint.setColor(MARKER_DOT);
                canvas.drawCircle(point.x, point.y, 5 * mDensity, mPaint);
            }
        }
    }

    /**
     * Only a drag and a tap are handled here; the SDK's MapView also zooms by pinch or double tap,
     * rotates, tilts and flings, none of which this stub does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mPanning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMapboxMap.getUiSettings().isScrollGesturesEnabled()) {
                    return true;
                }
                boolean first = false;
                if (!mPanning && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mPanning = first = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mPanning) {
                    mMapboxMap.onPan(event.getX() - mLastX, event.getY() - mLastY, first);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPanning) {
                    mMapboxMap.onPanEnd();
                } else {
                    mMapboxMap.onTap(event.getX(), event.getY());
                }
                mPanning = false;
                return true;
            default:
                return true;
        }
    }
}
