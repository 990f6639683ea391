package com.drarefen.chartlib.adapter;

import android.content.Context;
import android.graphics.Color;

import com.drarefen.chartlib.renderer.GradientBezierChartRenderer;
import com.drarefen.chartlib.renderer.GradientLinearChartRenderer;
import com.drarefen.chartlib.renderer.LinearChartRenderer;

/**
 * Line data set painted with a vertical gradient (top of the area to its bottom) and drawn over a
 * shadow. Drawn by a {@link GradientBezierChartRenderer} unless another renderer is set.
 */
public class GradientLineChartAdapter extends LineChartAdapter {

    private int[] m_colors;
    private float[] m_positions;

    private float m_shadow_radius;
    private float m_shadow_dx;
    private float m_shadow_dy;
    private int m_shadow_color;

    /**
     * The gradient starts as the plain line colour; the shadow is a soft dark one, 2 dp below the
     * line.
     */
    public GradientLineChartAdapter(Context context) {
        super(context);
        m_colors = new int[]{getPaint().getColor(), getPaint().getColor()};
        m_shadow_radius = dpToPx(4);
        m_shadow_dx = 0;
        m_shadow_dy = dpToPx(2);
        m_shadow_color = Color.argb(0x40, 0, 0, 0);
        setRenderer(new GradientBezierChartRenderer());
    }

    /**
     * Set the gradient of the line; the renderer builds it again at the next render.
     *
     * @param colors    at least two colours, from top to bottom
     * @param positions where each colour stands, from 0 (top) to 1 (bottom), or null to spread
     *                  them evenly; as many as colours
     */
    public void setColors(int[] colors, float[] positions) {
        m_colors = colors;
        m_positions = positions;
        LinearChartRenderer renderer = getRenderer();
        if (renderer instanceof GradientLinearChartRenderer)
            ((GradientLinearChartRenderer) renderer).reset();
    }

    public int[] getColors() {
        return m_colors;
    }

    public float[] getPositions() {
        return m_positions;
    }

    public float getShadowRadius() {
        return m_shadow_radius;
    }

    public float getShadowDx() {
        return m_shadow_dx;
    }

    public float getShadowDy() {
        return m_shadow_dy;
    }

    public int getShadowColor() {
        return m_shadow_color;
    }
}
