/*
 * Lets the user pick an expected presence time on two number pickers. Hours run from a rounded
 * start hour up to 23, and minutes are limited to "00" or "30". setTime must come before any click
 * or value change: it rounds the given time up to the next half hour, fills both pickers, and sets
 * the state onValueChange uses to block times before the start. Confirm hands a two-digit hour and
 * the minute label to the listener and then dismisses.
 */
package com.drarefen.atlantic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.atlantic.R;

import java.util.Calendar;

/**
 * Dialog for the user to pick the expected presence time
 */
public class SetExpectedPresenceDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    // Interface
    public interface OnExpectedPresenceListener {
        void onSelectTime(String Hour, String min);
    }

    // View Bindings
    private TextView mTitle = null;
    private RelativeLayout mCancelButton = null;
    private RelativeLayout mConfirmButton = null;
    private TextView mCancelTextView = null;
    private TextView mConfirmTextView = null;
    private NumberPicker mHourNumberPicker = null;
    private NumberPicker mMinNumberPicker = null;
    private OnExpectedPresenceListener mListener = null;
    /**
     * mHourValues[0] is the earliest selectable hour, and mMinValues is indexed by the minute
     * picker's value.
     */
    private String[] mHourValues;
    private String[] mMinValues;
    private int mCurrentHour;
    private int mCurrentMin;
    /**
     * Minutes originally passed to setTime. A value under 30 means the start was rounded to :30 of
     * the same hour, so :00 of the first hour has to stay blocked.
     */
    private int oldMinutes;

    public SetExpectedPresenceDialog(Context context, OnExpectedPresenceListener listener) {
        super(context);

        mListener = listener;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Binding view
        setContentView(R.layout.set_expected_presence_dialog);
        setCanceledOnTouchOutside(false);

        mConfirmButton = findViewById(R.id.dialog_confirm);
        mConfirmButton.setOnClickListener(this);

        mConfirmTextView = findViewById(R.id.dialog_confirm_text);
        mCancelButton = findViewById(R.id.dialog_cancel);
        mCancelButton.setOnClickListener(this);

        mCancelTextView = findViewById(R.id.dialog_cancel_text);
        mTitle = findViewById(R.id.dialog_title);
        mHourNumberPicker = findViewById(R.id.hour_picker);
        mMinNumberPicker = findViewById(R.id.min_picker);
        // Blocking descendant focus keeps the pickers' text fields from taking focus, so values
        // change by scrolling rather than typing.
        mHourNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mHourNumberPicker.setOnValueChangedListener(this);
        mMinNumberPicker.setOnValueChangedListener(this);
    }

    // Setters
    public void setTitle(String text) {
        mTitle.setText(text);
    }

    /**
     * Example: setTime(14, 10) rounds to 14:30 and keeps oldMinutes at 10, while setTime(14, 45)
     * rounds to 15:00 and keeps 45.
     */
    public void setTime(int hour, int min) {
        oldMinutes = min;
        Calendar calendar = getNextHalfAnHour(hour, min);
        mCurrentHour = calendar.get(Calendar.HOUR_OF_DAY);
        mCurrentMin = calendar.get(Calendar.MINUTE);
        initPickers();
    }

    private void initPickers() {
        mHourNumberPicker.setValue(mCurrentHour);
        mMinNumberPicker.setValue(mCurrentMin);

        // One label per hour from the start to 23. A start of 14 gives size 10 with labels "14" to
        // "23", and a start of 0 gives 24 labels.
        int size = 24 - mCurrentHour;

        String[] hourValues = new String[size];
        String[] minValues = new String[] {"00", "30"};

        for(int i = 0; i < size; i++) {
            hourValues[i] = (mCurrentHour + i) + "";
        }

        mHourValues = hourValues;
        mMinValues = minValues;

        mHourNumberPicker.setDisplayedValues(hourValues);
        // Picker values are real hours, so getValue() returns the hour itself and label i belongs
        // to value mCurrentHour + i.
        mHourNumberPicker.setMinValue(mCurrentHour);
        mHourNumberPicker.setMaxValue(23);
        mHourNumberPicker.setValue(mCurrentHour);
        mMinNumberPicker.setDisplayedValues(mMinValues);
        mMinNumberPicker.setMinValue(0);
        mMinNumberPicker.setMaxValue(minValues.length - 1);
        mMinNumberPicker.setValue(0);
        mMinNumberPicker.setValue((mCurrentMin == 0) ? 0 : 1);
    }

    /**
     * Minutes under 30 become :30 of the same hour, and anything else becomes :00 of the next
     * hour, with 24 wrapping to 0, so 23:40 gives 0:00. setTime reads only HOUR_OF_DAY and MINUTE
     * from the result.
     */
    private Calendar getNextHalfAnHour(int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, min);

        int resultMin = 0;
        int resultHour = hour;
        if (min < 30) {
            resultMin = 30;
        } else {
            resultHour++;
            if (resultHour == 24) {
                resultHour = 0;
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, resultHour);
        calendar.set(Calendar.MINUTE, resultMin);
        return calendar;
    }

    public void setCancelText(String text) {
        mCancelButton.setVisibility(View.VISIBLE);
        mCancelTextView.setText(text);
    }

    public void setConfirmText(String text) {
        mConfirmButton.setVisibility(View.VISIBLE);
        mConfirmTextView.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.dialog_cancel) {
            dismiss();

        }
        else if (v.getId() == R.id.dialog_confirm) {
            // Example: hour value 9 with minute index 1 gives "09" and "30". This needs mMinValues
            // filled by setTime and a non-null listener.
            String hour = mHourNumberPicker.getValue() + "";
            String min = mMinValues[mMinNumberPicker.getValue()];

            if(hour.length() == 1) {
                hour = "0" + hour;
            }

            mListener.onSelectTime(hour, min);
            dismiss();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        switch (picker.getId()) {
            case R.id.hour_picker:
                // When the first hour and "00" are shown together and the start was rounded to
                // :30, the minute snaps back to "30", so nothing earlier than the rounded start
                // can be picked. After setTime(14, 10), choosing 14 with "00" becomes 14:30.
                if (("" + newVal).equalsIgnoreCase(mHourValues[0])
                        && mMinNumberPicker.getValue() == 0 && oldMinutes < 30) {
                    mMinNumberPicker.setValue(1);
                }
                break;
            case R.id.min_picker:
                // The same rule applies when the minute picker is the one moved.
                if (("" + mHourNumberPicker.getValue()).equalsIgnoreCase(mHourValues[0])
                        && newVal == 0 && oldMinutes < 30) {
                    mMinNumberPicker.setValue(1);
                }
                break;
        }
    }
}
