/*
 * Steering panel for a hot-water device. It has a two-position seek bar for ECO or COMFORT, a
 * boost switch and a heating-level label. init copies the mode, boost and hot-water mode states
 * from the device into fields, and updateDisplay redraws the widgets from those fields unless the
 * seek bar is busy. A seek bar release sends its command at once. Boost and device-mode changes go
 * through a main-looper Handler, and boost waits SET_VALUE_DELAY first. The seek bar loader stays
 * up while a command is pending and is hidden by the snackbar result or mode-set callbacks.
 */
package com.drarefen.atlantic.views.devices.steering.heatpump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCDHW;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.epos.device.EPOSDevicesStates;

public class BoilerDHWSteeringView extends DeviceSteeringView<AtlanticAtlanticPassAPCDHW>{

    /**
     * Message codes for mHandler. They have distinct values, so removeMessages on one never drops
     * a pending message of the other kind.
     */
    private static final int SET_BOOST = 100;
    private static final int SET_MODE = 200;

    private LinearLayout mBoostLayout;
    private Switch mBoostSwitch;
    private TextView mHeatingLevelTxt;
    private NewSeekBar mSeekBar;
    private EPOSDevicesStates.PassAPCDHWModeState mModeState;
    /**
     * Boost state as of the last init. The handler compares the switch against it to skip sending
     * a boost command that would change nothing.
     */
    private boolean isBoostActive = false;


    public BoilerDHWSteeringView(Context context) {
        super(context);
    }

    public BoilerDHWSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoilerDHWSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Utility method called to init class members from the device states
     */
    @Override
    protected void init(){
        mCurrentMode = mDevice.getSteeringCurrentMode();
        isBoostActive = mDevice.getBoostOnOffState() == EPOSDevicesStates.OnOffState.ON;
        mModeState = mDevice.getPassAPCDHWModeState();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBoostLayout = findViewById(R.id.pac_dhw_boost_layout);
        mBoostSwitch = findViewById(R.id.pac_dhw_boost_switch);
        mHeatingLevelTxt = findViewById(R.id.heating_level_textView);
        mSeekBar = findViewById(R.id.boiler_dhw_seekbar);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    protected void updateDisplay(){
        super.updateDisplay();
        // While the loader is showing, the redraw is skipped so a choice still being applied is
        // not overwritten by older device state.
        if (mSeekBar.isBusy())
                return;

        // Maximum 1 gives the two positions 0 and 1. The second argument is true only when the
        // configuration state is SNAPSHOT.
        mSeekBar.init(1,
                mDevice.getPassAPCDHWConfigurationState() == EPOSDevicesStates.PassAPCDHWConfigurationState.SNAPSHOT);
        // COMFORT maps to 1 and any other state, including null, maps to 0. The listener below
        // uses the reverse mapping: 0 means ECO and anything else means COMFORT.
        mSeekBar.setProgress(mModeState == EPOSDevicesStates.PassAPCDHWModeState.COMFORT ? 1 : 0);

        mBoostSwitch.setChecked(isBoostActive);
        // Once boost is active the switch is disabled and dimmed, so from this panel boost can
        // only be switched on.
        mBoostSwitch.setEnabled(!isBoostActive);
        mBoostSwitch.setAlpha(isBoostActive ? 0.5f : 1);
        // INVISIBLE rather than GONE, so the boost row keeps its space when the device is OFF or
        // in SNAPSHOT configuration.
        mBoostLayout.setVisibility(mCurrentMode == DeviceMode.OFF ||
                mDevice.getPassAPCDHWConfigurationState() == EPOSDevicesStates.PassAPCDHWConfigurationState.SNAPSHOT ? INVISIBLE : VISIBLE);

        // The listener is attached after setChecked, so the programmatic check above does not post
        // SET_BOOST.
        mBoostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Debounce: each toggle cancels the pending message and restarts the delay, so a
                // run of quick toggles is handled once, for the final switch position.
                mHandler.removeMessages(SET_BOOST);
                mHandler.sendEmptyMessageDelayed(SET_BOOST, SET_VALUE_DELAY);
            }
        });

        updateHeatingLevel(mModeState);
        // This runs after updateHeatingLevel, which always makes the label visible, so the label
        // is hidden again for zone control or OFF.
        if (mDevice.isZoneControl() || mCurrentMode == DeviceMode.OFF)
            mHeatingLevelTxt.setVisibility(INVISIBLE);
    }
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SET_BOOST :
                    // For example, switching on and back off within the delay leaves the switch
                    // equal to isBoostActive, so nothing is sent.
                    if (mBoostSwitch.isChecked() != isBoostActive) {
                        mSeekBar.showLoader();
                        applyAction(mDevice.setBoost(mBoostSwitch.isChecked()));
                    }
                    break;

                case SET_MODE:
                    // The mode is sent only when it differs from the mode read in init.
                    if (mSelectedMode != mCurrentMode) {
                        applyAction(mDevice.setDeviceMode(mSelectedMode));
                    }
                    break;

            }
        }
    };


    private void updateHeatingLevel(EPOSDevicesStates.PassAPCDHWModeState mode) {
        mHeatingLevelTxt.setVisibility(VISIBLE);
        if (mode == EPOSDevicesStates.PassAPCDHWModeState.COMFORT)
            mHeatingLevelTxt.setText(Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_comfort).toUpperCase());
        else if (mode == EPOSDevicesStates.PassAPCDHWModeState.ECO)
            mHeatingLevelTxt.setText(Atlantic.APP_RESOURCES.getString(R.string.mode_eco).toUpperCase());
        else
            mHeatingLevelTxt.setVisibility(INVISIBLE);
    }


    /**
     * Utility method called to set Pass APC DHW operating mode : COMFORT, ECO
     */
    private void setPassAPCDHWMode(EPOSDevicesStates.PassAPCDHWModeState mode) {
        mSeekBar.showLoader();
        applyAction(mDevice.setPassAPCDHWMode(mode));
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Gives a live label preview while dragging. No command is sent until the finger is
            // lifted.
            updateHeatingLevel(progress == 0 ? EPOSDevicesStates.PassAPCDHWModeState.ECO : EPOSDevicesStates.PassAPCDHWModeState.COMFORT);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Exactly one mode command is sent per drag, on release.
            setPassAPCDHWMode(seekBar.getProgress() == 0 ? EPOSDevicesStates.PassAPCDHWModeState.ECO : EPOSDevicesStates.PassAPCDHWModeState.COMFORT);
        }
    };

    @Override
    public void onDeviceModeSelected(DeviceMode mSelectedMode) {
        super.onDeviceModeSelected(mSelectedMode);
        mHandler.removeMessages(SET_MODE);
        // Unlike boost, the mode message is handled at once, with no delay.
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onSnackBarResultEvent(boolean isSuccess) {
        // The loader is hidden whether or not the action succeeded.
        mSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarCancelEvent() {

    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        // The loader is shown only after the superclass has handled the confirmation.
        mSeekBar.showLoader();
    }

    @Override
    public void onDeviceModeSetFinish() {
        mSeekBar.hideLoader();
    }
}
