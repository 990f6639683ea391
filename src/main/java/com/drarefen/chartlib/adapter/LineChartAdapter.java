package com.drarefen.chartlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.drarefen.chartlib.adapter.values.LineChartAdapterValue;
import com.drarefen.chartlib.renderer.FilledLineChartRenderer;
import com.drarefen.chartlib.renderer.LinearChartRenderer;

/**
 * Data set drawn as a line joining the values (by a {@link FilledLineChartRenderer}, which fills
 * under it, unless another renderer is set). The selected value gets a dot whose radius is the
 * selected paint's stroke width.
 */
public class LineChartAdapter extends LinearChartAdapter<LineChartAdapterValue> {

    private Context m_context;
    private Paint m_paint;
    private Paint m_selected_paint;
    private Paint m_fill_paint;
    private LinearChartRenderer m_renderer;

    public LineChartAdapter(Context context) {
        m_context = context;

        m_paint = new Paint();
        m_paint.setColor(Color.BLACK);
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(dpToPx(2));

        m_selected_paint = new Paint();
        m_selected_paint.setColor(Color.BLACK);
        m_selected_paint.setAntiAlias(true);
        m_selected_paint.setStyle(Paint.Style.FILL);
        m_selected_paint.setStrokeWidth(dpToPx(4));

        m_fill_paint = new Paint();
        m_fill_paint.setColor(Color.argb(0x40, 0, 0, 0));
        m_fill_paint.setAntiAlias(true);
        m_fill_paint.setStyle(Paint.Style.FILL);

        m_renderer = new FilledLineChartRenderer();
    }

    protected float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m_context.getResources().getDisplayMetrics());
    }

    /**
     * @param width the width of the line, in dp
     */
    public void setLineWidth(float width) {
        m_paint.setStrokeWidth(dpToPx(width));
    }

    @Override
    public Paint getPaint() {
        return m_paint;
    }

    @Override
    public Paint getSelectedPaint() {
        return m_selected_paint;
    }

    /**
     * @return the paint of the area under the line
     */
    public Paint getFillPaint() {
        return m_fill_paint;
    }

    @Override
    public LinearChartRenderer getRenderer() {
        return m_renderer;
    }

    public void setRenderer(LinearChartRenderer renderer) {
        m_renderer = renderer;
    }
}
