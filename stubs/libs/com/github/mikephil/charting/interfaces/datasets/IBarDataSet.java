/*
 * Stand-in for IBarDataSet of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarChartFragment builds BarData from a list of them). Only
 * the members the app calls, and those the bar chart reads to draw.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * The bars a bar chart draws.
 */
public interface IBarDataSet {

    List<BarEntry> getEntries();

    /**
     * @return the colour of stack slot index
     */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean drawValues);
}
