/*
 * Holds pie chart slice values in insertion order and gives each one the adapter's Context as it
 * is added. A slice whose label text size is still 0 takes its default size from that Context.
 * Callers read slices by position with getItem and can total them with getValuesSum.
 */
package com.drarefen.chartlib.adapter;

import android.content.Context;

import com.drarefen.chartlib.adapter.values.PieChartAdapterValue;

import java.util.ArrayList;
import java.util.List;

public class PieChartAdapter implements ChartAdapter<PieChartAdapterValue> {
    private List<PieChartAdapterValue> m_list_values = null;
    private Context m_context = null;

    public PieChartAdapter(final Context context) {
        m_context = context;
        m_list_values = new ArrayList<PieChartAdapterValue>();
    }

    public void add(final PieChartAdapterValue pieChartAdapterValue) {
        pieChartAdapterValue.setContext(m_context);
        m_list_values.add(pieChartAdapterValue);
    }

    /**
     * The Context is set on every value before the list is added; a null list throws before
     * anything is added.
     */
    public void addAll(final List<PieChartAdapterValue> list_values) {
        for (final PieChartAdapterValue value : list_values) {
            value.setContext(m_context);
        }
        m_list_values.addAll(list_values);
    }

    public void clear() {
        m_list_values.clear();
    }

    @Override
    public int getCount() {
        return m_list_values.size();
    }

    /**
     * Totals in a long, so negative slice values lower the sum; an empty adapter gives 0.
     */
    public long getValuesSum() {
        long sum = 0;

        for (final PieChartAdapterValue value : m_list_values) {
            sum += value.getValue();
        }

        return sum;
    }

    @Override
    public PieChartAdapterValue getItem(final int position) {
        return m_list_values.get(position);
    }
}
