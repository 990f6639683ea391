/*
 * Stand-in for BarEntry of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarChartFragment, BarchartValueFormatter,
 * StackedValueFormatter). Only the members the app calls.
 */
package com.github.mikephil.charting.data;

/**
 * One bar, made of stacked values drawn bottom up; its y is their sum.
 */
public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        yVals = vals;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float val : vals)
            sum += val;
        return sum;
    }

    /**
     * @return the stacked values, bottom first
     */
    public float[] getYVals() {
        return yVals;
    }
}
