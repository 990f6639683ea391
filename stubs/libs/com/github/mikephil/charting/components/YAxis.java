/*
 * Stand-in for YAxis of MPAndroidChart (com.github.mikephil.charting), which no registry serves.
 * Written from the app's calls (BarChartFragment switches both off). Only the members the app
 * calls: the stand-in bar chart draws no Y axis.
 */
package com.github.mikephil.charting.components;

/**
 * A vertical axis of a bar chart.
 */
public class YAxis extends AxisBase {

    /**
     * The side of the chart an axis, and the values drawn against it, belong to.
     */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }
}
