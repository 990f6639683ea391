package com.drarefen.chartlib.adapter;

import android.content.Context;

import com.drarefen.chartlib.renderer.GradientBarChartRenderer;

/**
 * Bar data set painted with a vertical gradient (top of the area to its bottom), and another one
 * for the selected bar. Drawn by a {@link GradientBarChartRenderer} unless another renderer is set.
 */
public class GradientBarChartAdapter extends BarChartAdapter {

    private int[] m_colors;
    private float[] m_positions;
    private int[] m_selected_colors;
    private float[] m_selected_positions;

    /**
     * The gradients start as the plain bar colour and the plain selected colour.
     */
    public GradientBarChartAdapter(Context context) {
        super(context);
        m_colors = new int[]{getPaint().getColor(), getPaint().getColor()};
        m_selected_colors = new int[]{getSelectedPaint().getColor(), getSelectedPaint().getColor()};
        setRenderer(new GradientBarChartRenderer());
    }

    /**
     * Set the gradient of the bars.
     *
     * @param colors    at least two colours, from top to bottom
     * @param positions where each colour stands, from 0 (top) to 1 (bottom), or null to spread
     *                  them evenly
     */
    public void setColors(int[] colors, float[] positions) {
        m_colors = colors;
        m_positions = positions;
        resetRenderer();
    }

    /**
     * Set the gradient of the selected bar, as {@link #setColors(int[], float[])}.
     */
    public void setSelectedColors(int[] colors, float[] positions) {
        m_selected_colors = colors;
        m_selected_positions = positions;
        resetRenderer();
    }

    private void resetRenderer() {
        if (getRenderer() instanceof GradientBarChartRenderer)
            ((GradientBarChartRenderer) getRenderer()).reset();
    }

    public int[] getColors() {
        return m_colors;
    }

    public float[] getPositions() {
        return m_positions;
    }

    public int[] getSelectedColors() {
        return m_selected_colors;
    }

    public float[] getSelectedPositions() {
        return m_selected_positions;
    }
}
