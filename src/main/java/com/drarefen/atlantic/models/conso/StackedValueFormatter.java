package com.drarefen.atlantic.models.conso;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.drarefen.atlantic.helpers.ConsoHelper;

/**
 * Labels the bars of a stacked chart and appends mSuffix to every formatted number.
 */
public class StackedValueFormatter extends ValueFormatter
{
    private boolean mDrawWholeStack;
    private String  mSuffix;

    public StackedValueFormatter(boolean drawWholeStack, String suffix, int decimals)
    {
        mDrawWholeStack = drawWholeStack;
        mSuffix = suffix;

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < decimals; i++)
        {
            if (i == 0)
            {
                b.append(".");
            }

            b.append("0");
        }
    }

    /**
     * Called when drawing any label, used to change numbers into formatted strings.
     *
     * @param value float to be formatted
     * @param entry stacked entry the value belongs to
     *
     * @return formatted String label
     */
    @Override
    public String getBarStackedLabel(float value, BarEntry entry)
    {
        // When not drawing the whole stack, only the segment equal to the last y value is
        // labelled, and it shows the stack total. Segments 2, 3, 5 give the label 10 on top and
        // blanks below.
        if (!mDrawWholeStack)
        {
            float[] vals = entry.getYVals();
            if (vals != null)
            {
                // only the top-most value is labelled, with the whole stack's total
                if (vals[vals.length - 1] == value)
                {
                    return ConsoHelper.format(entry.getY()) + mSuffix;

                }
                else
                {
                    return "";
                }
            }
        }
        // Reached when the whole stack is drawn or the entry has no stack values.
        return ConsoHelper.format(value) + mSuffix;
    }
}
