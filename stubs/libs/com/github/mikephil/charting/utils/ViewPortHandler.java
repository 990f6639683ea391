/*
 * Stand-in for ViewPortHandler of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarChartFragment passes the chart's one to its x axis
 * renderer). Only the members the app calls, and those the chart and renderer need to draw.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The size of a chart view and the area inside it where the data is drawn.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;

    /**
     * Sets the view's size and the offsets, in pixels, between its sides and the content area.
     */
    public void setDimens(float width, float height, float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        chartWidth = width;
        chartHeight = height;
        contentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, width - offsetRight), Math.max(offsetTop, height - offsetBottom));
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float getChartWidth() {
        return chartWidth;
    }

    public float getChartHeight() {
        return chartHeight;
    }
}
