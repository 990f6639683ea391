/*
 * Stand-in for PieEntry of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (PieChartFragment). Only the members the app calls.
 */
package com.github.mikephil.charting.data;

/**
 * One slice of a pie, as large as its value's share of the total.
 */
public class PieEntry extends Entry {

    public PieEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
