/*
 * Draws a line chart whose area between the line and the zero baseline is filled. For each pair of
 * consecutive defined values it builds a four-corner closed shape in the shared m_path, fills it
 * with the adapter's fill paint and strokes the connecting segment on top. A second pass draws a
 * circle on the selected item. The adapter must be a LineChartAdapter with LineChartAdapterValue
 * items, or the casts throw.
 */
package com.drarefen.chartlib.renderer;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.drarefen.chartlib.adapter.LineChartAdapter;
import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.LineChartAdapterValue;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;

import java.util.List;

public class FilledLineChartRenderer implements LinearChartRenderer
{
	private Path m_path;

	public FilledLineChartRenderer()
	{
		m_path = new Path();
	}

	@Override
	public void render(Canvas canvas, LinearChartAdapter<?> adapter, List<Integer> items, Rect bounds, Axis y_axis, int selected_item, boolean vertical_scroll, float x_axis_step, float x_offset_value)
	{
		if(!vertical_scroll)
			x_axis_step = bounds.width() / (float) items.size();

		final long min = y_axis.getMin();
		final long max = y_axis.getMax();
		float zero_height = bounds.bottom;

		// The baseline moves up when the axis holds negatives: min -50, max 150, height 200 and
		// bottom 200 give 200 - 50/200*200 = 150.
		if(min < 0)
			zero_height = bounds.bottom - (float) -min / (max - min) * (float) bounds.height();

		int visible_items = vertical_scroll ? (int) Math.ceil(bounds.width() / x_axis_step) + 1 : items.size(); // Take an extra value as we may skip first value
		int first_item = vertical_scroll ? (int) Math.floor(x_offset_value / x_axis_step) : 0;

		// include the value before the first visible one
		// so the line joins it
		if(vertical_scroll && first_item > 0)
		{
			first_item--;
			visible_items++;
		}

		int i = first_item;
		int last_x = 0;
		LineChartAdapterValue last_value = null;
		// The bound is inclusive, so one index beyond the visible count is also read.
		while(i < items.size() &&
		      i <= (first_item + visible_items))
		{
			Integer entity_pk = items.get(i);
			final LineChartAdapterValue value = (LineChartAdapterValue) adapter.getItem(entity_pk);

			if(value == null)
			{
				i++;
				continue;
			}

			final long val = value.getValue();
			if(val == LinearChartAdapterValue.NO_VALUE)
			{
				// A NO_VALUE gap breaks both the line and the fill; a null item is skipped and its
				// neighbours stay joined.
				last_value = null;
				i++;
				continue;
			}

			float x = (i * x_axis_step) + (x_axis_step / 2) + bounds.left - x_offset_value;
			final float height = y_axis.getPointPosition(value, bounds);

			if(last_value != null)
			{
				final float last_height = y_axis.getPointPosition(last_value, bounds);
				float last_x_pos = (last_x * x_axis_step) + (x_axis_step / 2) + bounds.left - x_offset_value;

				// The corners run from the baseline under the previous point, to the previous
				// point, to the current point, to the baseline under the current point. The x
				// values are floored so neighbouring shapes share exact edges.
				float[] points = {
						(float) Math.floor(last_x_pos),
						zero_height,
						(float) Math.floor(last_x_pos),
						bounds.height() - last_height + bounds.top,
						(float) Math.floor(x),
						bounds.height() - height + bounds.top,
						(float) Math.floor(x),
						zero_height
				};

				// Create fill area as a closed subpath
				m_path.reset(); // only needed when reusing this path for a new build
				m_path.setFillType(Path.FillType.EVEN_ODD);
				m_path.moveTo(points[0], points[1]);
				// Each step draws to the next corner, with the index wrapping mod 8 so that the
				// last step returns to the first corner.
				for (int j = 0; j < points.length; j += 2)
				{
					m_path.lineTo(points[(j + 2) % points.length], points[(j + 3) % points.length]);
				}
				m_path.close();
				// The line is drawn after the fill so it stays visible over it.
				canvas.drawPath(m_path, ((LineChartAdapter) adapter).getFillPaint());

				canvas.drawLine(last_x_pos, bounds.height() - last_height + bounds.top, x, bounds.height() - height + bounds.top, adapter.getPaint());
			}

			last_x = i;
			last_value = value;
			i++;
		}

		// Render circles
		i = first_item;
		while(i < items.size() &&
		      i <= (first_item + visible_items))
		{
			Integer entity_pk = items.get(i);
			final LineChartAdapterValue value = (LineChartAdapterValue) adapter.getItem(entity_pk);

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
				float x = (i * x_axis_step) + (x_axis_step / 2) + bounds.left - x_offset_value;
				final float height = y_axis.getPointPosition(value, bounds);
				canvas.drawCircle(x, bounds.height() - height + bounds.top, adapter.getSelectedPaint().getStrokeWidth(), adapter.getSelectedPaint());
			}

			i++;
		}
	}
}
