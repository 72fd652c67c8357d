/*
 * Stand-in for MPAndroidChart 2.1.0's LineChart (com.github.mikephil.charting.charts), which no
 * registry here serves. Only the members the app calls (the real ones sit on LineChart and its
 * bases BarLineChartBase and Chart), plus the layout constructors. It keeps its data and draws each
 * line as a cubic curve, with its fill, over a window of the x range (the app turns off straight
 * lines, circles and values, so this stand-in has none); a horizontal drag scrolls that window
 * through the touch matrix and is reported to the gesture listener. It never highlights or zooms.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.FillFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * The chart keeps one LineData and, while drawing, maps each entry's x index and value into
 * content pixels, shifting x by the touch matrix's translation. A drag past the touch slop changes
 * only that translation, clamped to the data's span, so later draws and getLowestVisibleXIndex
 * follow it. Unlike the library, the axis and legend objects are only handed out and are never
 * drawn or read.
 */
public class LineChart extends View {

    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float[] mMatrixValues = new float[9];
    private final int mTouchSlop;

    private LineData mData;
    private FillFormatter mFillFormatter;
    private OnChartGestureListener mGestureListener;
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private float mVisibleXRange;
    private float mOffsetLeft;
    private float mOffsetTop;
    private float mOffsetRight;
    private float mOffsetBottom;
    private float mDownX;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void setFillFormatter(FillFormatter formatter) {
        mFillFormatter = formatter;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    /**
     * The most x indices the window shows at once.
     */
    public void setVisibleXRange(float range) {
        mVisibleXRange = range;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    // This stand-in never highlights, zooms or flings, so these switches have nothing to turn off.
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * The first x index at or right of the content's left edge.
     */
    public int getLowestVisibleXIndex() {
        mViewPortHandler.getMatrixTouch().getValues(mMatrixValues);
        float step = getIndexWidth() * mMatrixValues[Matrix.MSCALE_X];
        if (step <= 0) {
            return 0;
        }
        return Math.max(0, (int) Math.ceil(-mMatrixValues[Matrix.MTRANS_X] / step));
    }

    private float getContentWidth() {
        return getWidth() - mOffsetLeft - mOffsetRight;
    }

    /**
     * Pixels between neighbouring x indices before the touch matrix's scale.
     */
    private float getIndexWidth() {
        if (mData == null) {
            return 0;
        }
        float span = Math.max(1, mData.getXValCount() - 1);
        if (mVisibleXRange > 0) {
            span = Math.min(span, mVisibleXRange);
        }
        return getContentWidth() / span;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = mOffsetLeft;
        float top = mOffsetTop;
        float right = getWidth() - mOffsetRight;
        float bottom = getHeight() - mOffsetBottom;
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        // With no data, the stub draws only the grid background and returns. The library writes
        // its no-data text in the chart instead.
        if (mData == null) {
            return;
        }
        // The y range runs from the data's lowest to its highest value over the whole content
        // height, and no YAxis setting is read. In the library, the axes set that range.
        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        float yRange = yMax > yMin ? yMax - yMin : 1f;
        mViewPortHandler.getMatrixTouch().getValues(mMatrixValues);
        float step = getIndexWidth() * mMatrixValues[Matrix.MSCALE_X];
        float trans = mMatrixValues[Matrix.MTRANS_X];

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            int n = entries.size();
            if (n == 0) {
                continue;
            }
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = left + entries.get(i).getXIndex() * step + trans;
                ys[i] = bottom - (entries.get(i).getVal() - yMin) / yRange * (bottom - top);
            }
            mPath.reset();
            mPath.moveTo(xs[0], ys[0]);
            for (int i = 1; i < n; i++) {
                int prev = Math.max(0, i - 2);
                int next = Math.min(n - 1, i + 1);
                float k = set.getCubicIntensity();
                mPath.cubicTo(xs[i - 1] + (xs[i] - xs[prev]) * k, ys[i - 1] + (ys[i] - ys[prev]) * k,
                        xs[i] - (xs[next] - xs[i - 1]) * k, ys[i] - (ys[next] - ys[i - 1]) * k,
                        xs[i], ys[i]);
            }
            if (set.isDrawFilledEnabled()) {
                float fillValue = mFillFormatter != null
                        ? mFillFormatter.getFillLinePosition(set, mData, yMax, yMin) : yMin;
                float fillY = bottom - (fillValue - yMin) / yRange * (bottom - top);
                Path fill = new Path(mPath);
                fill.lineTo(xs[n - 1], fillY);
                fill.lineTo(xs[0], fillY);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
            mPaint.setColor(set.getColor());
            canvas.drawPath(mPath, mPaint);
        }
        canvas.restore();

        if (mDescription != null && !mDescription.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, right - 4, bottom - 4, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging && mDragEnabled) {
                    float dX = event.getX() - mLastX;
                    float dY = event.getY() - mLastY;
                    translate(dX);
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, dX, dY);
                    }
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                    performClick();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the window by dX pixels, kept inside the data's x range.
     */
    private void translate(float dX) {
        Matrix matrix = mViewPortHandler.getMatrixTouch();
        matrix.getValues(mMatrixValues);
        float contentSpan = Math.max(0, mData.getXValCount() - 1) * getIndexWidth()
                * mMatrixValues[Matrix.MSCALE_X];
        float minTrans = Math.min(0, getContentWidth() - contentSpan);
        mMatrixValues[Matrix.MTRANS_X] = Math.max(minTrans,
                Math.min(0, mMatrixValues[Matrix.MTRANS_X] + dX));
        matrix.setValues(mMatrixValues);
        mViewPortHandler.refresh(matrix, this, true);
    }
}
