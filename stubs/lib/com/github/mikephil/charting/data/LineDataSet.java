/*
 * Stand-in for MPAndroidChart 2.1.0's LineDataSet (com.github.mikephil.charting.data). Only the
 * members the app and the stand-in chart use: the entries of one line and how it is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {

    private final List<Entry> mYVals;
    private final String mLabel;
    private int mColor = Color.DKGRAY;
    private int mFillColor = Color.LTGRAY;
    private boolean mDrawFilled;
    private float mCubicIntensity;

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    // The stand-in chart draws every line as a cubic curve without circles or values, as the app
    // asks, so these switches have nothing to change.
    public void setDrawValues(boolean enabled) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCubic(boolean enabled) {
    }

    /**
     * How far the curve's control points reach towards the neighbouring entries.
     */
    public void setCubicIntensity(float intensity) {
        mCubicIntensity = intensity;
    }

    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }
}
