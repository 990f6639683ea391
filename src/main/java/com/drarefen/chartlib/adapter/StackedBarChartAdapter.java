/*
 * Stores stacked bars keyed by their x value in a TreeMap. Bars therefore iterate in ascending x
 * order, and adding a bar whose x is already present replaces the earlier bar. Minimum, maximum
 * and average work on each bar's total (the sum of its segments) and skip bars whose total equals
 * NO_VALUE. Drawing goes through one StackedBarChartRenderer, and the adapter supplies no Paint of
 * its own.
 */
package com.drarefen.chartlib.adapter;

import android.content.Context;
import android.graphics.Paint;

import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.adapter.values.StackedBarChartAdapterValue;
import com.drarefen.chartlib.renderer.LinearChartRenderer;
import com.drarefen.chartlib.renderer.StackedBarChartRenderer;

import java.util.List;
import java.util.TreeMap;

public class StackedBarChartAdapter extends LinearChartAdapter<StackedBarChartAdapterValue> {

    private TreeMap<Integer, StackedBarChartAdapterValue> m_list_values = new TreeMap<Integer, StackedBarChartAdapterValue>();

    private StackedBarChartRenderer renderer = new StackedBarChartRenderer();

    /**
     * The context argument is neither stored nor passed to the values.
     */
    public StackedBarChartAdapter(final Context context) {

    }

    public void add(final StackedBarChartAdapterValue stackedBarChartAdapterValue) {
        m_list_values.put(stackedBarChartAdapterValue.getXVal(), stackedBarChartAdapterValue);
    }

    public void addAll(final List<StackedBarChartAdapterValue> list_values) {
        for (final StackedBarChartAdapterValue stackedBarChartAdapterValue : list_values) {
            m_list_values.put(stackedBarChartAdapterValue.getXVal(), stackedBarChartAdapterValue);
        }
    }

    @Override
    public int getCount() {
        return m_list_values.size();
    }

    @Override
    public StackedBarChartAdapterValue getMinValue() {
        // Returns null when the map is empty or every total is NO_VALUE; on ties the first bar in
        // x order is kept, because only a strictly smaller total replaces it.
        StackedBarChartAdapterValue min = null;
        for (final StackedBarChartAdapterValue val : m_list_values.values()) {
            if (val.getValue() != LinearChartAdapterValue.NO_VALUE)
                if (min == null || min.getValue() > val.getValue()) {
                    min = val;
                }
        }
        return min;
    }

    @Override
    public StackedBarChartAdapterValue getMaxValue() {
        StackedBarChartAdapterValue max = null;
        for (final StackedBarChartAdapterValue val : m_list_values.values()) {
            if (val.getValue() != LinearChartAdapterValue.NO_VALUE)
                if (max == null || max.getValue() < val.getValue()) {
                    max = val;
                }
        }
        return max;
    }

    @Override
    public float getAverage() {
        // Bars totalling 0 are skipped as well as NO_VALUE ones; for example, totals 4, 0 and 8
        // give 12 / 2 = 6. If no bar is counted, the float result is 0 / 0, which is NaN.
        float sum = 0.0f;
        float nbElem = 0.0f;
        for (final StackedBarChartAdapterValue val : m_list_values.values()) {
            if (val.getValue() != LinearChartAdapterValue.NO_VALUE && val.getValue() != 0) {
                sum += val.getValue();
                ++nbElem;
            }
        }
        return sum / nbElem;
    }

    @Override
    public StackedBarChartAdapterValue getItem(final int position) {
        // The position is used as an x key, not an index: with keys 3 and 7, getItem(0) returns
        // null while getValueAtIndex(0) returns the bar at x 3.
        return m_list_values.get(position);
    }

    @Override
    public Paint getPaint() {
        return null;
    }

    @Override
    public Paint getSelectedPaint() {
        return null;
    }

    @Override
    public LinearChartRenderer getRenderer() {
        return renderer;
    }

    @Override
    public StackedBarChartAdapterValue getValueAtIndex(int index) {
        // Copies the values on each call, so the index counts bars in ascending x order; an index
        // past the end returns null, and a negative index throws.
        final Object[] values = m_list_values.values().toArray();
        if (values != null && values.length > index) {
            return (StackedBarChartAdapterValue) values[index];
        } else {
            return null;
        }
    }
}
