/*
 * Draws a bar chart in which each bar takes its own colour from its adapter item, with a value
 * label above the selected bar. Values are laid out in the order given by orderedValues. Slots use
 * a fixed width when scrolling, or the rect width split evenly otherwise, and only the slots in
 * the visible window are visited. A first pass draws the bars as thick vertical lines from the
 * zero line to each value. A second pass then draws the label, so it sits on top of the bars.
 */
package com.drarefen.atlantic.views.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.StaticLayout;

import com.drarefen.atlantic.models.conso.ColoredBarChartAdapterValue;
import com.drarefen.chartlib.adapter.BarChartAdapter;
import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.BarChartAdapterValue;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;
import com.drarefen.chartlib.renderer.BarChartRenderer;
import com.drarefen.chartlib.renderer.LinearChartRenderer;

import java.util.List;

public class ColoredBarChartRenderer extends BarChartRenderer implements LinearChartRenderer {
    @Override
    public void render(Canvas canvas, LinearChartAdapter<?> chartAdapter, List<Integer> orderedValues,
                       Rect rect, Axis axis, int selectedXValue, boolean scrollEnabled,
                       float scrollValueWidth, float scrollOffset) {
        float valueWidth;
        if (scrollEnabled) {
            valueWidth = scrollValueWidth;
        } else {
            // A 300 px rect with 10 values gives 30 px slots.
            valueWidth = ((float) rect.width()) / orderedValues.size();
        }
        float halfValueWidth = valueWidth / 2;
        long axisMin = axis.getMin();
        long axisMax = axis.getMax();
        Paint paint = chartAdapter.getPaint();

        Paint paintSelected = chartAdapter.getPaint();
        boolean hasTopValues = chartAdapter.hasTopValues();

        // The stroke covers 90% of a slot, leaving a gap between neighbouring bars.
        paint.setStrokeWidth(valueWidth * 0.9f);
        paintSelected.setStrokeWidth(valueWidth * 0.9f);

        // compute the vertical 0 line position (bottom of the rect if
        // the range is positive, the position matching value 0 if the range is negative
        float vertical0LinePosition = rect.bottom;
        if (axisMin < 0) {
            vertical0LinePosition -= (float) (-axisMin) / (axisMax - axisMin) * rect.height();
        }

        // With width 300, slot 40 and scrollOffset 100, this gives 8 slots starting at index 2.
        // The loop's <= visits one extra slot, so a partly shown bar at the right edge is still
        // drawn.
        int numberOfValuesToRender = scrollEnabled ? (int) Math.ceil(rect.width() / valueWidth) : orderedValues.size();
        int startIndex = scrollEnabled ? (int) Math.floor(scrollOffset / valueWidth) : 0;

        int i;
        for (i = startIndex; i <= startIndex + numberOfValuesToRender && i < orderedValues.size(); i++) {
            Integer xValue = orderedValues.get(i);
            // Every item in the visible window must be a ColoredBarChartAdapterValue, or this cast
            // throws.
            ColoredBarChartAdapterValue currentValue = (ColoredBarChartAdapterValue) chartAdapter.getItem(xValue);

            // NO_VALUE marks a missing value. It is skipped in both passes and leaves an
            // empty slot.
            if (currentValue == null || currentValue.getValue() == LinearChartAdapterValue.NO_VALUE) {
                continue;
            }

            paint.setColor(currentValue.getColor());

            // x comes from the display position i, while selection compares against the X value
            // xValue.
            final float xPosition = i * valueWidth + halfValueWidth + rect.left - scrollOffset;
            final float fromY = vertical0LinePosition;
            // Subtracts the axis position from the rect height and offsets by rect.top, so larger
            // positions end higher on the canvas.
            final float toY = rect.height() - axis.getPointPosition(currentValue, rect) + rect.top;
            // The Integer unboxes here, so this compares the numeric X value, not references.
            if (selectedXValue == xValue) {
                canvas.drawLine(xPosition, fromY, xPosition, toY, paintSelected);
            } else {
                canvas.drawLine(xPosition, fromY, xPosition, toY, paint);
            }
        }

        // draw the top value above the selected bar
        for (i = startIndex; i <= startIndex + numberOfValuesToRender && i < orderedValues.size(); i++) {
            Integer xValue = orderedValues.get(i);
            BarChartAdapterValue currentValue = (BarChartAdapterValue) chartAdapter.getItem(xValue);

            if (currentValue == null || currentValue.getValue() == LinearChartAdapterValue.NO_VALUE) {
                continue;
            }

            final float xPosition = i * valueWidth + halfValueWidth + rect.left - scrollOffset;
            final float yPosition = rect.height() - axis.getPointPosition(currentValue, rect) + rect.top;
            if (hasTopValues && selectedXValue == xValue) {
                canvas.save();
                final BarChartAdapter barChartAdapter = (BarChartAdapter) chartAdapter;
                // Label layouts are looked up by display position i, not by xValue.
                StaticLayout sl = barChartAdapter.getTopValuesLayouts().get(i);
                // Centres the label horizontally on the bar and puts its bottom edge at the bar's
                // top; save and restore keep this translation from carrying into later drawing.
                canvas.translate(xPosition - sl.getWidth() / 2.0f, yPosition - sl.getHeight());
                sl.draw(canvas);
                canvas.restore();
            }
        }
    }
}
