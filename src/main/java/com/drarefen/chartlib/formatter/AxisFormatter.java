package com.drarefen.chartlib.formatter;

/**
 * Turns a value of an axis (a Y value, an X value, or a bar's top value) into the text drawn for
 * it.
 */
public abstract class AxisFormatter {

    /**
     * @param value the value to write
     * @param index the position of the value, as the caller numbers it
     * @return the text to draw; it may hold line breaks and spans
     */
    public abstract CharSequence format(long value, int index);
}
