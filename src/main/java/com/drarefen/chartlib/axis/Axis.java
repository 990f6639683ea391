package com.drarefen.chartlib.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.formatter.AxisFormatter;

/**
 * A Y axis of a chart: its range, where a value lies in the drawing area, and its graduations.
 * The chart sets min and max from its data sets; subclasses map values to positions (linear or
 * logarithmic) and draw the labels.
 */
public abstract class Axis {

    /**
     * Side of the drawing area the axis stands on.
     */
    public enum AxisPosition {
        left,
        right
    }

    /**
     * Number of graduations written along the axis, both ends included.
     */
    private static final int NB_VALUES_DISPLAYED = 5;

    private long m_min = 0;
    private long m_max = 100;
    private AxisFormatter m_formatter;
    private Paint m_text_paint;
    private float m_axis_margin;
    private AxisPosition m_position = AxisPosition.left;

    /**
     * @param formatter  writes the graduations
     * @param textPaint  paint of the graduations
     * @param axisMargin space in pixels between the graduations and the drawing area
     */
    public Axis(AxisFormatter formatter, Paint textPaint, float axisMargin) {
        m_formatter = formatter;
        m_text_paint = textPaint;
        m_axis_margin = axisMargin;
    }

    public long getMin() {
        return m_min;
    }

    public void setMin(long min) {
        m_min = min;
    }

    public long getMax() {
        return m_max;
    }

    public void setMax(long max) {
        m_max = max;
    }

    /**
     * Returns the height of a value above the bottom of the area.
     *
     * @param point        the value
     * @param chart_bounds the drawing area
     * @return the distance in pixels from the bottom of the area (min at 0, max at its height)
     */
    public abstract float getPointPosition(LinearChartAdapterValue point, Rect chart_bounds);

    /**
     * Returns the room the graduations take: right is the widest label, bottom the tallest.
     */
    public abstract Rect getSize();

    /**
     * Draw the graduations beside the drawing area, on the side of {@link #getPosition()}.
     */
    public abstract void drawAxis(Canvas canvas, Rect area);

    public int getNbValuesDisplayed() {
        return NB_VALUES_DISPLAYED;
    }

    public AxisFormatter getAxisFormatter() {
        return m_formatter;
    }

    public void setAxisFormatter(AxisFormatter formatter) {
        m_formatter = formatter;
    }

    public Paint getTextPaint() {
        return m_text_paint;
    }

    public AxisPosition getPosition() {
        return m_position;
    }

    public void setPosition(AxisPosition position) {
        m_position = position;
    }

    public float getAxisMargin() {
        return m_axis_margin;
    }

    public void setAxisMargin(float axisMargin) {
        m_axis_margin = axisMargin;
    }
}
