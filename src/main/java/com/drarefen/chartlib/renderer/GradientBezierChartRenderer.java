package com.drarefen.chartlib.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.drarefen.chartlib.adapter.GradientLineChartAdapter;
import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.LineChartAdapterValue;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.axis.Axis;

import java.util.List;

/**
 * The curve and the selected dot are drawn into an offscreen mask, tinted with the gradient under
 * SRC_IN, and copied over a black line on the canvas that carries the adapter's shadow.
 */
public class GradientBezierChartRenderer implements GradientLinearChartRenderer {

    // Gradient
    private Bitmap m_tmp_bmp = null;
    private Canvas m_tmp_canvas = null;
    private Paint gradient_color = null;
    private LinearGradient m_gradient = null;

    // To draw the mask the gradient is applied to
    private Paint m_mask_paint = new Paint();

    // To draw the line with its shadow
    private Paint m_bitmap_paint;

    public GradientBezierChartRenderer() {

        m_mask_paint.setAntiAlias(true);

        m_bitmap_paint = new Paint();
        // Choose completely opaque color
        m_bitmap_paint.setColor(Color.BLACK);
        m_bitmap_paint.setAntiAlias(true);
        m_bitmap_paint.setStyle(Paint.Style.STROKE);

        gradient_color = new Paint();
        gradient_color.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Reset the internal Linear Gradient objects.
     */
    @Override
    public void reset(){
        // The gradient is built once from the bounds and adapter colours of the next render. Clear
        // it whenever either changes.
        m_gradient = null;
    }

    /**
     * Draw the values as a bezier curve filled with the adapter's gradient, with a dot on the selected item.
     *
     * @param canvas         The object which will draw on the screen.
     * @param items          The list of the items which includes the data for the joint.
     * @param adapter        The object that controls the data set
     * @param bounds         The object that defines the bounds of the rendering
     * @param y_axis         The Y axis, used to position the points
     * @param selected_item  The item that is selected.
     * @param vertical_scroll Whether the chart is scrolled, using the given step and offset
     * @param x_axis_step    The step of the X axis.
     * @param x_offset_value The offset of the x axis.
     */
    @Override
    public void render(Canvas canvas, LinearChartAdapter<?> adapter, List<Integer> items, Rect bounds,
                       Axis y_axis, int selected_item, boolean vertical_scroll, float x_axis_step, float x_offset_value) {

        if(!vertical_scroll)
            x_axis_step = bounds.width() / (float) items.size();

        int visible_items = vertical_scroll ? (int) Math.ceil(bounds.width() / x_axis_step) + 1 : items.size(); // Take an extra value as we may skip first value

        int first_item = vertical_scroll ? (int) Math.floor(x_offset_value / x_axis_step) : 0;
        LineChartAdapterValue last_value = null;
        int last_x = 0;

        // include the value before the first visible one
        // so the curve enters the view smoothly
        if(vertical_scroll && first_item > 0)
        {
            // Starting one item early lets the curve enter from the off-screen point.
            first_item--;
            visible_items++;
        }
        int i = first_item;

        // Set the paint attributes for the mask paint
        m_mask_paint.setStrokeWidth(adapter.getPaint().getStrokeWidth());

        // Set the paint attributes for the bitmap paint
        m_bitmap_paint.setStrokeWidth(adapter.getPaint().getStrokeWidth() -1);
        m_bitmap_paint.setShadowLayer(((GradientLineChartAdapter) adapter).getShadowRadius(), ((GradientLineChartAdapter) adapter).getShadowDx(), ((GradientLineChartAdapter) adapter).getShadowDy(), ((GradientLineChartAdapter) adapter).getShadowColor());
        // Temporary bitmap holding the gradient mask
        if(m_tmp_canvas == null || m_tmp_bmp.getWidth() != canvas.getWidth() || m_tmp_bmp.getHeight() != canvas.getHeight())
        {
            // The mask bitmap is sized from the canvas, rebuilt when its size changes and otherwise cleared.
            m_tmp_bmp = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            m_tmp_canvas = new Canvas(m_tmp_bmp);
        }
        else
        {
            m_tmp_canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        Path curve = new Path();

        while(i < items.size() &&
                i < (first_item + visible_items))
        {
            Integer entity_pk = items.get(i);
            final LineChartAdapterValue value = (LineChartAdapterValue) adapter.getItem(entity_pk);

            if(value == null)
            {
                i++;
                continue;
            }
            final long val = value.getValue();

            // A gap breaks the curve, so the next defined point starts a new subpath with moveTo.
            if(val == LinearChartAdapterValue.NO_VALUE)
            {
                last_value = null;
                i++;
                continue;
            }

            // Points sit in the middle of their slot, half a step right of the slot start.
            float x = (i * x_axis_step) + (x_axis_step / 2) + bounds.left - x_offset_value;
            final float height = y_axis.getPointPosition(value, bounds);

            if(last_value != null)
            {
                final float last_height = y_axis.getPointPosition(last_value, bounds);
                float last_x_pos = (last_x * x_axis_step) + (x_axis_step / 2) + bounds.left - x_offset_value;
                curve.cubicTo(last_x_pos + (x_axis_step / 2),
                        (float) bounds.height() - last_height + (float) bounds.top,
                        x - (x_axis_step / 2),
                        (float) bounds.height() - height + (float) bounds.top,
                        x,
                        (float) bounds.height() - height + (float) bounds.top);
            }
            else
                curve.moveTo(x, bounds.height() - height + bounds.top);

            // The dot needs FILL. The style goes back to STROKE before the curve is drawn.
            if(entity_pk == selected_item)
            {
                // The selected item gets a dot in the gradient mask
                m_mask_paint.setStyle(Paint.Style.FILL);
                m_tmp_canvas.drawCircle(x, bounds.height() - height + bounds.top, adapter.getSelectedPaint().getStrokeWidth(), m_mask_paint);
            }

            last_x = i;
            last_value = value;
            i++;
        }

        // Curve (the line without the filling) with gradient
        m_mask_paint.setStyle(Paint.Style.STROKE);
        m_tmp_canvas.drawPath(curve, m_mask_paint);

        // MIRROR reflects the colours beyond bounds. This matters because the mask is painted over
        // the whole clip area.
        if (m_gradient == null)
            m_gradient = new LinearGradient(0, bounds.top, 0, bounds.bottom, ((GradientLineChartAdapter) adapter).getColors(), ((GradientLineChartAdapter) adapter).getPositions(), Shader.TileMode.MIRROR);

        // Apply gradient mask
        gradient_color.setShader(m_gradient);
        // Paints the whole clip area; SRC_IN keeps gradient colour only on the curve and the dot.
        m_tmp_canvas.drawRect(canvas.getClipBounds(), gradient_color);

        // This line is drawn first and is one pixel narrower than the gradient stroke. The bitmap
        // copied next therefore covers the black line and leaves only its shadow showing.
        canvas.drawPath(curve, m_bitmap_paint);

        canvas.drawBitmap(m_tmp_bmp, 0, 0, null);
    }

    /**
     * Protected accessors to the paints and gradient used by render.
     */
    protected Paint getMaskPaint()
    {
        return m_mask_paint;
    }

    protected Paint getBitmapPaint()
    {
        return m_bitmap_paint;
    }

    protected Paint getGradientColor()
    {
        return gradient_color;
    }

    protected LinearGradient getGradient()
    {
        return m_gradient;
    }
}
