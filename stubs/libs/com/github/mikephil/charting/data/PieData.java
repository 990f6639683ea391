/*
 * Stand-in for PieData of MPAndroidChart (com.github.mikephil.charting), which no registry serves.
 * Written from the app's calls (PieChartFragment). Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.Collections;

/**
 * The data set of a pie chart.
 */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }

    @Override
    public void setDrawValues(boolean drawValues) {
        getDataSet().setDrawValues(drawValues);
    }
}
