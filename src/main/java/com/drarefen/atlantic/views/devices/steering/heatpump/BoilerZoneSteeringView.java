/*
 * Steering panel for a heating zone. A seek bar picks a target temperature in 0.5-degree steps
 * between the device minimum and maximum, beside labels for the target, ambient temperature and
 * profile level, plus a timed derogation row with its remaining time and a stop button. init takes
 * a snapshot of device values into fields, and updateDisplay redraws from them unless the seek bar
 * is busy. When the seek bar is released in MANUAL mode, a comfort target command is sent along
 * with a delayed temperature refresh. In PROG mode, release opens a duration sheet instead:
 * confirming starts a derogation at the dragged temperature, and cancelling restores the saved
 * target. Device-mode changes are sent through a main-looper Handler.
 */
package com.drarefen.atlantic.views.devices.steering.heatpump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.BottomDeviceModeDurationControlView;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;

import java.util.Collections;

public class BoilerZoneSteeringView extends DeviceSteeringView<AtlanticPassAPCZone> {

    private static final int SET_MODE = 100;

    private TextView mTemperatureTxt, mHeatingLevelTxt, mAmbianceTemperatureTxt, mNoTempSensorTxt, mDerogRemainingTimeTxt;
    private NewSeekBar mSeekBar;
    private Button mStopDerogBtn;
    /**
     * mSavedTemperature keeps the init target so a cancelled derogation can restore it.
     * mDeviceTemperature is the value last computed from seek bar progress, and it is what the
     * temperature and derogation commands send.
     */
    private float mMinTemperature, mMaxTargetTemperature, mTargetTemperature, mSavedTemperature, mDeviceTemperature;
    private boolean isInDerog;
    private EPOSDevicesStates.PassAPCOperatingModeState mPassAPCOperatingMode;
    private EPOSDevicesStates.PassAPCProfileState mPassAPCprofile;
    private LinearLayout mDerogLayout, mTempLayout, mTempFetchedLayout;


    public BoilerZoneSteeringView(Context context) {
        super(context);
    }

    public BoilerZoneSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoilerZoneSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        mCurrentMode = mDevice.getSteeringCurrentMode();
        // The cooling profile is the default. It is replaced by the heating profile only when the
        // operating mode is HEATING.
        mPassAPCOperatingMode=mDevice.getHomePassAPCOperatingMode();
        mPassAPCprofile = mDevice.getPassAPCCoolingProfile();
        if(mPassAPCOperatingMode==EPOSDevicesStates.PassAPCOperatingModeState.HEATING)
        {
            mPassAPCprofile = mDevice.getPassAPCHeatingProfile();
        }
        mMaxTargetTemperature = mDevice.getDeviceMaxTargetTemperature();
        mSavedTemperature = mTargetTemperature = mDevice.getTemperature();
        mMinTemperature = mDevice.getDeviceMinTargetTemperature();
        isInDerog = mDevice.getDerogationOnOffState() == EPOSDevicesStates.OnOffState.ON;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTemperatureTxt = findViewById(R.id.boiler_zone_steering_consign);
        mHeatingLevelTxt = findViewById(R.id.boiler_heating_level);
        mAmbianceTemperatureTxt = findViewById(R.id.boiler_zone_steering_ambiance_temperature);
        mSeekBar = findViewById(R.id.zone_seekbar);
        mDerogLayout = findViewById(R.id.boiler_zone_steering_derog_layout);
        mDerogRemainingTimeTxt = findViewById(R.id.boiler_zone_steering_remaining_time);
        mStopDerogBtn = findViewById(R.id.boiler_zone_steering_stop_consign_button);
        mNoTempSensorTxt = findViewById(R.id.no_temperature_sensor_textView);
        mTempFetchedLayout = findViewById(R.id.temperature_fetched_layout);
        mTempLayout = findViewById(R.id.boiler_zone_steering_temperature_layout);
        mStopDerogBtn.setOnClickListener(onStopDerogClickListener);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        if (mSeekBar.isBusy())
            return;

        mSeekBar.hideLoader();

        // The (int) casts truncate the bounds, e.g. 7.5 becomes 7. The last argument is false
        // while the device is OFF or a derogation is active.
        mSeekBar.init((int) mMaxTargetTemperature, (int) mMinTemperature, 0.5f, mCurrentMode != DeviceMode.OFF && !isInDerog);
        // Progress is the number of 0.5 steps above the minimum, truncated. For example, min 7 and
        // target 20.5 give (20.5 - 7) / 0.5 = 27.
        mSeekBar.setProgress((int) ((mTargetTemperature - mMinTemperature) / 0.5f));
        mTemperatureTxt.setText(TemperatureHelper.convertToString(Float.valueOf(mTargetTemperature)));
        mAmbianceTemperatureTxt.setText(mDevice.getSteeringAmbianceTemperature());

        mDerogLayout.setVisibility(isInDerog ? VISIBLE : GONE);
        mStopDerogBtn.setVisibility(isInDerog ? VISIBLE : GONE);
        // Any exception while formatting the remaining time leaves the text empty instead of
        // failing the whole redraw.
        String time="";
        try {
            time = StringUtils.formatString(R.string.end_in, Collections.singletonList(new Pair<>("time", String.valueOf(DeviceHelper.INSTANCE.getFormattedTimeValue(mDevice.getDerogationRemainingTime())))));
        }catch (Exception e){

        }
        mDerogRemainingTimeTxt.setText(time);

        // The profile label is shown only in PROG mode and only for COMFORT or ECO. Every other
        // case hides it while keeping its space.
        if (mCurrentMode == DeviceMode.PROG){
            mHeatingLevelTxt.setVisibility(VISIBLE);
            if (mPassAPCprofile == EPOSDevicesStates.PassAPCProfileState.COMFORT)
                mHeatingLevelTxt.setText(Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_comfort).toUpperCase());
            else if (mPassAPCprofile == EPOSDevicesStates.PassAPCProfileState.ECO)
                mHeatingLevelTxt.setText(Atlantic.APP_RESOURCES.getString(R.string.mode_eco).toUpperCase());
            else
                mHeatingLevelTxt.setVisibility(INVISIBLE);
        }
        else
            mHeatingLevelTxt.setVisibility(INVISIBLE);


        // Without an ambient sensor, the message is shown, the seek bar is removed entirely and
        // both temperature layouts become invisible.
        mNoTempSensorTxt.setVisibility(mDevice.hasAmbianceSensor() ? View.GONE : View.VISIBLE);
        mSeekBar.setVisibility(mDevice.hasAmbianceSensor() ? View.VISIBLE : View.GONE);
        mTempLayout.setVisibility(mDevice.hasAmbianceSensor() ? VISIBLE : INVISIBLE);
        mTempFetchedLayout.setVisibility(mDevice.hasAmbianceSensor() ? VISIBLE : INVISIBLE);

    }


    /**
     * Utility method called to show Derog bottom sheet dialog
     */
    private void showDerogBottomSheetDialog() {
        BottomDeviceModeDurationControlView derogDialogFragment
                = new BottomDeviceModeDurationControlView();


        // The cast requires the view to sit in a FragmentActivity. Any other context throws
        // ClassCastException.
        FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        derogDialogFragment.setListener(new BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener() {
            @Override
            public void onDeviceBottomSheetConfirmListener(BottomDeviceModeDurationControlView dialog, BottomDeviceModeDurationControlView.DeviceTemporaryState state, int duration) {
                // The derogation uses mDeviceTemperature from the last seek bar change. The state
                // passed by the sheet is ignored.
                setDerog(EPOSDevicesStates.OnOffState.ON, duration);
                dialog.dismiss();
                mSeekBar.showLoader();
            }

            @Override
            public void onDeviceBottomSheetCancelListener(BottomDeviceModeDurationControlView dialog, BottomDeviceModeDurationControlView.DeviceTemporaryState state) {
                dialog.dismiss();
                // Cancelling rolls the label and seek bar back to the target read in init.
                // Multiplying by 2 equals dividing by the 0.5 step, but rounded: min 7 and saved
                // 20.5 give 27.
                mTargetTemperature = mSavedTemperature;
                mTemperatureTxt.setText(TemperatureHelper.convertToString(Float.valueOf(mTargetTemperature)));
                mSeekBar.setProgress(Math.round((mTargetTemperature - mMinTemperature) * 2));
            }
        });
        // The sheet cannot be dismissed, so the user must confirm or cancel, and cancelling resets
        // the seek bar.
        derogDialogFragment.setCancelable(false);
        // Durations run up to 24 in steps of 1, labelled with the hour abbreviation.
        derogDialogFragment.setMax(24);
        derogDialogFragment.setStep(1);
        derogDialogFragment.setTextIndicator(R.string.hours_abbrev);
        derogDialogFragment.setText(Atlantic.APP_RESOURCES.getString(R.string.device_derog_mode_sheet_title));
        derogDialogFragment.show(transaction, derogDialogFragment.getTag());
    }

    /**
     * Api call to set derog on/off state for a specific duration
     *
     * @param state    derog on/off state
     * @param duration derog duration in hours
     */
    private void setDerog(EPOSDevicesStates.OnOffState state, int duration) {
        AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TARGET_TEMPERATURE_CHANGE);

        // This sends the dragged value, not mTargetTemperature.
        applyAction(mDevice.setDerogation(state, mDeviceTemperature, duration));
    }


    /**
     * Api call to set the comfort heating target temperature
     *
     * @param temperature consign temperature
     */
    private void setComfortHeatingTemperature(float temperature) {
        AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TARGET_TEMPERATURE_CHANGE);
        mSeekBar.showLoader();
        // A single action group carries the set command plus a refresh-temperature command delayed
        // by 1000, so the displayed temperature is re-read after the change.
        applyAction(
                new ActionGroupWrapper("Set comfort heating temperature", mDevice.getDeviceUrl(), DeviceCommandUtils.getCommandForSetComfortHeatingTargetTemperature(temperature))
                        .delayedAction(new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(), DeviceCommandUtils.getCommandForRefreshTemperature(), 1000)));
    }

    private OnClickListener onStopDerogClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The stop button is hidden at once and the loader stays until a snackbar or mode-set
            // callback hides it.
            applyAction(mDevice.setDerogation(EPOSDevicesStates.OnOffState.OFF));
            mSeekBar.showLoader();
            mStopDerogBtn.setVisibility(GONE);
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Temperature is the minimum plus 0.5 per step, e.g. 7 + 27 * 0.5 = 20.5. This also
            // fires on the programmatic setProgress calls, so mDeviceTemperature tracks redraws
            // too.
            mDeviceTemperature = mMinTemperature + (seekBar.getProgress() * 0.5f);
            String value = TemperatureHelper.convertToString(mDeviceTemperature);
            mTemperatureTxt.setText(value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // This reads the device's current mode rather than the cached mCurrentMode. In any
            // mode other than MANUAL or PROG, releasing sends nothing and the label keeps the
            // dragged value.
            if (mDevice.getCurrentDeviceMode() == DeviceMode.MANUAL)
                setComfortHeatingTemperature(mDeviceTemperature);
            else if (mDevice.getCurrentDeviceMode() == DeviceMode.PROG)
                showDerogBottomSheetDialog();
        }
    };

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SET_MODE :
                    // The mode is sent without comparing it to the current mode.
                    applyAction(mDevice.setDeviceMode(mSelectedMode, mDevice.getDeviceUrl()));
                    break;

            }
        }
    };

    @Override
    public void onSnackBarResultEvent(boolean isSuccess) {
        // The loader is hidden whatever the result.
        mSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarCancelEvent() {

    }
    @Override
    public void onDeviceModeSelected(DeviceMode mSelectedMode) {
        super.onDeviceModeSelected(mSelectedMode);
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        // The loader is shown only after the superclass has handled the confirmation.
        mSeekBar.showLoader();
    }

    @Override
    public void onDeviceModeSetFinish() {
        // Finishing a mode change ends the loader started for it.
        mSeekBar.hideLoader();
    }
}
