package com.drarefen.atlantic.views.prog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.atlantic.R;

/**
 * Class containing hour time line for prog calendar
 */
public class TimeLineView  extends RelativeLayout {

    private Context mContext;

    //parameters allowing to display horizontal lines with right spacing
    private LinearLayout mContainer;
    private int mRange = 2;

    //hour used on text view creation
    private int mHour = 0;

    //height of container
    private int mContentHeight;

    //number of hours for prog calendar
    private int mHoursNumber;

    //text view height (if different for each one, we have to know it
    private int mTextViewHeight = -1;

    //cached value that allows us to know if the  hour is shown or not
    private int mHoursRange = 0;

    public TimeLineView(Context context) {
        super(context);
        init(context);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.time_line_view, this);

        mContainer =  findViewById(R.id.time_line_view_root_layout);

    }

    public void setRange(int range) {
        mRange = range;
    }

    public void setContentHeight(int contentHeight) {
        mContentHeight = contentHeight;
    }

    /**
     * Clamped to at least 1 so getHourHeight never divides by zero.
     */
    public void setHoursNumber(int number) {
        if (number <= 0) {
            number = 1;
        }
        mHoursNumber = number;
    }

    /**
     * This also overwrites mHoursNumber with the argument. Example: height 1000 and 25 hours gives
     * 40.0.
     */
    public float getHourHeight(int hoursNumber) {
        setHoursNumber(hoursNumber);
        return (float)mContentHeight / mHoursNumber;
    }

    public float getTextViewHeight() {
        return mTextViewHeight;
    }

    /**
     * This sets the label step (mHoursRange), not mRange. It must be non-zero and set before
     * updateDisplay(), because the default 0 makes mHour % mHoursRange throw.
     */
    public void setHoursRange(int range) {
        mHoursRange = range;
    }

    public int getHoursRange() {
        return mHoursRange;
    }

    public LinearLayout getContainer() {
        return mContainer;
    }

    /**
     * mTextViewHeight is not reset, so after the first build the labels are added synchronously.
     */
    public void updateDisplay() {
        mContainer.removeAllViews();
        mHour = 0;
        addHourView(0);
    }

    private void addHourView(int viewNumber) {
        // Always 25 labels, 0:00 to 24:00, whatever mHoursNumber is.
        if (viewNumber > 24) {
            return;
        }

        final TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setAlpha(0.5f);
        textView.setText(String.valueOf(mHour) +  ":00");

        final int position = viewNumber;

        //hours that are not a multiple of the hours range are not displayed
        if (mHour % mHoursRange != 0) {
            textView.setVisibility(INVISIBLE);
        }
        mContainer.addView(textView);
        mHour++;

        //if height is known, then we can set layout params now
        if (mTextViewHeight > 0) {
            setParams(textView, position);

            addHourView(position + 1);
        } else {

            //then we have to wait for textview to be draw before adjusting positions
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // We let it only get done when the view is displayed.
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    mTextViewHeight = textView.getHeight();
                    setParams(textView, position);
                    addHourView(position + 1);
                }
            });
        }
    }

    /**
     * Method setting hour textview position and height
     * @param textView hour view
     * @param position position for margin top
     */
    private void setParams(TextView textView, int position) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Label height plus margin equals one hour height, so each label top lies one hour below
        // the previous one. Example: 40 px hour and 30 px label gives a 10 px margin. The first
        // label has none, and a label taller than an hour gives a negative margin.
        params.setMargins(0, (int)( position == 0 ? 0.0f : getHourHeight(mHoursNumber) - mTextViewHeight), 0, 0);
        textView.setLayoutParams(params);
    }
}
