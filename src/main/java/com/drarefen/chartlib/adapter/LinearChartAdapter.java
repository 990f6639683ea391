package com.drarefen.chartlib.adapter;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;
import com.drarefen.chartlib.renderer.LinearChartRenderer;

import java.util.List;
import java.util.TreeMap;

/**
 * A data set of a {@link com.drarefen.chartlib.chart.Chart}: one value per X value, drawn by its
 * renderer against the axis it is attached to.
 * Values are kept by X value, so {@link #getItem(int)} takes an X value and
 * {@link #getValueAtIndex(int)} follows ascending X.
 *
 * @param <T> the type of the values
 */
public abstract class LinearChartAdapter<T extends LinearChartAdapterValue> implements ChartAdapter<T> {

    /**
     * Height, in dp, of the band around a value in which a touch selects it under strict
     * selection.
     */
    private static final float SELECTION_TOLERANCE_DP = 24;

    private final TreeMap<Integer, T> m_values = new TreeMap<Integer, T>();
    private Axis.AxisPosition m_axis_attachement = Axis.AxisPosition.left;

    /**
     * Add a value; a value with an X already present replaces the earlier one.
     */
    public void add(T value) {
        m_values.put(value.getXVal(), value);
        onValuesChanged();
    }

    public void addAll(List<T> values) {
        for (T value : values) {
            m_values.put(value.getXVal(), value);
        }
        onValuesChanged();
    }

    public void clear() {
        m_values.clear();
        onValuesChanged();
    }

    /**
     * Called after the values changed, so that subclasses drop what they computed from them.
     */
    protected void onValuesChanged() {
    }

    @Override
    public int getCount() {
        return m_values.size();
    }

    /**
     * @param position an X value
     * @return the value at that X value, or null
     */
    @Override
    public T getItem(int position) {
        return m_values.get(position);
    }

    /**
     * @return the value at the given index in ascending X order, or null past the end
     */
    public T getValueAtIndex(int index) {
        int i = 0;
        for (T value : m_values.values()) {
            if (i++ == index)
                return value;
        }
        return null;
    }

    /**
     * @return the lowest value, leaving out {@link LinearChartAdapterValue#NO_VALUE}; null if
     * there is none
     */
    public T getMinValue() {
        T min = null;
        for (T value : m_values.values()) {
            if (value.getValue() != LinearChartAdapterValue.NO_VALUE && (min == null || min.getValue() > value.getValue()))
                min = value;
        }
        return min;
    }

    /**
     * @return the highest value, leaving out {@link LinearChartAdapterValue#NO_VALUE}; null if
     * there is none
     */
    public T getMaxValue() {
        T max = null;
        for (T value : m_values.values()) {
            if (value.getValue() != LinearChartAdapterValue.NO_VALUE && (max == null || max.getValue() < value.getValue()))
                max = value;
        }
        return max;
    }

    /**
     * @return the mean of the values, leaving out {@link LinearChartAdapterValue#NO_VALUE}; NaN
     * if there is none
     */
    public float getAverage() {
        float sum = 0.0f;
        float nbElem = 0.0f;
        for (T value : m_values.values()) {
            if (value.getValue() != LinearChartAdapterValue.NO_VALUE) {
                sum += value.getValue();
                ++nbElem;
            }
        }
        return sum / nbElem;
    }

    public abstract Paint getPaint();

    public abstract Paint getSelectedPaint();

    public abstract LinearChartRenderer getRenderer();

    /**
     * @return the axis this data set is drawn against (left unless set otherwise)
     */
    public Axis.AxisPosition getAxisAttachement() {
        return m_axis_attachement;
    }

    public void setAxisAttachement(Axis.AxisPosition position) {
        m_axis_attachement = position;
    }

    /**
     * Tell whether a touch at height y selects the value at X value x: the touch must be within
     * {@link #SELECTION_TOLERANCE_DP} of the value's point.
     *
     * @param y    the touched y, in view coordinates
     * @param x    the X value under the touch
     * @param area the drawing area
     * @param axis the axis this data set is drawn against
     */
    public boolean canSelectValueAtPositionForCoordinates(float y, int x, Rect area, Axis axis) {
        T value = getItem(x);
        if (value == null || value.getValue() == LinearChartAdapterValue.NO_VALUE)
            return false;
        float value_y = area.height() - axis.getPointPosition(value, area) + area.top;
        float tolerance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SELECTION_TOLERANCE_DP, Resources.getSystem().getDisplayMetrics());
        return Math.abs(y - value_y) <= tolerance;
    }

    /**
     * @return true if values are written above the data set
     */
    public boolean hasTopValues() {
        return false;
    }

    /**
     * @return the height in pixels the values written above the data set need
     */
    public int getMaxTopValueHeight() {
        return 0;
    }
}
