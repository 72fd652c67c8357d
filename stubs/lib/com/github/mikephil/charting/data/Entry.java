/*
 * Stand-in for MPAndroidChart 2.1.0's Entry (com.github.mikephil.charting.data), which no registry
 * here serves. Only the members the app and the stand-in chart use: a value at an x index.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
