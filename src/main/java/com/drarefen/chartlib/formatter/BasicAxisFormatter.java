package com.drarefen.chartlib.formatter;

/**
 * Default formatter: writes the value as a plain decimal number.
 */
public class BasicAxisFormatter extends AxisFormatter {

    @Override
    public CharSequence format(long value, int index) {
        return String.valueOf(value);
    }
}
