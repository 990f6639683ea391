package com.drarefen.chartlib.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.formatter.AxisFormatter;

/**
 * Linear Y axis: values are placed in proportion between min and max, and the graduations are
 * evenly spaced, min and max included.
 */
public class SimpleYAxis extends Axis {
    private Rect m_tmp_text_bounds = null;
    private Rect m_rect_size = null;

    public SimpleYAxis(AxisFormatter formatter, Paint textPaint, float axisMargin) {
        super(formatter, textPaint, axisMargin);
        m_tmp_text_bounds = new Rect();
        m_rect_size = new Rect();
    }

    @Override
    public float getPointPosition(LinearChartAdapterValue point, Rect chart_bounds) {
        // With min 0, max 200 and a 100 px area, the value 50 sits 25 px above the bottom.
        return (float) (point.getValue() - getMin()) / (float) (getMax() - getMin()) * chart_bounds.height();
    }

    @Override
    public Rect getSize() {
        m_rect_size.right = 0;
        m_rect_size.bottom = 0;

        for (int i = 0; i < getNbValuesDisplayed(); i++) {
            String text = getAxisFormatter().format(getGraduation(i), i).toString();
            getTextPaint().getTextBounds(text, 0, text.length(), m_tmp_text_bounds);

            if (m_rect_size.right < m_tmp_text_bounds.width())
                m_rect_size.right = m_tmp_text_bounds.width();
            if (m_rect_size.bottom < m_tmp_text_bounds.height())
                m_rect_size.bottom = m_tmp_text_bounds.height();
        }
        return m_rect_size;
    }

    @Override
    public void drawAxis(Canvas canvas, Rect area) {
        int nb_steps = getNbValuesDisplayed() - 1;
        for (int i = 0; i <= nb_steps; i++) {
            String text = getAxisFormatter().format(getGraduation(i), i).toString();
            getTextPaint().getTextBounds(text, 0, text.length(), m_tmp_text_bounds);

            // Each label is centred on its height: i / nb_steps of the area, lowered by half the
            // text height.
            float offset = (float) i / nb_steps * area.height() - m_tmp_text_bounds.height() / 2f;

            canvas.drawText(text, getPosition() == AxisPosition.right ? (area.right + getAxisMargin()) : (area.left - (float) m_tmp_text_bounds.width() - getAxisMargin()),
                    area.height() - offset + area.top,
                    getTextPaint());
        }
    }

    /**
     * Value of the graduation at the given index: 0 is min, getNbValuesDisplayed() - 1 is max.
     */
    private long getGraduation(int index) {
        return getMin() + Math.round((double) (getMax() - getMin()) * index / (getNbValuesDisplayed() - 1));
    }
}
