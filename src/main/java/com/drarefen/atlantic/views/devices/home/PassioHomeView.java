/*
 * Home tile for AtlanticAtlanticElectricalHeater that shows the device's content value. While
 * attached it also listens to CalendarRuleManager, so calendar rule events refresh the text as
 * well as the device events handled by the base class.
 */
package com.drarefen.atlantic.views.devices.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater;
import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.manager.CalendarRuleManager;

public class PassioHomeView
        extends HomeView<AtlanticAtlanticElectricalHeater>
        implements CalendarRuleManagerListener {

    public PassioHomeView(Context context) {
        super(context);
    }

    public PassioHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CalendarRuleManager.getInstance().registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CalendarRuleManager.getInstance().unregisterListener(this);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentTxt = findViewById(R.id.home_tile_view_content_textView);
    }

    @Override
    public void updateDisplay() {
        if (mDevice != null)
            mContentTxt.setText(mDevice.getContentValue(mContext));

        super.updateDisplay();
    }

    @Override
    public void onCalendarRuleEvent() {
        updateDisplay();
    }

    @Override
    public void onCalendarRuleCreatedEvent(String s) {
    }

    @Override
    public void onCalendarRuleUpdatedEvent(String s) {
    }

    @Override
    public void onCalendarRuleDeletedEvent(String s) {
    }
}
