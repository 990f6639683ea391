/*
 * Describes one stacked bar: an x position plus parallel lists of segment values, normal paints
 * and selected paints. The lists stay aligned because addYVal appends to all three together.
 * getValue reports the bar's total, so linear adapters can compare whole bars. Segments are read
 * back by index in the order they were added.
 */
package com.drarefen.chartlib.adapter.values;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class StackedBarChartAdapterValue implements LinearChartAdapterValue {

    private int x_value;
    private List<Long> y_values;
    private List<Paint> y_values_paint;
    private List<Paint> y_values_selected_paint;

    public StackedBarChartAdapterValue() {
        this(0);
    }

    public StackedBarChartAdapterValue(final int xValue) {
        setXVal(xValue);
        y_values = new ArrayList<Long>();
        y_values_paint = new ArrayList<Paint>();
        y_values_selected_paint = new ArrayList<Paint>();
    }

    public void setXVal(final int xValue) {
        x_value = xValue;
    }

    @Override
    public int getXVal() {
        return x_value;
    }

    public void addYVal(final long yVal, final Paint paint) {
        // The same Paint is used for both the normal and the selected state.
        addYVal(yVal, paint, paint);
    }

    public void addYVal(final long yVal, final Paint paint, final Paint paintSelected) {
        y_values.add(yVal);
        y_values_paint.add(paint);
        y_values_selected_paint.add(paintSelected);
    }

    public void clearYValues() {
        if (y_values != null) {
            y_values.clear();
        }
        if (y_values_paint != null) {
            y_values_paint.clear();
        }
        if (y_values_selected_paint != null) {
            y_values_selected_paint.clear();
        }
    }

    /**
     * Indexes run over segments in the order added; any index outside 0 to getValueCount() - 1
     * throws.
     */
    public long getValueAtIndex(int index) {
        return y_values.get(index);
    }

    public Paint getPaintAtIndex(int index) {
        return y_values_paint.get(index);
    }

    public Paint getSelectedPaintAtIndex(int index) {
        return y_values_selected_paint.get(index);
    }

    public int getValueCount() {
        return y_values.size();
    }

    @Override
    public long getValue() {
        // Sums every segment, so segments 3, 5 and -2 give 6; a bar with no segments totals 0.
        long val = 0;
        for (final Long value : y_values) {
            val += value;
        }
        return val;
    }

}
