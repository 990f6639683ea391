/*
 * Stand-in for the chart data base of MPAndroidChart (com.github.mikephil.charting), which no
 * registry serves. Written from the app's calls (BarChartFragment, PieChartFragment). Only the
 * members the app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * The data sets a chart draws, and how their values are written.
 */
public abstract class ChartData<T> {

    private final List<T> dataSets;
    private float valueTextSize = 10f;
    private ValueFormatter valueFormatter = new ValueFormatter();

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /**
     * @return the size of the values written, in dp
     */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter == null ? new ValueFormatter() : valueFormatter;
    }

    /**
     * Writes, or not, the values of every data set.
     */
    public abstract void setDrawValues(boolean drawValues);
}
