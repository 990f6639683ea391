package com.drarefen.chartlib.adapter;

/**
 * Gives a chart its values.
 *
 * @param <T> the type of the values
 */
public interface ChartAdapter<T> {

    /**
     * @return the number of values
     */
    int getCount();

    /**
     * @param position where the value is, as the adapter keys its values
     * @return the value, or null if there is none
     */
    T getItem(int position);
}
