/*
 * Four air-quality bands over a 0–100 score, each with a color, a label and a background drawable;
 * fromValue picks the band that contains a score.
 */
package com.drarefen.atlantic.models.qae;

import com.drarefen.atlantic.R;

public enum QAELevel
{
    BAD(0, 25, R.color.conso_graph_red, R.string.bad, R.drawable.background_air_red),
    AVERAGE(25, 50, R.color.air_orange_background, R.string.fair, R.drawable.background_air_orange),
    GOOD(50, 75, R.color.conso_graph_yellow, R.string.good , R.drawable.background_air_yellow),
    EXCELLENT(75, 100, R.color.air_green_background, R.string.excellent, R.drawable.background_air_green);

    /**
     * The lower bound is inclusive and the upper bound exclusive, so adjacent bands share a
     * boundary without overlapping: 25 is AVERAGE, not BAD.
     */
    private int min;
    private int max;
    private int color;
    private int stringResource;
    private int background;

    QAELevel(int min, int max, int color, int stringResource, int background)
    {
        this.min = min;
        this.max = max;
        this.color = color;
        this.stringResource = stringResource;
        this.background = background;
    }

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }

    public int getColor()
    {
        return color;
    }

    public int getStringResource()
    {
        return stringResource;
    }

    public int getBackground()
    {
        return background;
    }

    public static QAELevel fromValue(int value)
    {
        for(QAELevel level : values())
        {
            if(value >= level.getMin() && value < level.getMax())
            {
                return level;
            }
        }
        // Any score that matches no band, meaning one below 0 or one of 100 and above, comes back
        // as AVERAGE.
        return AVERAGE;
    }
}
