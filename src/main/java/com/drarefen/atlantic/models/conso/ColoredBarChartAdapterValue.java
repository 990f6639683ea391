/*
 * A bar chart value that also carries a color for its bar; the no-argument constructor leaves the
 * color at 0.
 */
package com.drarefen.atlantic.models.conso;

import com.drarefen.chartlib.adapter.values.BarChartAdapterValue;

public class ColoredBarChartAdapterValue extends BarChartAdapterValue
{
    private int color;

    public ColoredBarChartAdapterValue()
    {
        super();
    }

    public ColoredBarChartAdapterValue(int x, long y, int color)
    {
        super(x, y);

        this.color = color;
    }

    public int getColor()
    {
        return color;
    }
}
