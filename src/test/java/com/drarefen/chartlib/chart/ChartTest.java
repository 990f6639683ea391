/*
 * Sets up one bar chart laid out at 400 x 300. Its click listener logs each selected X value, or
 * null when nothing is selected, in the order of the calls. One test checks the range of the left
 * axis, the proportional placement of values in an area, and the pixels drawn. The other sends
 * touches and checks the selected index against the log. The NATIVE graphics mode lets the drawing
 * check read real pixels back from the bitmap.
 */
package com.drarefen.chartlib.chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarefen.chartlib.adapter.BarChartAdapter;
import com.drarefen.chartlib.adapter.values.BarChartAdapterValue;
import com.drarefen.chartlib.adapter.values.LinearChartAdapterValue;
import com.drarefen.chartlib.listener.ChartClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A bar chart of four X values (10, 20, 30, 40 with 20, 80, 50 and no value) on a 400 x 300 view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

    private Chart chart;
    private BarChartAdapter adapter;
    private final List<Integer> selected = new ArrayList<>();

    @Before
    public void setUp() {
        chart = new Chart(RuntimeEnvironment.getApplication());
        adapter = new BarChartAdapter(RuntimeEnvironment.getApplication());
        adapter.getPaint().setColor(Color.BLUE);
        adapter.addAll(Arrays.asList(new BarChartAdapterValue(10, 20), new BarChartAdapterValue(20, 80),
                new BarChartAdapterValue(30, 50), new BarChartAdapterValue(40, LinearChartAdapterValue.NO_VALUE)));
        chart.setXValues(Arrays.asList(10, 20, 30, 40));
        chart.addDataSet(adapter);
        // The axis range checked later, 20..80, matches the three present values only, so the
        // NO_VALUE entry does not widen the range.
        chart.notifyDataSetChange();
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        chart.setOnChartClickListener(new ChartClickListener() {
            @Override
            public void onValuesSelected(Chart c, int x_value) {
                selected.add(x_value);
            }

            @Override
            public void onNothingSelected(Chart c) {
                // null marks a touch that selected nothing, so each touch leaves one entry and the
                // log indexes line up with the touches.
                selected.add(null);
            }
        });
    }

    @Test
    public void axisTakesTheRangeOfTheValuesAndPlacesThemInProportion() {
        assertEquals(20, chart.getLeftAxis().getMin());
        assertEquals(80, chart.getLeftAxis().getMax());

        Rect area = new Rect(0, 0, 100, 120);
        assertEquals(0f, chart.getLeftAxis().getPointPosition(adapter.getItem(10), area), 0.01f);
        // The offset is (value - min) / (max - min) of the area's height of 120. For 50 that gives
        // 30 / 60 × 120 = 60, while 20 and 80 fall at 0 and 120, the two ends.
        assertEquals(60f, chart.getLeftAxis().getPointPosition(adapter.getItem(30), area), 0.01f);
        assertEquals(120f, chart.getLeftAxis().getPointPosition(adapter.getItem(20), area), 0.01f);

        // The highest bar (X 20, second slot) is drawn in the adapter's colour, the empty slot is not.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        Rect drawn = chart.getChartArea();
        float slot = drawn.width() / 4f;
        int y = drawn.bottom - drawn.height() / 2;
        assertEquals(Color.BLUE, bitmap.getPixel((int) (drawn.left + 1.5f * slot), y));
        // An untouched ARGB_8888 bitmap holds 0, so a 0 pixel means the empty fourth slot got no
        // bar. The mid-height pixel of slot 2 is blue because its value 80 is the axis maximum.
        assertEquals(0, bitmap.getPixel((int) (drawn.left + 3.5f * slot), y));
    }

    @Test
    public void touchSelectsTheValueUnderIt() {
        Rect area = chart.getChartArea();
        float slot = chart.getValuesWidth();

        // 2.5 slot widths from the left edge is the middle of the third slot, index 2, whose X
        // value is 30.
        touch(area.left + 2.5f * slot, area.top + area.height() / 2f);
        assertEquals(2, chart.getSelectedIndex());
        assertEquals(Integer.valueOf(30), selected.get(0));

        // Strict selection: a touch far below the value of X 20 (the top of the area) selects nothing.
        chart.setStrictSelectionEnabled(true);
        touch(area.left + 1.5f * slot, area.bottom - 1);
        assertEquals(Chart.NO_SELECTED_VALUE, chart.getSelectedIndex());
        assertEquals(null, selected.get(1));

        touch(area.left + 1.5f * slot, area.top + 2);
        assertEquals(1, chart.getSelectedIndex());
        assertEquals(Integer.valueOf(20), selected.get(2));
    }

    /**
     * The event goes straight to onTouchEvent, with no dispatch. It is recycled afterwards because
     * obtain takes it from a shared pool.
     */
    private void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        chart.onTouchEvent(event);
        event.recycle();
    }
}
