/*
 * Stand-in for BarChart of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (BarChartFragment). Only the members the app calls. It
 * draws the bars (stacks bottom up, one colour per slot), the values above them and the x axis;
 * no Y axis, and no zoom or scroll gestures: the visible x range follows the scale minima and
 * the centre set by code.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A bar chart of one or more bar data sets.
 */
public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Transformer transformer = new Transformer(mViewPortHandler);
    private XAxisRenderer xAxisRenderer;

    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean fitBars = false;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground = false;

    private float[] viewPortOffsets;
    private float scaleMinimumX = 1f;
    private float visibleXRangeMinimum = 0f;
    /**
     * The x value the visible range is centred on; NaN centres the whole data.
     */
    private float centerX = Float.NaN;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        xAxis.setTextSize(dpToPx(10f));
        xAxisRenderer = new XAxisRenderer(mViewPortHandler, xAxis, transformer);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.DKGRAY);
        backgroundPaint.setColor(Color.rgb(0xF0, 0xF0, 0xF0));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxisRenderer getXAxisRenderer() {
        return xAxisRenderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        xAxisRenderer = renderer;
    }

    /**
     * @return the mapping of values to pixels; both axes share it
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    /**
     * Draws a light bar the full height of the area behind each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /**
     * Writes the values above the bars (true) or inside their tops (false).
     */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * Widens the x range by half a bar on each side so the first and last bars show whole.
     */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /**
     * Zooms both axes together on a pinch; the stand-in takes no gestures.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * Zooms on a double tap; the stand-in takes no gestures.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /**
     * Fills the content area with a light grey behind the bars.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Sets fixed offsets, in pixels, between the view's sides and the area the bars fill.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /**
     * Zooms in at least scaleX times on x: at most 1/scaleX of the x range shows. Y is not zoomed.
     */
    public void setScaleMinima(float scaleX, float scaleY) {
        scaleMinimumX = Math.max(1f, scaleX);
        invalidate();
    }

    /**
     * Keeps at least this x range visible, however far the chart is zoomed in.
     */
    public void setVisibleXRangeMinimum(float minXRange) {
        visibleXRangeMinimum = minXRange;
        invalidate();
    }

    /**
     * Centres the visible x range on x, as far as the data's range allows.
     */
    public void centerViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        centerX = xValue;
        invalidate();
    }

    @Override
    protected boolean isEmpty(BarData data) {
        for (IBarDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty())
                return false;
        }
        return true;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        float[] offsets = viewPortOffsets != null ? viewPortOffsets : new float[]{dpToPx(10f), dpToPx(10f), dpToPx(10f), dpToPx(30f)};
        mViewPortHandler.setDimens(getWidth(), getHeight(), offsets[0], offsets[1], offsets[2], offsets[3]);
        RectF content = mViewPortHandler.getContentRect();
        if (content.width() <= 0 || content.height() <= 0)
            return;

        // X: the entries' range, widened by half a bar when fitting bars; Y: zero to the highest
        // stack, with room above it for the values.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMax = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        float pad = fitBars ? data.getBarWidth() / 2f : 0f;
        xMin -= pad;
        xMax += pad;
        float total = Math.max(xMax - xMin, Float.MIN_NORMAL);
        float visible = Math.max(total / scaleMinimumX, Math.min(visibleXRangeMinimum, total));
        float center = Float.isNaN(centerX) ? (xMin + xMax) / 2f : centerX;
        float left = Math.max(xMin, Math.min(center - visible / 2f, xMax - visible));

        valuePaint.setTextSize(dpToPx(data.getValueTextSize()));
        Paint.FontMetrics metrics = valuePaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float valueSpace = drawValueAboveBar ? textHeight + dpToPx(4f) : 0f;
        float barsHeight = Math.max(1f, content.height() - valueSpace);
        if (yMax <= 0f)
            yMax = 1f;
        transformer.setValueRange(left, visible, 0f, yMax * content.height() / barsHeight);

        if (drawGridBackground)
            canvas.drawRect(content, backgroundPaint);

        ValueFormatter formatter = data.getValueFormatter();
        canvas.save();
        canvas.clipRect(content.left, 0, content.right, getHeight());
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                float barLeft = transformer.getPixelX(entry.getX() - data.getBarWidth() / 2f);
                float barRight = transformer.getPixelX(entry.getX() + data.getBarWidth() / 2f);
                if (barRight < content.left || barLeft > content.right)
                    continue;
                if (drawBarShadow)
                    canvas.drawRect(barLeft, content.top, barRight, content.bottom, backgroundPaint);

                float[] vals = entry.getYVals();
                float stacked = 0f;
                for (int i = 0; i < vals.length; i++) {
                    float bottom = transformer.getPixelY(stacked * mPhaseY);
                    stacked += vals[i];
                    float top = transformer.getPixelY(stacked * mPhaseY);
                    barPaint.setColor(set.getColor(i));
                    canvas.drawRect(barLeft, Math.min(top, bottom), barRight, Math.max(top, bottom), barPaint);
                    if (set.isDrawValuesEnabled() && vals.length > 1)
                        drawValue(canvas, formatter.getBarStackedLabel(vals[i], entry), (barLeft + barRight) / 2f, top, metrics);
                }
                if (set.isDrawValuesEnabled() && vals.length <= 1)
                    drawValue(canvas, formatter.getBarLabel(entry), (barLeft + barRight) / 2f, transformer.getPixelY(entry.getY() * mPhaseY), metrics);
            }
        }
        canvas.restore();

        if (xAxisRenderer != null)
            xAxisRenderer.renderAxis(canvas);
    }

    /**
     * Writes a value centred on x, above the height top (or just below it inside the bar).
     */
    private void drawValue(Canvas canvas, String text, float x, float top, Paint.FontMetrics metrics) {
        if (text == null || text.isEmpty())
            return;
        float baseline = drawValueAboveBar ? top - dpToPx(4f) - metrics.descent : top + dpToPx(4f) - metrics.ascent;
        canvas.drawText(text, x, baseline, valuePaint);
    }
}
