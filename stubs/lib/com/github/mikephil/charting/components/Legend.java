/*
 * Stand-in for MPAndroidChart 2.1.0's Legend (com.github.mikephil.charting.components); see
 * ComponentBase.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
