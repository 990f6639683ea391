package com.drarefen.atlantic.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.views.prog.TimeLineView;

/**
 * Utility class drawing the hour guide lines of a {@link TimeLineView}
 */
public class ProgCalendarViewUtils {

    private Context mContext;
    // Represents the main view wrapping all the timeline
    private TimeLineView mTimeLineView;
    // Contains lines which are horizontal guides
    private LinearLayout mHoursLinesLayout;
    // Contains views as periods
    private LinearLayout mContentLinearLayout;
    private FrameLayout mContentFrameLayout;

    public ProgCalendarViewUtils() {
    }

    /**
     * Initialize component with all necessary information to valid the calendar.
     * @param context app context
     * @param timeLineView timeline view main root of the calendar
     * @param hoursLinesLayout layout with delimiter of the hours
     * @param contentLinearLayout layout with the content
     */
    public void init(Context context, TimeLineView timeLineView, LinearLayout hoursLinesLayout, LinearLayout contentLinearLayout) {
        // Each init overload sets only one of the two content layouts. Both draw straight away, so
        // the timeline's children must already be added.
        mContext = context;
        mTimeLineView = timeLineView;
        mHoursLinesLayout = hoursLinesLayout;
        mContentLinearLayout = contentLinearLayout;

        drawHoursLines();
    }

    public void init(Context context, TimeLineView timeLineView, LinearLayout hoursLinesLayout, FrameLayout contentFrameLayout) {
        mContext = context;
        mTimeLineView = timeLineView;
        mHoursLinesLayout = hoursLinesLayout;
        mContentFrameLayout = contentFrameLayout;

        drawHoursLines();
    }

    /**
     * Draw lines which are horizontal guides
     */
    private void drawHoursLines() {

        // Existing lines are cleared first, so a second init redraws the guides instead of
        // appending another set.
        mHoursLinesLayout.removeAllViews();

        float height = mTimeLineView.getTextViewHeight();
        int topMargin = 0;
        // Only the last child's top margin is kept. Every child must have MarginLayoutParams or
        // the cast fails. With no children, topMargin stays 0.
        for (int index = 0; index < mTimeLineView.getContainer().getChildCount(); index++) {
            topMargin = ((ViewGroup.MarginLayoutParams) mTimeLineView.getContainer().getChildAt(index).getLayoutParams()).topMargin;
        }

        // adding hour lines
        int limit = 24;
        // 25 lines are drawn, for hours 0 through 24. Hidden lines are still added because
        // INVISIBLE keeps their space, which keeps the spacing right.
        for (int i = 0; i <= limit; i++) {

            // handle the step between delimiter
            int hoursRange = mTimeLineView.getHoursRange();
            // creating guide line
            View line = new View(mContext);
            // adding params to the line
            LinearLayout.LayoutParams linearLayoutParams = getParams(height, topMargin, i);
            line.setAlpha(0.5f);
            line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.programmation_hours_delimiter));
            line.setLayoutParams(linearLayoutParams);
            // set invisible the line out of range
            if (i % hoursRange != 0) {
                line.setVisibility(View.INVISIBLE);
            }
            // hide first and last line because the guide lines are else offsets
            if (i == 0 || i == limit) {
                line.setVisibility(View.INVISIBLE);
            }

            // adding guide line to the layout
            mHoursLinesLayout.addView(line);
        }
    }

    private LinearLayout.LayoutParams getParams(float height, int topMargin, int i) {

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimensionUtils.dp2px(mContext, 1));
        // The line is centred on the row boundary by subtracting half its 1 dp thickness. For
        // example, height 40, topMargin 8 and 1 dp = 3 px give 46.5, which truncates to 46. The
        // first line sits at half the height instead.
        float step = height + topMargin - DimensionUtils.dp2px(mContext, 1) / 2;
        linearLayoutParams.setMargins(0, i == 0 ? (int) (height / 2) : (int) step, 0, 0);
        return linearLayoutParams;
    }

}
