/*
 * Home tile for AtlanticAtlanticElectricalTowelDryer whose text depends on the dryer's temporary
 * state. A boost or drying state shows the remaining time for that duration, and permanent heating
 * or an unknown state shows the device's content value.
 */
package com.drarefen.atlantic.views.devices.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.epos.device.EPOSDevicesStates.TowelDryerTemporaryState;

public class TowelDryerHomeView
        extends HomeView<AtlanticAtlanticElectricalTowelDryer> {

    public TowelDryerHomeView(Context context) {
        super(context);
    }

    public TowelDryerHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentTxt = findViewById(R.id.home_tile_view_content_textView);
    }

    @Override
    public void updateDisplay() {
        if (mDevice != null) {
            TowelDryerTemporaryState temporaryState = mDevice.getTowelDryerTemporaryState();

            // UNKNOWN is handled separately in the else branch below, where it falls back to the
            // content value.
            if (temporaryState != TowelDryerTemporaryState.UNKNOWN) {
                if (temporaryState == TowelDryerTemporaryState.BOOST) {
                    mContentTxt.setText(DeviceHelper.INSTANCE.getRemainingTime(getContext(),
                        mDevice.getBoostDuration(), -1));
                }
                else if (temporaryState == TowelDryerTemporaryState.DRYING) {
                    mContentTxt.setText(DeviceHelper.INSTANCE.getRemainingTime(getContext(),
                        mDevice.getDryingDuration(), -1));
                }
                else if (temporaryState == TowelDryerTemporaryState.PERMANENT_HEATING){
                    mContentTxt.setText(mDevice.getContentValue(mContext));
                }
            }
            else {
                mContentTxt.setText(mDevice.getContentValue(mContext));
            }
        }

        super.updateDisplay();
    }
}
