/*
 * Chart point contract: int x, long y; Long.MIN_VALUE marks no value.
 */
package com.drarefen.chartlib.adapter.values;

public interface LinearChartAdapterValue {
    public static final long NO_VALUE = Long.MIN_VALUE;

    public long getValue();

    public int getXVal();

}
