/*
 * Stand-in for MPPointF of MPAndroidChart (com.github.mikephil.charting), which no registry serves.
 * Written from the app's calls (BarChartFragment's x axis renderer passes it on). Only the members
 * the app calls.
 */
package com.github.mikephil.charting.utils;

/**
 * A point; as a label's anchor, the fraction of the label's width and height that lies left of
 * and above the drawing position (0.5, 0: centred, hanging below it).
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
