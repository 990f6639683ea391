package com.drarefen.chartlib.listener;

import com.drarefen.chartlib.chart.Chart;

/**
 * Receives the touches on a {@link Chart}.
 */
public interface ChartClickListener {

    /**
     * A value has been touched.
     *
     * @param chart   the touched chart
     * @param x_value the X value (not its index) of the selected position
     */
    void onValuesSelected(Chart chart, int x_value);

    /**
     * The touch selected nothing: outside the drawing area, past the last value, or (with strict
     * selection) away from the values.
     */
    void onNothingSelected(Chart chart);
}
