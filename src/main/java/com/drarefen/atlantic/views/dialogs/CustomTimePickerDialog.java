package com.drarefen.atlantic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.utils.DateUtils;

/**
 * A Dialog containing a time picker
 */
public class CustomTimePickerDialog extends Dialog {

    // Members
    private CustomTimePickerDialogListener mListener;
    private TextView mHeaderTxt;
    private TimePicker mTimePicker;
    private Button mCancelButton;
    private Button mValidateButton;

    /**
     * -1 means no interval, so picked minutes are kept unrounded.
     */
    private int mInterval = -1;
    /**
     * True while the minute is set from code, so onTimeChanged skips rounding and does not loop on
     * its own update.
     */
    private boolean mEventIgnored = false;

    public interface CustomTimePickerDialogListener {
        void onCancel(DialogInterface dialog);
        void onConfirm(DialogInterface dialog, int hour, int minute);
    }

    /**
     * Constructor
     * @param context The context of the calling activity
     */
    public CustomTimePickerDialog(Context context, CustomTimePickerDialogListener listener) {
        super(context);

        // Prevent window from having a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the dialog view
        setContentView(R.layout.custom_time_picker_dialog);

        // Set the listener
        mListener = listener;

        // Bind views
        mHeaderTxt = findViewById(R.id.custom_time_picker_dialog_textview);
        mTimePicker = findViewById(R.id.custom_time_picker_dialog_picker);
        mCancelButton = findViewById(R.id.custom_time_picker_dialog_cancel_button);
        mValidateButton = findViewById(R.id.custom_time_picker_dialog_validate_button);

        // Add Listeners
        mCancelButton.setOnClickListener(mCancelListener);

        // Set interaction listeners
        mValidateButton.setOnClickListener(mConfirmListener);

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Below KitKat minutes are left as picked, with no rounding.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    return;

                if (!mEventIgnored) {
                    if (mInterval != -1)
                        minute = DateUtils.getClosestMinutes(mInterval, minute);
                    // 60 is outside the picker's 0-59 range, so it wraps to 0.
                    if (minute == 60)
                        minute = 0;
                    // fire event to set minute without triggering onTimeChanged() again
                    mEventIgnored = true;
                    setTimePickerMinute(minute);
                    mEventIgnored = false;
                }
            }
        });

        // Ensure a 24 hour view
        mTimePicker.setIs24HourView(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Neither button closes the dialog; the listener decides when to dismiss.
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mListener != null) {
                mListener.onCancel(CustomTimePickerDialog.this);
            }
        }
    };

    private android.view.View.OnClickListener mConfirmListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CustomTimePickerDialog.this.mListener != null) {
                // Values are read straight from the picker, in 24-hour form; any rounding was
                // already applied as the user scrolled.
                CustomTimePickerDialog.this.mListener.onConfirm(CustomTimePickerDialog.this, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void setTimePickerMinute(int minutes) {
        if (mTimePicker == null)
            return;
        // setMinute and setHour exist only from API 23; older releases need the deprecated
        // setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mTimePicker.setMinute(minutes);
        else
            mTimePicker.setCurrentMinute(minutes);
    }

    @SuppressWarnings("deprecation")
    private void setTimePickerHour(int hour) {
        if (mTimePicker == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mTimePicker.setHour(hour);
        else
            mTimePicker.setCurrentHour(hour);
    }

    /**
     * Only affects later user changes, since setHour and setMinute bypass rounding. Pass -1 to
     * turn it off.
     */
    public void setInterval(int interval) {
        mInterval = interval;
    }

    /**
     * Set the text in the header
     * @param text The text to set in the header
     */
    public void setTitleText(String text) {
        mHeaderTxt.setText(text);
    }

    /**
     * Set the hour in the time picker without applying the interval rounding
     * @param hour The hour to set as an int
     */
    public void setHour(int hour) {
        // Changing the hour also fires onTimeChanged, which would round the minute; the flag stops
        // that.
        mEventIgnored = true;
        setTimePickerHour(hour);
        mEventIgnored = false;
    }

    /**
     * Set the minute in the time picker without applying the interval rounding
     * @param minute The minute to set as an int
     */
    public void setMinute(int minute) {
        mEventIgnored = true;
        setTimePickerMinute(minute);
        mEventIgnored = false;
    }
}
