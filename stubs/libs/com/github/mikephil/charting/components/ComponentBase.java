/*
 * Stand-in for the base of the parts of a chart of MPAndroidChart (com.github.mikephil.charting),
 * which no registry serves. Written from the app's calls (BarChartFragment, PieChartFragment set
 * isEnabled on the axes, the description and the legend). Only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be switched off.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
