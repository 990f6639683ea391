/*
 * Mutable pair of an int x position and a long y value for a line chart. The no-argument
 * constructor sets both to 0.
 */
package com.drarefen.chartlib.adapter.values;

public class LineChartAdapterValue implements LinearChartAdapterValue {
    private int x_value;
    private long y_value;

    public LineChartAdapterValue() {
        x_value = 0;
        y_value = 0;
    }

    public LineChartAdapterValue(final int xValue, final long yValue) {
        x_value = xValue;
        y_value = yValue;
    }

    public void setValue(final long yValue) {
        y_value = yValue;
    }

    public void setXVal(final int xValue) {
        x_value = xValue;
    }

    @Override
    public long getValue() {
        return y_value;
    }

    @Override
    public int getXVal() {
        return x_value;
    }
}
