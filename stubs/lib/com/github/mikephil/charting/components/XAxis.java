/*
 * Stand-in for MPAndroidChart 2.1.0's XAxis (com.github.mikephil.charting.components); see
 * ComponentBase.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
