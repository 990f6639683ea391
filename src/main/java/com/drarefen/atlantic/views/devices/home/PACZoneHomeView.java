/*
 * Home tile for AtlanticPassAPCZone that shows the zone's content value as text, refreshed by the
 * base class's device events.
 */
package com.drarefen.atlantic.views.devices.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;

public class PACZoneHomeView
        extends HomeView<AtlanticPassAPCZone> {

    public PACZoneHomeView(Context context) {
        super(context);
    }

    public PACZoneHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The base class sizes this text view, so it must be assigned before the first
        // updateDisplay.
        mContentTxt = findViewById(R.id.home_tile_view_content_textView);
    }

    @Override
    public void updateDisplay() {
        if (mDevice != null)
            mContentTxt.setText(mDevice.getContentValue(mContext));

        super.updateDisplay();
    }
}
