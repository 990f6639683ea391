package com.drarefen.chartlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.drarefen.chartlib.adapter.values.BarChartAdapterValue;
import com.drarefen.chartlib.formatter.AxisFormatter;
import com.drarefen.chartlib.formatter.BasicAxisFormatter;
import com.drarefen.chartlib.renderer.BarChartRenderer;
import com.drarefen.chartlib.renderer.LinearChartRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Data set drawn as bars (by a {@link BarChartRenderer} unless another renderer is set), with an
 * optional text above each bar written by the top values formatter.
 */
public class BarChartAdapter extends LinearChartAdapter<BarChartAdapterValue> {

    private Paint m_paint;
    private Paint m_selected_paint;
    private LinearChartRenderer m_renderer;

    private boolean m_display_top_values = false;
    private AxisFormatter m_top_values_formatter = new BasicAxisFormatter();
    private TextPaint m_top_text_paint;
    /**
     * One layout per value, in ascending X order; null until asked for after a change.
     */
    private List<StaticLayout> m_top_values_layouts = null;

    public BarChartAdapter(Context context) {
        m_paint = new Paint();
        m_paint.setColor(Color.GRAY);
        m_paint.setAntiAlias(true);

        m_selected_paint = new Paint();
        m_selected_paint.setColor(Color.DKGRAY);
        m_selected_paint.setAntiAlias(true);

        m_top_text_paint = new TextPaint();
        m_top_text_paint.setColor(Color.BLACK);
        m_top_text_paint.setAntiAlias(true);
        m_top_text_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));

        m_renderer = new BarChartRenderer();
    }

    @Override
    protected void onValuesChanged() {
        m_top_values_layouts = null;
    }

    @Override
    public Paint getPaint() {
        return m_paint;
    }

    @Override
    public Paint getSelectedPaint() {
        return m_selected_paint;
    }

    @Override
    public LinearChartRenderer getRenderer() {
        return m_renderer;
    }

    public void setRenderer(LinearChartRenderer renderer) {
        m_renderer = renderer;
    }

    /**
     * Write the value of each bar above it.
     */
    public void setDisplayTopValues(boolean display) {
        m_display_top_values = display;
    }

    @Override
    public boolean hasTopValues() {
        return m_display_top_values;
    }

    public void setTopValuesFormatter(AxisFormatter formatter) {
        m_top_values_formatter = formatter;
        m_top_values_layouts = null;
    }

    public AxisFormatter getTopValuesFormatter() {
        return m_top_values_formatter;
    }

    public TextPaint getTopTextPaint() {
        return m_top_text_paint;
    }

    /**
     * Returns the texts written above the bars, one per value in ascending X order, each as wide
     * as its widest line. The formatter gets the bar's value and its X value.
     */
    public List<StaticLayout> getTopValuesLayouts() {
        if (m_top_values_layouts == null) {
            m_top_values_layouts = new ArrayList<StaticLayout>();
            for (int i = 0; i < getCount(); i++) {
                BarChartAdapterValue value = getValueAtIndex(i);
                CharSequence text = m_top_values_formatter.format(value.getValue(), value.getXVal());
                int max_width = 0;
                for (String line : text.toString().split("\n")) {
                    max_width = Math.max(max_width, (int) Math.ceil(m_top_text_paint.measureText(line)));
                }
                m_top_values_layouts.add(new StaticLayout(text, m_top_text_paint, max_width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false));
            }
        }
        return m_top_values_layouts;
    }

    /**
     * @return the height of the tallest top text, or 0 when top values are not displayed
     */
    @Override
    public int getMaxTopValueHeight() {
        int max_height = 0;
        if (m_display_top_values) {
            for (StaticLayout layout : getTopValuesLayouts()) {
                max_height = Math.max(max_height, layout.getHeight());
            }
        }
        return max_height;
    }
}
