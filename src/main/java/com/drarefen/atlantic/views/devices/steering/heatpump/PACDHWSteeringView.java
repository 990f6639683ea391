/*
 * Shows a water-heater steering screen with a boost switch and a heating-level label, and sends
 * boost and mode changes to the device. init copies the current mode, boost state and profile
 * state from the device, and updateDisplay turns that snapshot into switch, visibility and label
 * state. User input goes through mHandler, which compares the requested value with the snapshot
 * before calling applyAction. Boost toggles are delayed by SET_VALUE_DELAY, while mode selections
 * are queued with no delay.
 */
package com.drarefen.atlantic.views.devices.steering.heatpump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCDHW;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.epos.device.EPOSDevicesStates;

public class PACDHWSteeringView extends DeviceSteeringView<AtlanticAtlanticPassAPCDHW> {

    /**
     * Message codes for mHandler; each is removed before it is re-sent, so the calls in this file
     * leave at most one of each pending.
     */
    private static final int SET_BOOST = 100;
    private static final int SET_MODE = 200;

    /**
     * Boost state as last read in init; the handler compares the switch against it to decide
     * whether a command is needed.
     */
    private boolean isBoostActive = false;

    private EPOSDevicesStates.PassAPCDHWProfileState mProfileState;

    private TextView mHeatingLevelTxt;

    private LinearLayout mBoostLayout;

    private Switch mBoostSwitch;

    public PACDHWSteeringView(Context context) {
        super(context);
    }

    public PACDHWSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PACDHWSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        mCurrentMode = mDevice.getSteeringCurrentMode();
        isBoostActive = mDevice.getBoostOnOffState() == EPOSDevicesStates.OnOffState.ON;
        mProfileState = mDevice.getPassAPCDHWProfileState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBoostLayout = findViewById(R.id.pac_dhw_boost_layout);
        mBoostSwitch = findViewById(R.id.pac_dhw_boost_switch);

        mHeatingLevelTxt = findViewById(R.id.heating_level_textView);
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        // With boost on, the switch is checked, disabled and drawn at half opacity, so from this
        // screen boost can only be switched on, not off.
        mBoostSwitch.setChecked(isBoostActive);
        mBoostSwitch.setEnabled(!isBoostActive);
        mBoostSwitch.setAlpha(isBoostActive? 0.5f:1);

        mBoostLayout.setVisibility(mCurrentMode == DeviceMode.OFF?View.INVISIBLE: View.VISIBLE);

        mBoostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing a pending SET_BOOST first restarts the delay on every toggle, so quick
                // on-off-on flicks send a single request that reflects the final switch position.
                mHandler.removeMessages(SET_BOOST);
                mHandler.sendEmptyMessageDelayed(SET_BOOST, SET_VALUE_DELAY);
            }
        });

        // Hidden for zone-controlled devices or in OFF mode; the branches below may still hide it
        // when the profile is neither COMFORT nor ECO.
        mHeatingLevelTxt.setVisibility(mDevice.isZoneControl() || mCurrentMode == DeviceMode.OFF ? View.INVISIBLE: View.VISIBLE);

        if (mProfileState == EPOSDevicesStates.PassAPCDHWProfileState.COMFORT) {
            mHeatingLevelTxt.setText(Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_comfort).toUpperCase());
        }else if (mProfileState == EPOSDevicesStates.PassAPCDHWProfileState.ECO) {
            mHeatingLevelTxt.setText(Atlantic.APP_RESOURCES.getString(R.string.mode_eco).toUpperCase());
        }else {
            mHeatingLevelTxt.setVisibility(View.INVISIBLE);
        }
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_BOOST: {
                    // A switch that ends where it started sends nothing, for example on and then
                    // off again within the delay.
                    if (mBoostSwitch.isChecked() != isBoostActive) {
                        applyAction(mDevice.setBoost(mBoostSwitch.isChecked()));
                    }
                    break;
                }
                case SET_MODE: {
                    // A mode is sent only when it differs from the one read in init.
                    if (mSelectedMode != mCurrentMode) {
                        applyAction(mDevice.setDeviceMode(mSelectedMode));
                    }
                }
            }
        }
    };

    @Override
    public void onDeviceModeSetFinish() {
    }

    @Override
    public void onDeviceModeSelected(DeviceMode selectedDeviceMode) {
        super.onDeviceModeSelected(selectedDeviceMode);
        // Unlike boost, the mode message is sent at once; removing any queued copy first keeps a
        // single SET_MODE pending.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onSnackBarResultEvent(boolean confirm) {

    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
    }

    @Override
    public void onSnackBarCancelEvent() {

    }
}
