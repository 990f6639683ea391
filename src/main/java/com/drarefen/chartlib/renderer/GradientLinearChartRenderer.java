package com.drarefen.chartlib.renderer;

/**
 * A renderer that paints with a gradient it builds once and keeps.
 */
public interface GradientLinearChartRenderer extends LinearChartRenderer {

    /**
     * Drop the kept gradient, so that the next render builds it again from the adapter's colours
     * and the bounds.
     */
    void reset();
}
