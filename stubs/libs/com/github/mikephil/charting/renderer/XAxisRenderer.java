/*
 * Stand-in for XAxisRenderer of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarChartFragment's CustomXAxisRenderer extends it and
 * overrides drawLabel). Only the members the app calls, and those the bar chart needs to draw.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x axis of a bar chart: its line along the bottom of the content area, a grid line and
 * a label at each labelled x value, labels hanging from the middle of the space below the area.
 */
public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;
    protected Paint mAxisLinePaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStrokeWidth(1f);
    }

    /**
     * Draws the axis line, grid lines and labels that are switched on.
     */
    public void renderAxis(Canvas c) {
        if (!mXAxis.isEnabled())
            return;
        RectF content = mViewPortHandler.getContentRect();
        mAxisLinePaint.setColor(mXAxis.getTextColor());
        if (mXAxis.isDrawAxisLineEnabled())
            c.drawLine(content.left, content.bottom, content.right, content.bottom, mAxisLinePaint);

        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float step = getLabelStep();
        float shift = mXAxis.isCenterAxisLabelsEnabled() ? step / 2f : 0f;
        float y = content.bottom + (mViewPortHandler.getChartHeight() - content.bottom) / 2f;
        MPPointF anchor = new MPPointF(0.5f, 0f);
        for (float value = (float) Math.ceil(mTrans.getVisibleXMin() / step) * step; value <= mTrans.getVisibleXMax(); value += step) {
            float x = mTrans.getPixelX(value + shift);
            if (mXAxis.isDrawGridLinesEnabled())
                c.drawLine(x, content.top, x, content.bottom, mAxisLinePaint);
            drawLabel(c, mXAxis.getValueFormatter().getAxisLabel(value, mXAxis), x, y, anchor, 0f);
        }
    }

    /**
     * Step between two labels: the granularity, or a multiple of it so that no more than the label
     * count show at once.
     */
    private float getLabelStep() {
        float granularity = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        float range = mTrans.getVisibleXMax() - mTrans.getVisibleXMin();
        int count = Math.max(1, mXAxis.getLabelCount());
        return (float) Math.max(1, Math.ceil(range / count / granularity)) * granularity;
    }

    /**
     * Draws one label at (x, y), placed by its anchor.
     */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
