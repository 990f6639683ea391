package com.drarefen.chartlib.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.axis.Axis;

import java.util.List;

/**
 * Draws one data set of a chart.
 */
public interface LinearChartRenderer {

    /**
     * Draw the values of the adapter.
     *
     * @param canvas          the canvas to draw on
     * @param adapter         the data set, whose values are read by X value
     * @param items           the X values of the chart, in display order
     * @param bounds          the drawing area of the chart
     * @param y_axis          the axis the data set is attached to, used to position the values
     * @param selected_item   the selected X value, or {@link com.drarefen.chartlib.chart.Chart#NO_SELECTED_VALUE}
     * @param vertical_scroll true when the chart scrolls; x_axis_step and x_offset_value apply then
     * @param x_axis_step     the width of one value, in pixels, when scrolling
     * @param x_offset_value  the scroll offset, in pixels
     */
    void render(Canvas canvas, LinearChartAdapter<?> adapter, List<Integer> items, Rect bounds, Axis y_axis, int selected_item, boolean vertical_scroll, float x_axis_step, float x_offset_value);
}
