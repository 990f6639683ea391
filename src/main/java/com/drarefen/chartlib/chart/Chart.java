package com.drarefen.chartlib.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.drarefen.chartlib.R;
import com.drarefen.chartlib.adapter.LinearChartAdapter;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.animation.Animator;
import com.drarefen.chartlib.animation.Dynamics;
import com.drarefen.chartlib.animation.DynamicsDecelerate;
import com.drarefen.chartlib.axis.Axis;
import com.drarefen.chartlib.axis.SimpleYAxis;
import com.drarefen.chartlib.formatter.AxisFormatter;
import com.drarefen.chartlib.formatter.BasicAxisFormatter;
import com.drarefen.chartlib.listener.ChartClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a chart to be displayed.
 * </p>
 * It can display :
 * - multiple dataset (see {@link LinearChartAdapter} to know how to build one)
 * - bar charts and curves (see available renderers).
 * </p>
 * It is composed :
 * - a left axis ({@link Axis}) and an optional right axis
 * - a x axis (using the formatter passed using {@link #setXAxisFormatter(AxisFormatter)
 * </p>
 * This component does not manage contiguous data : all the X values passed to {@link
 * #setXValues(List)} must
 * be present in all dataset.
 * </p>
 * WARNING : you must call {@see #notifyDataSetChange} to deliver the graph once datasets have been build, to make the graph compute its internal bounds and graph size for instance.
 * </p>
 * See also @styleable
 * Chart_showGridX (boolean) : show vertical lines from X axis
 * Chart_showGridY (boolean) : show horizontal lines from Y axis
 * Chart_strictSelection (boolean) : select value only if a correspond Y value has been touched
 * Chart_nbValuesXAxis (valuesCount) : how many values you want x axis to display; if the total value count to display is bigger than this value, it will skip some, so that the specified number is respected
 * Chart_selectorColor (color) : the color used to paint the line corresponding to the selected position
 */
public class Chart extends View {

    public Chart(Context context) {
        super(context);
        init(null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        // enable software layer for this view
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        m_adapters = new ArrayList<LinearChartAdapter<?>>();
        m_x_vals = new ArrayList<Integer>();

        m_axis_paint = new Paint();
        m_axis_paint.setColor(Color.BLACK);
        m_axis_paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));

        m_selector_paint = new Paint();
        m_selector_paint.setColor(Color.BLACK);
        m_selector_paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));

        m_graph_mask_paint = new Paint();
        m_graph_mask_paint.setAntiAlias(true);
        m_graph_mask_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        x_min = 0;
        x_max = 0;
        m_x_axis_formatter = new BasicAxisFormatter();

        m_axis_text_paint = new TextPaint();
        m_axis_text_paint.setColor(Color.BLACK);
        m_axis_text_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getContext().getResources().getDisplayMetrics()));
        m_axis_text_paint.setAntiAlias(true);
        m_axis_text_paint.setTypeface(Typeface.DEFAULT);

        m_nb_values_x_axis = 5;
        m_x_axis_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());

        float axisMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getContext().getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        m_left_axis = new SimpleYAxis(new BasicAxisFormatter(), paint, axisMargin);

        m_tmp_text_bounds = new Rect();

        m_display_x_axis = true;
        m_display_y_axis = true;

        m_selected_index = NO_SELECTED_VALUE;
        m_scroll_offset = 0;
        m_values_width = 20;
        m_scroll_enabled = false;

        m_listeners = new ArrayList<ChartClickListener>();

        m_display_grid_x = false;
        m_display_grid_y = false;
        m_paint_grid = new Paint();
        m_paint_grid.setColor(Color.GRAY);
        m_paint_grid.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Chart, 0, 0);
            m_display_grid_x = a.getBoolean(R.styleable.Chart_showGridX, false);
            m_display_grid_y = a.getBoolean(R.styleable.Chart_showGridY, false);
            m_strict_selection_enabled = a.getBoolean(R.styleable.Chart_strictSelection, false);
            m_nb_values_x_axis = a.getInteger(R.styleable.Chart_nbValuesXAxis, 5);
            // Without the attribute the selector keeps its current color (black).
            m_selector_paint.setColor(a.getColor(R.styleable.Chart_selectorColor, m_selector_paint.getColor()));
            a.recycle();
        }
    }

    /**
     * Adds a listener for click events on this graph :
     * - click on an empty location
     * - click on a value
     *
     * @param listener a listener
     */
    public void setOnChartClickListener(ChartClickListener listener) {
        // Listeners accumulate; each call adds one more, and none is ever removed.
        m_listeners.add(listener);
    }

    /**
     * Get the maximal count of values displayed. This is not set, so it will always return the
     * width of the drawing area.
     *
     * @return the width of the drawing area
     */
    public int getMaxValuesCount() {
        // Returns pixels, and it also recomputes the drawing area.
        return getDrawingArea().width();
    }

    /**
     * Add a data set to display for the current graphic.
     *
     * @param adapter an adapter used for the values to display :
     * @see #notifyDataSetChange() to indicate that datas have been updated.
     */
    public void addDataSet(LinearChartAdapter<?> adapter) {
        // Selection is dropped because the old index may not fit the new data.
        m_selected_index = NO_SELECTED_VALUE;
        m_adapters.add(adapter);
        recalculateAxisBounds();
        invalidate();
    }

    /**
     * Clear all data set from the chart.
     */
    public void clearDataSet() {
        m_selected_index = NO_SELECTED_VALUE;
        m_scroll_offset = 0;
        m_adapters.clear();
        recalculateAxisBounds();
        invalidate();
    }

    /**
     * Returns the current adapters list
     */
    public List<LinearChartAdapter<?>> getAdapters() {
        return m_adapters;
    }

    /**
     * Set the values that will be displayed on X axis.
     * Warning : avoid putting too much values on it, otherwise they won't be reable and graph will
     * look bad.
     *
     * @param x_values a list of values to display at the bottom of the axis
     */
    public void setXValues(List<Integer> x_values) {
        // Axis bounds are not recomputed here. Call notifyDataSetChange after changing values.
        m_selected_index = NO_SELECTED_VALUE;
        m_x_vals.clear();
        m_x_vals.addAll(x_values);
        m_list_dynamic_layout.clear();
        invalidate();
    }

    /**
     * Return a copy of the X values to display on X axis
     */
    public List<Integer> getXValues() {
        List<Integer> newList = new ArrayList<>();
        for (int val : m_x_vals)
            newList.add(val);
        return newList;
    }

    /**
     * set the left axi
     */
    public void setLeftAxis(Axis axis) {
        m_left_axis = axis;
    }

    /**
     * Get the left axis used for the graph.
     */
    public Axis getLeftAxis() {
        return m_left_axis;
    }

    /**
     * Set the right axis used for the graph.
     * It is not mandatory, as curves can be attached to the left axis.
     *
     * @param axis the axis to set
     */
    public void setRightAxis(Axis axis) {
        m_right_axis = axis;
        // The axis passed in is always moved to the right position.
        m_right_axis.setPosition(Axis.AxisPosition.right);
    }

    /**
     * Get the right axis used with this graph.
     * It may return null if there is no right axis attached.
     */
    public Axis getRightAxis() {
        return m_right_axis;
    }

    /**
     * Call this method to repaint the graph and recalcualte min/max of Axis.
     */
    public void notifyDataSetChange() {
        recalculateAxisBounds();
        invalidate();
    }

    /**
     * Call this function to make the chart check again with the adapter its min and max value.
     */
    private void recalculateAxisBounds() {
        // With no adapters nothing is recomputed, so clearDataSet leaves the previous axis bounds
        // in place.
        if (m_adapters.size() > 0) {
            // Find min and max on each set of values & on each axis
            x_min = Integer.MAX_VALUE;
            x_max = Integer.MIN_VALUE;
            for (Integer x : m_x_vals) {
                if (x_min > x) x_min = x;
                if (x_max < x) x_max = x;
            }
            m_left_axis.setMin(Long.MAX_VALUE);
            m_left_axis.setMax(Long.MIN_VALUE);
            if (m_right_axis != null) {
                m_right_axis.setMin(Long.MAX_VALUE);
                m_right_axis.setMax(Long.MIN_VALUE);
            }
            for (int i = 0; i < m_adapters.size(); i++) {
                // Calculate min and max of this adapter
                LinearChartAdapterValue min = m_adapters.get(i).getMinValue();
                LinearChartAdapterValue max = m_adapters.get(i).getMaxValue();

                // An adapter whose minimum is null or NO_VALUE is treated as having no data
                // and adds nothing to either axis.
                if (min != null && min.getValue() != LinearChartAdapterValue.NO_VALUE) {
                    // Set min and max of the axi depending of the position of this data set

                    if (m_adapters.get(i).getAxisAttachement() == Axis.AxisPosition.right && m_right_axis != null) {
                        if (min != null && m_right_axis.getMin() > min.getValue()) m_right_axis.setMin(min.getValue());
                        if (max != null && m_right_axis.getMax() < max.getValue()) m_right_axis.setMax(max.getValue());
                    } else {
                        if (min != null && m_left_axis.getMin() > min.getValue()) m_left_axis.setMin(min.getValue());
                        if (max != null && m_left_axis.getMax() < max.getValue()) m_left_axis.setMax(max.getValue());
                    }
                }
            }

            // Check y bounds
            if (m_left_axis.getMin() == Long.MAX_VALUE && m_left_axis.getMax() == Long.MIN_VALUE) {
                m_left_axis.setMin(0);
                m_left_axis.setMax(100);
            }
            if (m_right_axis != null && m_right_axis.getMin() == Long.MAX_VALUE && m_right_axis.getMax() == Long.MIN_VALUE) {
                m_right_axis.setMin(0);
                m_right_axis.setMax(100);
            }
            // Equal min and max are widened by one so that max - min is never zero. drawGrid
            // divides by that range.
            if (m_left_axis.getMin() == m_left_axis.getMax())
                m_left_axis.setMax(m_left_axis.getMin() + 1);
            if (m_right_axis != null && m_right_axis.getMin() == m_right_axis.getMax())
                m_right_axis.setMax(m_right_axis.getMin() + 1);
        }
    }

    /**
     * Set if the x axis must be displayed or not.
     */
    public void setDisplayXAxis(boolean display_x_axis) {
        m_display_x_axis = display_x_axis;
    }

    /**
     * Set if y axis must be displayed
     */
    public void setDisplayYAxis(boolean display_y_axis) {
        m_display_y_axis = display_y_axis;
    }

    /**
     * Set the nb values for x axis.
     * If x axis has more values than this one, it shows only part of the graduation values.
     *
     * @param nb_values_x_axis the count we want to display
     */
    public void setNbValuesXAxis(int nb_values_x_axis) {
        m_nb_values_x_axis = nb_values_x_axis;
    }

    /**
     * Set the formatter to display text for the X axis.
     * This formatter is used to display the label of each value on the X axis
     */
    public void setXAxisFormatter(AxisFormatter formatter) {
        if (formatter != null)
            m_x_axis_formatter = formatter;
        m_list_dynamic_layout.clear();
    }

    /**
     * Set the margin in pixels between text of X axis and the horizontal line (obtained with
     * {@link #setDisplayXAxis}.
     * Default is 8 DP
     */
    public void setXAxisMargin(float margin) {
        m_x_axis_margin = margin;
    }

    /**
     * Set the text color used for x graduations
     *
     * @param color the color for all text drawn by x axis
     * @deprecated see {@link #setXAxisTextColor} instead
     */
    @Deprecated
    public void setXAxisColor(int color) {
        m_axis_text_paint.setColor(color);
    }

    /**
     * Set the text color used for x graduations.
     *
     * @param color the color for all text drawn by x axis
     */
    public void setXAxisTextColor(int color) {
        m_axis_text_paint.setColor(color);
    }

    /**
     * Set the typeface to be used for the text drawn on x axis.
     *
     * @param typeface a valid typeface
     */
    public void setXAxisTypeface(Typeface typeface) {
        if (typeface != null)
            m_axis_text_paint.setTypeface(typeface);
    }

    /**
     * Set the color of the line between axis and values.
     *
     * @param color the color to use for axis
     */
    public void setAxisColor(int color) {
        m_axis_paint.setColor(color);
    }

    /**
     * Set the color of the grid.
     * Only works if {@link #setDisplayGridX} and {@link #setDisplayGridY} have been called to true
     */
    public void setGridColor(int color) {
        m_paint_grid.setColor(color);
    }

    /**
     * Color of the selector that is drawn vertically at the position of the selected value
     * Only works if a value has been selected.
     */
    public void setSelectorColor(int color) {
        m_selector_paint.setColor(color);
    }

    /**
     * Is this chart is a chart that scrolls on itself (for example if the allocated width for the chart is much smaller than the total width needed.
     *
     * @param scroll_enabled true will allow the chart to scroll itself
     * @param values_width   the width in dp for each value
     */
    public void setScroll(boolean scroll_enabled, float values_width) {
        this.m_scroll_enabled = scroll_enabled;
        // values_width is in dp and stored in pixels.
        m_values_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, values_width, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Get the current status of the scroll
     */
    protected boolean isScrollEnabled() {
        return m_scroll_enabled;
    }

    /**
     * Define if chart has to display vertical separators between each value displayed
     */
    public void setDisplayGridX(boolean m_display_grid_x) {
        this.m_display_grid_x = m_display_grid_x;
        invalidate();
    }

    /**
     * Define if chart has to display horizontal separators between each displayed value
     */
    public void setDisplayGridY(boolean m_display_grid_y) {
        this.m_display_grid_y = m_display_grid_y;
        invalidate();
    }


    /**
     * Enable strict selection
     * The strict selection allow a user to select a value only if the Y value is on the selection of the point on your screen. Otherwise it will select nothing
     *
     * @param enabled true to have strict selection
     */
    public void setStrictSelectionEnabled(boolean enabled) {
        m_strict_selection_enabled = enabled;
    }

    /**
     * Returns the current scroll offset, in pixels.
     */
    protected float getScrollOffset() {
        return m_scroll_offset;
    }

    /**
     * Set the scroll to center on a x value; if no x value is at the specified
     * position, your graph will not be scrolled
     */
    public void setScrollToPosition(final int x_value) {
        post(new Runnable() {
            @Override
            public void run() {
                // The area width stays 0 until getDrawingArea has run at least once, so it is
                // computed here before use.
                if (m_area.width() == 0)
                    getDrawingArea(); // call this to update area
                // Scrolls only when the content is wider than the area, e.g. 30 values * 20 px =
                // 600 > 400.
                if (m_scroll_enabled && m_x_vals.size() * m_values_width > m_area.width()) {
                    int index = -1;
                    for (int i = 0; i < m_x_vals.size(); i++) {
                        // Integer is compared with int, so it unboxes and compares by value. With
                        // no break, the last matching index wins.
                        if (m_x_vals.get(i) == x_value)
                            index = i;
                    }
                    if (index != -1) {
                        // Centers the value's slot, then clamps to [0, total width - area width].
                        // Example: index 10, slot 20 px, area 400 px: 10*20 + 10 - 200 = 10.
                        m_scroll_offset = index * m_values_width + m_values_width / 2;
                        m_scroll_offset -= m_area.width() / 2f;
                        if (m_scroll_offset < 0)
                            m_scroll_offset = 0;
                        else if (m_scroll_offset > (m_x_vals.size() * m_values_width) - m_area.width()) {
                            m_scroll_offset = (m_x_vals.size() * m_values_width) - m_area.width();
                        }
                        invalidate();
                    }
                }
            }
        });
    }

    /**
     * Indicates if chart must display vertical grid separators between each value
     * <p>
     * return true if graph will display vertical grid separators
     */
    public boolean getDisplayGridX() {
        return m_display_grid_x;
    }

    /**
     * Indicates if chart must display horizontal grid separators between values for y axis
     *
     * @return true if graph will display horizontol grid separators
     */
    public boolean getDisplayGridY() {
        return m_display_grid_y;
    }

    /**
     * (internal use) Paint to mask parts
     *
     * @return the paint
     */
    protected Paint getGraphMaskPaint() {
        return m_graph_mask_paint;
    }

    /**
     * Returns the Y position (top based) for the specified value for the dataset specified.
     * Warning : you must call this method only if you know that all values have been displayed. There is only one case this is ensured : enableScroll is set to false already.
     *
     * @param dataSet     the dataSet where the value is (needed to know on which axis it is attached)
     * @param x_position  the item position on the dataset to know the value
     * @return the Y position (top based) for the specified value
     */
    public float getYForAdapterAndPosition(LinearChartAdapter dataSet, int x_position) {
        // depending on the adapter axi attachement
        float y;
        // The axis gives a bottom-up position. The result is measured from the top of the drawing
        // area; area.top is not added.
        if (dataSet.getAxisAttachement() == Axis.AxisPosition.right) {
            y = m_area.height() - getRightAxis().getPointPosition(dataSet.getItem(x_position), m_area);
        } else {
            y = m_area.height() - getLeftAxis().getPointPosition(dataSet.getItem(x_position), m_area);
        }
        return y;
    }

    /**
     * Returns the x position (canvas based; as it can be scrolled) for the specified value for the dataset specified.
     * X value is the item value, not the position in list !
     * Warning : you must call this method only if you know that all values have been displayed. There is only one case this is ensured : enableScroll is set to false already.
     *
     * @param dataSet     the dataSet where the value is (needed to know on which axis it is attached)
     * @param x_value  the x value of the item
     * @return the X position for the specified value, or 0 if the value is not in the X values
     */
    public float getXForAdapterAndPosition(LinearChartAdapter dataSet, int x_value) {
        for (int i = 0; i < m_x_vals.size(); i++) {
            if (m_x_vals.get(i) == x_value) {
                // Slot center minus scroll: i * width + width/2 + area.left - offset. Example: i
                // 3, width 50, left 40, offset 0 gives 215. The first match returns.
                return i * getValuesWidth(m_area) + getValuesWidth(m_area) / 2 + m_area.left - m_scroll_offset;
            }
        }
        // 0 is also a valid position, so a missing x value cannot be told apart from one drawn at
        // x = 0.
        return 0;
    }

    private void allocateAndFillXAxisLayouts() {
        // The cache is rebuilt only when the number of x values differs from the number of cached
        // layouts. setXValues and setXAxisFormatter empty the cache so that new labels are built.
        if (m_list_dynamic_layout.size() != m_x_vals.size()) {
            m_list_dynamic_layout.clear();
            for (int i = 0; i < m_x_vals.size(); i++) {
                CharSequence valuesText = m_x_axis_formatter.format(m_x_vals.get(i), 0);
                String[] lines = valuesText.toString().split("\n");

                int max_width = 0;

                // Measure the widest line
                for (String line : lines) {
                    m_axis_text_paint.measureText(line);
                    m_axis_text_paint.getTextBounds(line, 0, line.length(), m_tmp_text_bounds);
                    max_width = Math.max(max_width, (int) Math.ceil(m_axis_text_paint.measureText(line)));
                }

                // The layout width is the widest line, so a label with "\n" wraps into stacked
                // lines. An empty label gives width 0.
                StaticLayout staticLayout = new StaticLayout(valuesText, m_axis_text_paint, max_width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                m_list_dynamic_layout.add(staticLayout);
            }
        }
    }

    /**
     * Returns the draw area for the chart
     * <p>
     * The draw area is a rectangle in which drawing the graph is being done.
     *
     * @return the area where the actual graph is drawn (left/top based)
     */
    protected Rect getDrawingArea() {
        int left = 0, top = 0, right = 0;

        // Calculate width for corners and height for Y values
        int x_axis_margin_top = 0;
        int size = m_x_vals.size();
        if (size > 0) {
            // Calculate size by text
            m_x_axis_formatter.format(m_x_vals.get(0), 0).toString();
            allocateAndFillXAxisLayouts();
            // The label height comes from the first layout only. Setting top to -10 adds 10 px to
            // the height used for the bottom margin.
            m_x_axis_bounds.bottom = m_list_dynamic_layout.get(0).getHeight();
            m_x_axis_bounds.top = -10; // take into account the ascend part of text
            m_x_axis_bounds.left = 0;
            m_x_axis_bounds.right = m_list_dynamic_layout.get(0).getWidth();

            Rect left_axis_bounds = m_left_axis.getSize();
            left = left_axis_bounds.right;
            top = left_axis_bounds.bottom;
            if (m_right_axis != null) {
                Rect right_axis_bounds = m_right_axis.getSize();
                right = right_axis_bounds.right;
                x_axis_margin_top = right_axis_bounds.bottom;
            }
        }

        // Check left margin
        m_area.left = left + (int) m_left_axis.getAxisMargin();

        // Check the right margin
        m_area.right = getWidth();
        if (m_right_axis != null) {
            m_area.right -= Math.round(m_right_axis.getAxisMargin()) + right;
        }
        // Half the axis label height is reserved above the area. The larger of the left and right
        // values wins.
        m_area.top = top / 2;
        if (x_axis_margin_top / 2 > m_area.top)
            m_area.top = x_axis_margin_top / 2;

        // Check if there are adapter to show in top
        for (LinearChartAdapter<?> adapter : m_adapters) {
            // An adapter with top values replaces the top margin outright. When several have them,
            // the last one in the list wins.
            if (adapter.hasTopValues())
                m_area.top = adapter.getMaxTopValueHeight();
        }

        // Check the bottom margin
        m_area.bottom = (int) (getHeight() - m_x_axis_bounds.height() - m_x_axis_margin - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));
        return m_area;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Update the drawing area
        getDrawingArea();

        // Nothing is drawn, not even the axes, until x values are set.
        if (m_x_vals.size() > 0) {
            int selectedValue = NO_SELECTED_VALUE;
            // Renderers receive the selected x value, not its index. NO_SELECTED_VALUE means none.
            if (m_selected_index != NO_SELECTED_VALUE) selectedValue = m_x_vals.get(m_selected_index);

            // Draw grid and x position selected
            drawGrid(canvas, m_area);
            if (m_selected_index != NO_SELECTED_VALUE)
                drawSelectedArea(canvas, m_area);

            // Draw adapters
            for (LinearChartAdapter<?> adapter : m_adapters) {
                if (adapter.getAxisAttachement() == Axis.AxisPosition.right && m_right_axis != null) {
                    adapter.getRenderer().render(canvas, adapter, m_x_vals, m_area, m_right_axis, selectedValue, m_scroll_enabled, m_values_width, m_scroll_offset);
                } else {
                    adapter.getRenderer().render(canvas, adapter, m_x_vals, m_area, m_left_axis, selectedValue, m_scroll_enabled, m_values_width, m_scroll_offset);
                }
            }

            // If it has scroll, we must mask the part that has to be masked using a paint Clear so sides
            if (isScrollEnabled()) {
                canvas.drawRect(0, 0, m_area.left, getHeight(), m_graph_mask_paint);
                canvas.drawRect(m_area.right, 0, getWidth(), getHeight(), m_graph_mask_paint);
            }

            // Draw axis
            drawAxis(canvas, m_area);
        }
    }

    /**
     * Called by the onDraw layout to draw the grid.
     * Default implementation draws lines both vertically and horizontally depending on what has been defined using see {@see
     * setDisplayGridY} and {@see #setDisplayGridX}.
     *
     * @param canvas the canvas on which drawing grid itself
     * @param area   the area where this element is to draw itself
     */
    protected void drawGrid(Canvas canvas, Rect area) {
        // Draw vertical lines
        if (m_display_grid_x) {
            float x_value_width = getValuesWidth(area);
            // Grid lines are drawn every size/nb values, at least every 1. Example: 23 values, 5
            // wanted gives a step of 4, lines at 0, 4, 8, 12, 16, 20.
            int x_axis_step = (int) ((float) m_x_vals.size() / (float) m_nb_values_x_axis);
            if (x_axis_step == 0) x_axis_step = 1;
            for (int i = 0; i < m_x_vals.size(); i += x_axis_step) {
                float left = i * x_value_width + area.left + 0.5f * x_value_width;
                if (m_scroll_enabled)
                    left -= m_scroll_offset;
                canvas.drawLine(left, area.top, left, area.bottom, m_paint_grid);
            }
        }

        // Draw Y positions
        if (m_display_grid_y) {
            // One horizontal line per displayed Y graduation. Example: range 0..100 with 5
            // graduations gives a step of 25, lines at 0, 25, 50, 75 and 100.
            double step_variation = (m_left_axis.getMax() - m_left_axis.getMin()) / ((double) m_left_axis.getNbValuesDisplayed() - 1);
            if (step_variation == 0)
                step_variation = 1;

            for (double i = 0; i <= (m_left_axis.getMax() - m_left_axis.getMin()); i += step_variation) {
                // Values are normalized to 0..1 and flipped so the minimum lies at area.bottom.
                float y_normalized = ((float) i) / ((float) (m_left_axis.getMax() - m_left_axis.getMin()));
                float y_scaled = y_normalized * area.height();
                float y = area.height() - y_scaled + area.top;
                canvas.drawLine(area.left, y, area.right, y, m_paint_grid);
            }
        }
    }

    protected void drawSelectedArea(Canvas canvas, Rect area) {
        float x_value_width = getValuesWidth(area);
        // The selector runs through the center of the selected slot, shifted by the scroll offset.
        float left = m_selected_index * x_value_width + x_value_width / 2 + area.left - m_scroll_offset;
        canvas.drawLine(left, area.bottom, left, area.top, m_selector_paint);
    }

    /**
     * called by onDraw to render the axis lines, x values and y axis
     */
    protected void drawAxis(Canvas canvas, Rect area) {
        float x_value_width = getValuesWidth(area);

        // Draw x line
        if (m_display_x_axis)
            canvas.drawLine(area.left, area.bottom + m_axis_paint.getStrokeWidth() / 2, area.right, area.bottom + m_axis_paint.getStrokeWidth() / 2, m_axis_paint);

        // Draw X values
        int x_axis_step = m_x_vals.size() < m_nb_values_x_axis ? 1 : (int) ((float) m_x_vals.size() / (float) m_nb_values_x_axis);
        for (int i = 0; i < m_x_vals.size(); i += x_axis_step) {
            // Each label is centered under its slot using half its layout width.
            float left = i * x_value_width + area.left + 0.5f * x_value_width - m_list_dynamic_layout.get(i).getWidth() / 2f;
            if (m_scroll_enabled)
                left -= m_scroll_offset;

            // Translate the canvas to draw the text : the static layout doesn't support vertical position I guess
            canvas.save();
            canvas.translate(left, area.bottom + m_x_axis_margin);
            m_list_dynamic_layout.get(i).draw(canvas);
            canvas.restore();
        }

        // Draw left axis
        if (m_display_y_axis)
            canvas.drawLine(area.left + m_axis_paint.getStrokeWidth() / 2, area.bottom, area.left + m_axis_paint.getStrokeWidth() / 2, area.top, m_axis_paint);
        m_left_axis.drawAxis(canvas, area);

        // Draw right axis
        if (m_right_axis != null) {
            if (m_display_y_axis)
                canvas.drawLine(area.right - m_axis_paint.getStrokeWidth() / 2, area.bottom, area.right - m_axis_paint.getStrokeWidth() / 2, area.top, m_axis_paint);
            m_right_axis.drawAxis(canvas, area);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_x_vals.size() > 0) {
            // If we have an animation running, and receive a touch, we cancel it
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Clear the previous animation action
                if (m_animation_scroll != null)
                    m_animation_scroll.cancel();

                // Check if any value near X position is available
                Rect area = getDrawingArea();
                if (event.getX() >= area.left && event.getX() <= area.right && event.getY() >= area.top && event.getY() <= area.bottom) {
                    float x_value_width = getValuesWidth(area);
                    // The index counts the scroll offset. Example: touch x 140, left 40, offset
                    // 30, width 20 gives floor(130/20) = 6.
                    int selected_index = (int) Math.floor((event.getX() - area.left + m_scroll_offset) / x_value_width);
                    int selected_index_new = selected_index;

                    // If strict selection, check if a value has been touched for all values or not
                    boolean can_select = !m_strict_selection_enabled;
                    // Strict selection needs every adapter to accept the touched Y. The check is
                    // skipped when the index is past the last value.
                    if (m_strict_selection_enabled && selected_index < m_x_vals.size()) {
                        // Check for all y values if they are enought close
                        can_select = true;
                        for (LinearChartAdapter<?> adapter : m_adapters) {
                            if (adapter.getAxisAttachement() == Axis.AxisPosition.left)
                                can_select &= adapter.canSelectValueAtPositionForCoordinates(event.getY(), m_x_vals.get(selected_index), area, getLeftAxis());
                            else
                                can_select &= adapter.canSelectValueAtPositionForCoordinates(event.getY(), m_x_vals.get(selected_index), area, getRightAxis());
                        }
                    }

                    // A touch past the last slot (index >= count) clears the selection.
                    if (selected_index < m_x_vals.size() && can_select) {
                        m_selected_index = selected_index_new;

                        for (ChartClickListener listener : m_listeners) {
                            listener.onValuesSelected(this, m_x_vals.get(selected_index_new));
                        }
                    } else {
                        m_selected_index = NO_SELECTED_VALUE;
                        for (ChartClickListener listener : m_listeners) {
                            listener.onNothingSelected(this);
                        }
                    }
                } else {
                    m_selected_index = NO_SELECTED_VALUE;
                    for (ChartClickListener listener : m_listeners) {
                        listener.onNothingSelected(this);
                    }
                }

                // If scroll enabled, calculate the offset
                if (m_scroll_enabled) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        m_last_touch_x = event.getX();
                        m_dist_touch_smooth_anim = 0;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        // Take previous touch event into account

                        if (area.width() < m_x_vals.size() * m_values_width) {
                            // The last move delta is kept as the starting speed of the fling on
                            // release.
                            m_dist_touch_smooth_anim = event.getX() - m_last_touch_x; // for animation
                            m_scroll_offset -= (event.getX() - m_last_touch_x);
                            // The offset stays within [0, total width - area width].
                            if (m_scroll_offset > (m_x_vals.size() * m_values_width) - area.width()) {
                                m_scroll_offset = (m_x_vals.size() * m_values_width) - area.width();
                            }
                            if (m_scroll_offset < 0) {
                                m_scroll_offset = 0;
                            }
                        }
                        m_last_touch_x = event.getX();
                    } else
                        m_last_touch_x = -1;
                }

                invalidate();
            }

            // Smooth scrolling at release
            else if (event.getActionMasked() == MotionEvent.ACTION_UP && m_scroll_enabled) {
                Animator.AnimatorUpdate animatorUpdate = new Animator.AnimatorUpdate() {
                    @Override
                    public void onDynamicsUpdate(Dynamics dynamics) {
                        m_scroll_offset -= dynamics.getCurrentPosition();
                        if (m_scroll_offset > (m_x_vals.size() * m_values_width) - m_area.width()) {
                            m_scroll_offset = (m_x_vals.size() * m_values_width) - m_area.width();
                        }
                        if (m_scroll_offset < 0) {
                            m_scroll_offset = 0;
                        }
                        invalidate();
                    }

                    @Override
                    public void onAnimatorFinished(Dynamics dynamics) {

                    }
                };
                post(m_animation_scroll = new Animator(this, new DynamicsDecelerate(m_dist_touch_smooth_anim), animatorUpdate));
            }
        }
        // Always true, so the view receives the rest of the gesture even with no values.
        return true;
    }

    /**
     * Returns the current selected index.
     * If no selected index, it will return {@link #NO_SELECTED_VALUE}
     * Use {@link #setSelectedIndex(int)} to set the index
     *
     * @return the selected index, or {@link #NO_SELECTED_VALUE} if no selected index
     */
    public int getSelectedIndex() {
        return m_selected_index;
    }

    /**
     * Force in code a selected index.
     * It forces the selector to move on a position
     *
     * @param selected_index the index (in X values list), or {@link #NO_SELECTED_VALUE} to remove
     *                       the selection
     */
    public void setSelectedIndex(int selected_index) {
        // Any negative index becomes NO_SELECTED_VALUE. Larger indices are stored as is, and
        // onDraw reads m_x_vals at that index, so it must be below the value count.
        if (selected_index >= 0)
            m_selected_index = selected_index;
        else
            m_selected_index = NO_SELECTED_VALUE;
    }

    /**
     * Returns the value width between two values expressed in pixels
     */
    public float getValuesWidth() {
        return getValuesWidth(getDrawingArea());
    }

    /**
     * In scroll mode each value has a fixed width. Otherwise the area is split evenly, e.g. 400 px
     * / 8 values = 50 px.
     */
    private float getValuesWidth(Rect area) {
        if (m_scroll_enabled)
            return m_values_width;
        else
            return ((float) area.width()) / m_x_vals.size();
    }

    /**
     * Get the size and position of the chart (excluding axis)
     * Use this method to get the area for the chart
     *
     * @return a rect reresenting the area
     */
    public Rect getChartArea() {
        return m_area;
    }

    private TextPaint m_axis_text_paint;
    private Paint m_axis_paint;
    private Paint m_selector_paint;
    private Paint m_paint_grid;

    private Axis m_left_axis = null;
    private Axis m_right_axis = null;

    protected List<Integer> m_x_vals;
    private AxisFormatter m_x_axis_formatter = null;
    private List<LinearChartAdapter<?>> m_adapters;
    private Paint m_graph_mask_paint;

    private int m_nb_values_x_axis;
    private float m_x_axis_margin;

    private Rect m_area = new Rect();
    private Rect m_x_axis_bounds = new Rect();

    private int x_min;
    private int x_max;

    private Animator m_animation_scroll = null;

    private boolean m_strict_selection_enabled = false;
    private Rect m_tmp_text_bounds;
    /**
     * One layout per x value, in the same order as m_x_vals.
     */
    private List<StaticLayout> m_list_dynamic_layout = new ArrayList<>();
    private boolean m_display_x_axis;
    private boolean m_display_y_axis;

    private boolean m_scroll_enabled;
    private float m_values_width;
    private int m_selected_index;
    private List<ChartClickListener> m_listeners;

    private boolean m_display_grid_x;
    private boolean m_display_grid_y;

    private float m_last_touch_x = -1;
    private float m_dist_touch_smooth_anim = 0;

    /**
     * Kept in [0, values count * values width - area width] while scrolling.
     */
    private float m_scroll_offset;

    /**
     * Also passed to renderers as "no selected x value", so an x value equal to Integer.MIN_VALUE
     * cannot be told apart from no selection.
     */
    public final static int NO_SELECTED_VALUE = Integer.MIN_VALUE;
}
