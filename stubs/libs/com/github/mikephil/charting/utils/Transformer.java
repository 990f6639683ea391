/*
 * Stand-in for Transformer of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarChartFragment passes the chart's one to its x axis
 * renderer). Only the members the app calls, and those the chart and renderer need to draw.
 */
package com.github.mikephil.charting.utils;

/**
 * Maps values to pixels: the visible x range onto the width of the content area, and the y range
 * onto its height, bottom up.
 */
public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /**
     * Sets the values shown: x from xMin over xRange, y from yMin over yRange.
     */
    public void setValueRange(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange;
        this.yMin = yMin;
        this.yRange = yRange;
    }

    public float getVisibleXMin() {
        return xMin;
    }

    public float getVisibleXMax() {
        return xMin + xRange;
    }

    public float getPixelX(float x) {
        return viewPortHandler.getContentRect().left + (x - xMin) / xRange * viewPortHandler.getContentRect().width();
    }

    public float getPixelY(float y) {
        return viewPortHandler.getContentRect().bottom - (y - yMin) / yRange * viewPortHandler.getContentRect().height();
    }
}
