/*
 * Stand-in for XAxis of MPAndroidChart (com.github.mikephil.charting), which no registry serves.
 * Written from the app's calls (BarChartFragment). Only the members the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The horizontal axis of a bar chart.
 */
public class XAxis extends AxisBase {

    /**
     * Where the labels stand: the stand-in writes them below the bars.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
