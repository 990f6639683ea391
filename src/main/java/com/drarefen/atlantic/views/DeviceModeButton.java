/*
 * A button tied to a DeviceMode, with a dimmed or full-opacity look and a click listener. setMode
 * and setButtonText only store text, and show() writes it to the button and installs the handler
 * that passes this button to the listener. Text set after show() is not displayed until show()
 * runs again.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.models.DeviceMode;

public class DeviceModeButton extends AppCompatButton {
    public interface OnDeviceModeListener {
        void onDeviceButtonClick(DeviceModeButton customDeviceButton);
    }
    private OnDeviceModeListener mListener;
    private String mText;
    private DeviceMode mDeviceMode;
    private boolean mIsActive = false;
    /**
     * Reference to this button, set in every constructor, used so the anonymous click handler
     * passes the button itself.
     */
    private DeviceModeButton mDeviceModeButton;

    public DeviceModeButton(Context context) {
        super(context);

        mDeviceModeButton = this;
    }

    public DeviceModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDeviceModeButton = this;
    }

    public DeviceModeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDeviceModeButton = this;
    }

    /**
     * Replaces any text set earlier with the mode's string; a later setButtonText overrides it in
     * turn.
     */
    public DeviceModeButton setMode(DeviceMode mode) {
        this.mDeviceMode = mode;
        mText = mode.getString(this.getContext());

        return this;
    }

    public DeviceMode getDeviceMode() {
        return mDeviceMode;
    }

    public DeviceModeButton setButtonText(String title) {
        this.mText = title;

        return this;
    }

    /**
     * Inactive draws at 0.5 alpha and active at 1. The text is grey in both cases, so only the
     * opacity marks the state.
     */
    public DeviceModeButton setButtonActive(boolean status) {
        mIsActive = status;

        if(!status) {
            mDeviceModeButton.setAlpha(0.5f);
        } else {
            mDeviceModeButton.setAlpha(1f);
        }

        mDeviceModeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));

        return this;
    }

    public DeviceModeButton setListener(OnDeviceModeListener listener){
        this.mListener = listener;

        return this;
    }

    /**
     * Goes through setButtonActive(false), which already sets the grey text, so the second colour
     * call changes nothing visible.
     */
    public void reset() {
        mDeviceModeButton.setButtonActive(false);
        mDeviceModeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
    }

    private DeviceModeButton getCustomDeviceModeButton() {
        this.setText(mText);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setListener must run before the
                // first click.
                mListener.onDeviceButtonClick(mDeviceModeButton);
            }
        });

        return this;
    }

    public DeviceModeButton show() {
        return getCustomDeviceModeButton();
    }
}
