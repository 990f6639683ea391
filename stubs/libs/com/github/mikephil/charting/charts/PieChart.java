/*
 * Stand-in for PieChart of MPAndroidChart (com.github.mikephil.charting), which no registry
 * serves. Written from the app's calls (PieChartFragment). Only the members the app calls. It
 * draws the slices from the rotation angle clockwise, the values on them when the data set writes
 * them, and the hole; the entries carry no labels, and it takes no rotation gestures.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * A pie (or ring) chart of one data set: each slice is its value's share of the total.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues = false;
    private float[] extraOffsets = new float[4];
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private boolean drawEntryLabels = true;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holePaint.setColor(Color.WHITE);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Writes the values as percentages of the total.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /**
     * Sets the space, in dp, left between the view's sides and the pie.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    /**
     * Draws a hole in the middle, making the pie a ring.
     */
    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holePaint.setColor(color);
    }

    /**
     * @return the radius of the hole, in percent of the pie's radius
     */
    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /**
     * @return the radius, in percent of the pie's, of the half-transparent ring drawn around the
     * hole (none when not larger than the hole)
     */
    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /**
     * Writes a text in the hole; the app sets none, and the stand-in has none.
     */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /**
     * @return where the first slice starts, in degrees clockwise from three o'clock
     */
    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /**
     * Lets a drag turn the pie; the stand-in takes no gestures.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * Colour, size (dp) and display of the entries' labels; the stand-in's entries have none.
     */
    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    @Override
    protected boolean isEmpty(PieData data) {
        return data.getDataSet() == null || data.getDataSet().getEntries().isEmpty();
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        float left = dpToPx(extraOffsets[0]);
        float top = dpToPx(extraOffsets[1]);
        float width = getWidth() - left - dpToPx(extraOffsets[2]);
        float height = getHeight() - top - dpToPx(extraOffsets[3]);
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0f)
            return;
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        PieDataSet set = data.getDataSet();
        float total = 0f;
        for (PieEntry entry : set.getEntries())
            total += entry.getValue();
        if (total <= 0f)
            return;

        // Slices are laid clockwise; the animation grows every sweep together.
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = set.getEntries().get(i).getValue() / total * 360f * mPhaseY;
            float gap = Math.min(set.getSliceSpace(), sweep);
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            angle += sweep;
        }

        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                int color = holePaint.getColor();
                holePaint.setAlpha(0x64);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, holePaint);
                holePaint.setColor(color);
            }
            canvas.drawCircle(cx, cy, hole, holePaint);
        }

        if (set.isDrawValuesEnabled()) {
            // Values sit in the middle of their slice's ring, between the hole and the edge.
            valuePaint.setTextSize(dpToPx(data.getValueTextSize()));
            float textRadius = (radius + hole) / 2f;
            angle = rotationAngle;
            for (PieEntry entry : set.getEntries()) {
                float sweep = entry.getValue() / total * 360f * mPhaseY;
                double middle = Math.toRadians(angle + sweep / 2f);
                float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                String text = data.getValueFormatter().getFormattedValue(value) + (usePercentValues ? " %" : "");
                canvas.drawText(text, cx + (float) Math.cos(middle) * textRadius, cy + (float) Math.sin(middle) * textRadius - (valuePaint.ascent() + valuePaint.descent()) / 2f, valuePaint);
                angle += sweep;
            }
        }
    }
}
