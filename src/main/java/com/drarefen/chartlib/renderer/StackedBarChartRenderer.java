package com.drarefen.chartlib.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.BarChartAdapterValue;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.adapter.values.StackedBarChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;

import java.util.List;

/**
 * Draws each {@link StackedBarChartAdapterValue} as a bar of stacked segments, the first one at the
 * bottom, each in its own paint (its selected paint for the selected bar).
 */
public class StackedBarChartRenderer implements LinearChartRenderer {

    @Override
    public void render(Canvas canvas, LinearChartAdapter<?> adapter, List<Integer> items, Rect bounds, Axis y_axis, int selected_item, boolean vertical_scroll, float x_axis_step, float x_offset_value) {
        if (!vertical_scroll)
            x_axis_step = bounds.width() / (float) items.size();

        // Bars take 90% of the step, leaving a gap between them.
        final float half_bar_width = x_axis_step * .9f / 2f;
        final int visible_items = vertical_scroll ? (int) Math.ceil(bounds.width() / x_axis_step) : items.size();
        final int first_item = vertical_scroll ? (int) Math.floor(x_offset_value / x_axis_step) : 0;
        // Holds the running total of the segments, to place each segment's top on the axis.
        final BarChartAdapterValue stacked = new BarChartAdapterValue();

        for (int i = first_item; i <= first_item + visible_items && i < items.size(); i++) {
            Integer entity_pk = items.get(i);
            final StackedBarChartAdapterValue value = (StackedBarChartAdapterValue) adapter.getItem(entity_pk);
            if (value == null || value.getValue() == LinearChartAdapterValue.NO_VALUE)
                continue;

            float x = (i * x_axis_step) + x_axis_step / 2f + bounds.left - x_offset_value;
            long total = 0;
            stacked.setValue(total);
            // The first segment starts at zero, or at the bottom when zero is below the area.
            float bottom = Math.min(bounds.height() - y_axis.getPointPosition(stacked, bounds) + bounds.top, bounds.bottom);
            for (int j = 0; j < value.getValueCount(); j++) {
                total += value.getValueAtIndex(j);
                stacked.setValue(total);
                float top = bounds.height() - y_axis.getPointPosition(stacked, bounds) + bounds.top;
                canvas.drawRect(x - half_bar_width, Math.min(top, bottom), x + half_bar_width, Math.max(top, bottom),
                        selected_item == entity_pk ? value.getSelectedPaintAtIndex(j) : value.getPaintAtIndex(j));
                bottom = top;
            }
        }
    }
}
