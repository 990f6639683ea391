/*
 * Draws each value as a vertical bar from the zero baseline, coloured by a vertical gradient. Bars
 * are first painted with a plain paint onto two canvas-sized offscreen bitmaps, one for the
 * selected item and one for the rest. A rectangle drawn with the gradient shader in SRC_IN mode
 * then keeps the gradient only where bars were painted, and each bitmap is copied onto the canvas.
 * Optional value labels are drawn straight onto the canvas, and the gradients are built once and
 * reused until reset() is called.
 */
package com.drarefen.chartlib.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.drarefen.chartlib.adapter.BarChartAdapter;
import com.drarefen.chartlib.adapter.GradientBarChartAdapter;
import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.BarChartAdapterValue;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;
import com.drarefen.chartlib.formatter.AxisFormatter;

import java.util.List;

public class GradientBarChartRenderer implements LinearChartRenderer
{
	// Gradient
	private Bitmap m_tmp_bmp = null;
	private Canvas m_tmp_draw = null;
	private Bitmap m_tmp_selected_bmp = null;
	private Canvas m_tmp_selected_draw = null;
	private Paint gradient_color = null;
	private LinearGradient m_gradient = null;

	private LinearGradient m_gradient_selected = null;

	/** Object used to get texts bounds */
	private Rect m_tmp_text_bounds = new Rect();

	/** Paint used for the bar */
	private Paint m_bar_paint = new Paint();
	private Paint m_selected_bar_paint;

	public GradientBarChartRenderer()
	{
		m_bar_paint.setAntiAlias(true);
		m_selected_bar_paint = new Paint();
		m_selected_bar_paint.setAntiAlias(true);

		gradient_color = new Paint();
		// SRC_IN makes this paint show only over pixels already painted in the bitmap, which turns
		// the drawn bars into a mask.
		gradient_color.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	/**
	 * Reset the internal Linear Gradient objects.
	 */
	public final void reset(){
		// The gradients are built at the first render from the adapter's colours and the bounds of
		// that call, so a change to either takes effect only after this reset.
		m_gradient = null;
		m_gradient_selected = null;
	}

	@Override
	public void render(Canvas canvas, LinearChartAdapter<?> adapter, List<Integer> items, Rect bounds, Axis y_axis, int selected_item, boolean vertical_scroll, float x_axis_step, float x_offset_value)
	{
		if(!vertical_scroll)
			x_axis_step = bounds.width() / (float) items.size();

		final float half_bar_size = x_axis_step / 2f;
		final long min = y_axis.getMin();
		final long max = y_axis.getMax();

		// Find if there should be text indicating the values on top of the bar
		BarChartAdapter bar_adapter = ((BarChartAdapter) adapter);
		boolean top_values = bar_adapter.hasTopValues();
		AxisFormatter top_values_formatter = bar_adapter.getTopValuesFormatter();
		Paint top_values_text_paint = bar_adapter.getTopTextPaint();

		// Bars are strokes 0.9 times the step wide, leaving a tenth of a slot between neighbours;
		// a step of 20 gives 18-pixel bars.
		m_bar_paint.setStrokeWidth(x_axis_step * .9f);
		m_selected_bar_paint.setStrokeWidth(x_axis_step * .9f);

		float height;
		float zero_height = bounds.bottom;
		final int visible_items = vertical_scroll ? (int) Math.ceil(bounds.width() / x_axis_step) : items.size();

		// With min -50, max 150, bottom 200 and height 200, the baseline is 200 - 50/200*200 =
		// 150, and negative values give bars reaching below it.
		if(min < 0)
			zero_height = bounds.bottom - (float) -min / (max - min) * (float) bounds.height();

		final int first_item = vertical_scroll ? (int) Math.floor(x_offset_value / x_axis_step) : 0;
		int i = first_item;

		// The bitmaps are sized from the canvas and rebuilt when its size changes.
		if(m_tmp_draw == null || m_tmp_bmp.getWidth() != canvas.getWidth() || m_tmp_bmp.getHeight() != canvas.getHeight())
		{
			// Create bitmap to apply the gradient mask
			m_tmp_bmp = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			m_tmp_draw = new Canvas(m_tmp_bmp);
			// Create bitmap to apply the selected gradient mask
			m_tmp_selected_bmp = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			m_tmp_selected_draw = new Canvas(m_tmp_selected_bmp);
		}

		// Clear bitmaps
		m_tmp_draw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Both bitmaps are cleared on every call, which keeps bars from the previous frame out of
		// the mask.
		m_tmp_selected_draw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		while(i <= (first_item + visible_items) &&
		      i < items.size())
		{
			Integer entity_pk = items.get(i);
			final BarChartAdapterValue value = (BarChartAdapterValue) adapter.getItem(entity_pk);
			// Both null items and NO_VALUE gaps draw nothing.
			if(value == null || value.getValue() == LinearChartAdapterValue.NO_VALUE)
			{ // Don't care about it
				i++;
				continue;
			}

			// The bar centre is the middle of slot i; with step 20, i = 3, left 0 and no offset, x
			// = 70.
			float x = (i * x_axis_step) + half_bar_size + bounds.left - x_offset_value;
			height = y_axis.getPointPosition(value, bounds);

			// Both bitmaps use the same bar paint, so the bitmap a bar lands in is what decides
			// its gradient colours.
			if(selected_item == entity_pk)
				m_tmp_selected_draw.drawLine(x, zero_height, x, bounds.top + (bounds.height() - height), m_bar_paint);
			else
				m_tmp_draw.drawLine(x, zero_height, x, bounds.height() - height + bounds.top, m_bar_paint);

			if(top_values)
			{
				String top_value_text = top_values_formatter.format(value.getValue(), entity_pk).toString();
				// Get text bounds
				top_values_text_paint.getTextBounds(top_value_text, 0, top_value_text.length(), m_tmp_text_bounds);

				// The label is centred on the bar, and its baseline sits half the text height
				// above the top of the bar.
				canvas.drawText(top_value_text, x - m_tmp_text_bounds.width() / 2f, bounds.height() - height + bounds.top - (float) m_tmp_text_bounds.height() / 2, top_values_text_paint);
			}

			i++;
		}

		if (m_gradient == null)
			m_gradient = new LinearGradient(0, bounds.top, 0, bounds.bottom, ((GradientBarChartAdapter) adapter).getColors(), ((GradientBarChartAdapter) adapter).getPositions(), Shader.TileMode.MIRROR);

		if (m_gradient_selected == null)
			m_gradient_selected = new LinearGradient(0, bounds.top, 0, bounds.bottom, ((GradientBarChartAdapter) adapter).getSelectedColors(), ((GradientBarChartAdapter) adapter).getSelectedPositions(), Shader.TileMode.MIRROR);

		// Apply gradient mask
		gradient_color.setShader(m_gradient);
		// The shader on the shared gradient_color paint is set just before each rectangle, so each
		// bitmap is coloured by its own gradient.
		m_tmp_draw.drawRect(bounds, gradient_color);
		canvas.drawBitmap(m_tmp_bmp, 0, 0, null);

		// Apply selected gradient mask
		gradient_color.setShader(m_gradient_selected);
		m_tmp_selected_draw.drawRect(bounds, gradient_color);
		canvas.drawBitmap(m_tmp_selected_bmp, 0, 0, null);
	}
}
