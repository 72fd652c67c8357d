/*
 * Stand-in for MPAndroidChart 2.1.0's ComponentBase (com.github.mikephil.charting.components), the
 * base of the axes and the legend. Only the member the app calls; the stand-in chart draws neither
 * axes nor legend, so the switch is only kept.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
