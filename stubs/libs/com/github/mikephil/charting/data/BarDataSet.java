/*
 * Stand-in for BarDataSet of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarChartFragment). Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bars; colour i paints slot i of every stack.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
