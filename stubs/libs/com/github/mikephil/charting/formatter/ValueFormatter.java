/*
 * Stand-in for ValueFormatter of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarchartValueFormatter, StackedValueFormatter and
 * BarChartFragment's axis formatter override it). Only the members the app calls.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

/**
 * Writes the values and axis labels of a chart. By default every text is the value with one
 * decimal; subclasses override the texts they write otherwise.
 */
public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * Label of the axis at value.
     */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /**
     * Value written above a bar of a single value.
     */
    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }

    /**
     * Value written above one slot of a stacked bar.
     */
    public String getBarStackedLabel(float value, BarEntry stackedEntry) {
        return getFormattedValue(value);
    }
}
