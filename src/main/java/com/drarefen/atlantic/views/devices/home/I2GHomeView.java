/*
 * Home tile for AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint that shows the
 * device's content value as text and refreshes on the base class's device events.
 */
package com.drarefen.atlantic.views.devices.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;

public class I2GHomeView
        extends HomeView<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> {

    public I2GHomeView(Context context) {
        super(context);
    }

    public I2GHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mContentTxt is set here, so the view must be inflated from a layout that contains this
        // id.
        mContentTxt = findViewById(R.id.home_tile_view_content_textView);
    }

    @Override
    public void updateDisplay() {
        if (mDevice != null)
            mContentTxt.setText(mDevice.getContentValue(mContext));

        super.updateDisplay();
    }
}
