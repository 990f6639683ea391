package com.drarefen.chartlib.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.StaticLayout;

import com.drarefen.chartlib.adapter.BarChartAdapter;
import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;

import java.util.List;

/**
 * Draws each value as a bar from the zero line up to the value, in the adapter's paint (its
 * selected paint for the selected value). With a {@link BarChartAdapter} displaying top values,
 * each bar's text is written above it.
 */
public class BarChartRenderer implements LinearChartRenderer {

    @Override
    public void render(Canvas canvas, LinearChartAdapter<?> adapter, List<Integer> items, Rect bounds, Axis y_axis, int selected_item, boolean vertical_scroll, float x_axis_step, float x_offset_value) {
        if (!vertical_scroll)
            x_axis_step = bounds.width() / (float) items.size();

        final long min = y_axis.getMin();
        final long max = y_axis.getMax();
        final float half_bar_size = x_axis_step / 2f;

        Paint paint = adapter.getPaint();
        Paint selected_paint = adapter.getSelectedPaint();
        // Bars take 90% of the step, leaving a gap between them.
        paint.setStrokeWidth(x_axis_step * .9f);
        selected_paint.setStrokeWidth(x_axis_step * .9f);

        // The bars stand on the zero line when the range goes below zero, else on the bottom.
        float zero_height = bounds.bottom;
        if (min < 0)
            zero_height = bounds.bottom - (float) -min / (max - min) * (float) bounds.height();

        List<StaticLayout> top_values = null;
        if (adapter.hasTopValues() && adapter instanceof BarChartAdapter)
            top_values = ((BarChartAdapter) adapter).getTopValuesLayouts();

        final int visible_items = vertical_scroll ? (int) Math.ceil(bounds.width() / x_axis_step) : items.size();
        final int first_item = vertical_scroll ? (int) Math.floor(x_offset_value / x_axis_step) : 0;

        for (int i = first_item; i <= first_item + visible_items && i < items.size(); i++) {
            Integer entity_pk = items.get(i);
            final LinearChartAdapterValue value = adapter.getItem(entity_pk);
            if (value == null || value.getValue() == LinearChartAdapterValue.NO_VALUE)
                continue;

            float x = (i * x_axis_step) + half_bar_size + bounds.left - x_offset_value;
            float top = bounds.height() - y_axis.getPointPosition(value, bounds) + bounds.top;
            canvas.drawLine(x, zero_height, x, top, selected_item == entity_pk ? selected_paint : paint);

            // The chart's X values are those of every data set, so display position i is also
            // the value's index in the adapter.
            if (top_values != null && i < top_values.size()) {
                StaticLayout layout = top_values.get(i);
                canvas.save();
                canvas.translate(x - layout.getWidth() / 2f, top - layout.getHeight());
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }
}
