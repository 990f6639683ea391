/*
 * Draws the values as one smooth cubic curve through the centre of each item's slot, then a circle
 * on the selected item. The first pass builds a single Path and strokes it, and the second pass
 * only looks for the selected item, so its circle sits on top of the curve. getValueForIndex lets
 * the two ends of the range borrow a nearby defined item, so the curve runs on to the view's
 * edges.
 */
package com.drarefen.chartlib.renderer;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;

import java.util.List;

public class BezierChartRenderer implements LinearChartRenderer
{

	public BezierChartRenderer()
	{
	}

	@Override
	public void render(Canvas canvas, LinearChartAdapter<?> adapter, List<Integer> items, Rect bounds, Axis y_axis, int selected_item, boolean vertical_scroll, float x_axis_step, float x_offset_value)
	{
		if(!vertical_scroll)
			x_axis_step = bounds.width() / (float) items.size();

		// For width 100, step 20 and offset 50 this gives 6, and first_item below gives floor(2.5)
		// = 2.
		int visible_items = vertical_scroll ? (int) Math.ceil(bounds.width() / x_axis_step) + 1 : items.size(); // Take an extra value as we may skip first value

		int first_item = vertical_scroll ? (int) Math.floor(x_offset_value / x_axis_step) : 0;
		LinearChartAdapterValue last_value = null;
		int last_x = 0;

		// check if value before first visible is a real one
		// to draw a smooth bezier between discontinuity
		if(vertical_scroll && first_item > 0)
		{
			// Widening the range makes the curve enter and leave from off screen; in the example
			// the loop then runs i = 1 to 8.
			first_item--; // We need a visible_items+2 range
			visible_items += 2;
		}
		int i = first_item;

		Path curve = new Path();
		while(i < items.size() &&
		      i < (first_item + visible_items))
		{
			Integer last_x_i = getValueForIndex(items, adapter, first_item, i, first_item + visible_items - 1);

			Integer entity_pk = items.get(last_x_i);
			final LinearChartAdapterValue value = adapter.getItem(entity_pk);

			if(value == null)
			{
				i++;
				continue;
			}
			final long val = value.getValue();

			// NO_VALUE drops the previous point, so the next point starts a new subpath with
			// moveTo; a null item is merely skipped and keeps the link.
			if(val == LinearChartAdapterValue.NO_VALUE)
			{
				last_value = null;
				i++;
				continue;
			}

			float x = (last_x_i * x_axis_step) + (x_axis_step / 2) + bounds.left - x_offset_value;
			final float height = y_axis.getPointPosition(value, bounds);

			if(last_value != null)
			{
				final float last_height = y_axis.getPointPosition(last_value, bounds);
				float last_x_pos = (last_x * x_axis_step) + (x_axis_step / 2) + bounds.left - x_offset_value;
				// Each control point sits half a step from its end point at that point's own
				// height, which makes the curve flat at every point; for points at x 10 and 30,
				// both controls fall at x 20.
				curve.cubicTo(last_x_pos + (x_axis_step / 2), bounds.height() - last_height + bounds.top, x - (x_axis_step / 2), bounds.height() - height + bounds.top, x, bounds.height() - height + bounds.top);
			}
			else
				curve.moveTo(x, bounds.height() - height + bounds.top);

			last_x = last_x_i;
			last_value = value;
			i++;
		}

		canvas.drawPath(curve, adapter.getPaint());

		// Render circles
		i = first_item;
		while(i < items.size() &&
		      i < (first_item + visible_items))
		{
			Integer last_x_i = getValueForIndex(items, adapter, first_item, i, first_item + visible_items - 1);

			Integer entity_pk = items.get(last_x_i);
			final LinearChartAdapterValue value = adapter.getItem(entity_pk);

			if(value == null)
			{
				i++;
				continue;
			}
			final long val = value.getValue();

			if(val == LinearChartAdapterValue.NO_VALUE)
			{
				i++;
				continue;
			}
			if(entity_pk == selected_item)
			{
				float x = (last_x_i * x_axis_step) + (x_axis_step / 2) + bounds.left - x_offset_value;
				final float height = y_axis.getPointPosition(value, bounds);
				canvas.drawCircle(x, bounds.height() - height + bounds.top, adapter.getSelectedPaint().getStrokeWidth(), adapter.getSelectedPaint());
			}

			i++;
		}
	}

	/**
	 * Returns i, except at the range ends. At first_item a null item is replaced by the nearest
	 * earlier non-null one, and at last_item by the nearest later one. If the walk ends at a list
	 * end still on null, i is kept.
	 */
	private int getValueForIndex(List<Integer> items, LinearChartAdapter<?> adapter, int first_item, int i, int last_item)
	{
		// If first value is not defined take last valid value
		int last_x_i = i;
		Integer entity_pk = items.get(last_x_i);

		if(last_x_i == first_item)
		{
			while((adapter.getItem(entity_pk) == null &&
			       last_x_i > 0))
			{
				last_x_i--;
				entity_pk = items.get(last_x_i);
			}
		}
		// If last value is not defined take next valid value
		else if(last_x_i == last_item)
		{
			while(adapter.getItem(entity_pk) == null &&
			        last_x_i < (items.size() - 1))
			{
				last_x_i++;
				entity_pk = items.get(last_x_i);
			}
		}


		if(last_x_i == 0 && adapter.getItem(entity_pk) == null)
			last_x_i = i;
		else if(last_x_i == items.size() - 1 && adapter.getItem(entity_pk) == null)
			last_x_i = i;

		return last_x_i;

	}
}
