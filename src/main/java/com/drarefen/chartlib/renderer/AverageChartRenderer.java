package com.drarefen.chartlib.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.AverageBarChartAdapterValue;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;

import java.util.List;

/**
 * Renders each value as a horizontal segment, joined to the previous value by a line
 */
public class AverageChartRenderer implements LinearChartRenderer
{
	@Override
	public void render(Canvas canvas, LinearChartAdapter<?> adapter, List<Integer> items, Rect bounds, Axis y_axis, int selected_item, boolean vertical_scroll, float x_axis_step, float x_offset_value)
	{
		final long min = y_axis.getMin();
		final long max = y_axis.getMax();

		// Without scrolling, every item shares the full width: 300 px and 10 items give a 30 px
		// step.
		if(!vertical_scroll)
			x_axis_step = bounds.width() / (float) items.size();

		final int visible_items = vertical_scroll ? (int) Math.ceil(bounds.width() / x_axis_step) : items.size();
		int last_x = 0;
		// Index of the leftmost item under the scroll offset: offset 95 and step 30 give item 3.
		int first_item = vertical_scroll ? (int) Math.floor(x_offset_value / x_axis_step) : 0;
		AverageBarChartAdapterValue last_value = null;
		for(int i = first_item; i <= first_item + visible_items && i < items.size(); ++i) // Take one more, for next line if exists
		{
			final Integer entity_pk = items.get(i);
			final AverageBarChartAdapterValue value = (AverageBarChartAdapterValue) adapter.getItem(entity_pk);
			if(value == null)
				continue;
			final long val = value.getValue();

			// NO_VALUE marks a gap. Forgetting the previous value stops the joining line
			// from crossing it, whereas a null item is just skipped and keeps the link.
			if(val == LinearChartAdapterValue.NO_VALUE)
			{
				last_value = null;
				continue;
			}

			float x = (i * x_axis_step) + bounds.left - x_offset_value;
			final float height = y_axis.getPointPosition(value, bounds);

			// Draw average bar
			if(selected_item == entity_pk)
				canvas.drawLine(x, bounds.height() - height + bounds.top, x + x_axis_step, bounds.height() - height + bounds.top, adapter.getSelectedPaint());
			else
				canvas.drawLine(x, bounds.height() - height + bounds.top, x + x_axis_step, bounds.height() - height + bounds.top, adapter.getPaint());

			// Draw line
			if(last_value != null)
			{
				final float last_height = y_axis.getPointPosition(last_value, bounds);
				float last_x_pos = (last_x * x_axis_step) + bounds.left - x_offset_value;
				// Joins the start of this segment to the end of the previous one.
				canvas.drawLine(x, bounds.height() - height + bounds.top, last_x_pos + x_axis_step, bounds.height() - last_height + bounds.top, adapter.getPaint());
			}

			last_value = value;
			last_x = i;
		}
	}
}
