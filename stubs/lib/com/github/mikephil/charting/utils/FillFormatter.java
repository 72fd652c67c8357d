/*
 * Stand-in for MPAndroidChart 2.1.0's FillFormatter (com.github.mikephil.charting.utils): where the
 * filled area under a line ends, in values.
 */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public interface FillFormatter {

    float getFillLinePosition(LineDataSet dataSet, LineData data, float chartMaxY,
            float chartMinY);
}
