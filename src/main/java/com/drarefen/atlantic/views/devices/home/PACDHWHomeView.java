/*
 * Home tile for AtlanticAtlanticPassAPCDHW that writes the device's content value into the shared
 * content text view and is refreshed by the base class.
 */
package com.drarefen.atlantic.views.devices.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCDHW;

public class PACDHWHomeView
        extends HomeView<AtlanticAtlanticPassAPCDHW> {

    public PACDHWHomeView(Context context) {
        super(context);
    }

    public PACDHWHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found after inflation; the base class's size update depends on it.
        mContentTxt = findViewById(R.id.home_tile_view_content_textView);
    }

    @Override
    public void updateDisplay() {
        if (mDevice != null)
            mContentTxt.setText(mDevice.getContentValue(mContext));

        super.updateDisplay();
    }
}
