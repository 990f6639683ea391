/*
 * Stand-in for the chart view base of MPAndroidChart (com.github.mikephil.charting), which no
 * registry serves. Written from the app's calls (BarChartFragment, PieChartFragment). Only the
 * members the app calls. The stand-in charts draw their data plainly and take no touch gestures;
 * they draw no description, legend or markers, and highlight nothing.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view: holds its data, writes a text when there is none, and animates its values in.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean highlightPerTapEnabled = true;
    private boolean drawMarkers = true;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    /**
     * Fraction of the values' heights drawn, below 1 while an animation runs.
     */
    protected float mPhaseY = 1f;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noDataPaint.setColor(Color.DKGRAY);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(dpToPx(12f));
    }

    protected float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /**
     * Drops the data.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * Sets the text written in the middle of the chart while it has no data.
     */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    /**
     * Lets a tap highlight the value under it; the stand-in takes no taps.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /**
     * Draws a marker over highlighted values; the stand-in highlights none.
     */
    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    /**
     * Highlights the given values, or none with null; the stand-in highlights none.
     */
    public void highlightValues(Highlight[] highs) {
        invalidate();
    }

    /**
     * Grows the values from zero to their height over durationMillis, following easing.
     */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            mPhaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        mPhaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || isEmpty(data)) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            return;
        }
        drawData(canvas, data);
    }

    /**
     * @return true if the data has nothing to draw
     */
    protected abstract boolean isEmpty(T data);

    /**
     * Draws the data.
     */
    protected abstract void drawData(Canvas canvas, T data);
}
