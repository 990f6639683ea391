/*
 * Drives the steering screen for one heat pump zone through a single seek bar. init reads the
 * operating mode, the heating or cooling profile and the temperature bounds from the device, and
 * attaches the listener to the seek bar that onFinishInflate found, so init relies on inflation
 * having finished first. updateDisplay sets the bar up as a 0–100 eco/comfort switch in PROG mode,
 * or as a half-degree temperature scale otherwise. Dragging updates the consign text as the bar
 * moves; releasing it sends a derogation or a manual temperature through applyAction and shows a
 * loader, which the snackbar and mode-set callbacks hide again.
 */
package com.drarefen.atlantic.views.devices.steering.heatpump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.epos.device.EPOSDevicesStates;

public class ZCZoneSteeringView extends DeviceSteeringView<AtlanticPassAPCZone>
{
    /**
     * What the handler message means: apply the selected device mode on a later turn of the main
     * loop.
     */
    private static final int SET_MODE = 100;
    private TextView mHeatingLevelTxt;
    private TextView mPassApcZoneSteeringConsign;
    private TextView mPassApcZoneSteeringAmbianceTemperature;
    private EPOSDevicesStates.PassAPCProfileState mPassAPCprofile;
    private float mMaxTargetTemperature;
    private float mTargetTemperature;
    private float mMinTemperature;
    private float mDeviceTemperature;
    private EPOSDevicesStates.PassAPCOperatingModeState mPassAPCOperatingMode;
    private NewSeekBar mNewSeekBar;

    /**
     * Handles messages on the main looper, so applyAction always runs on the UI thread and reads
     * mSelectedMode when the message is handled, not when it was posted.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == SET_MODE)
            {
                applyAction(mDevice.setDeviceMode(mSelectedMode, mDevice.getDeviceUrl()));
            }
        }
    };

    public ZCZoneSteeringView(Context context)
    {
        super(context);
    }

    public ZCZoneSteeringView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ZCZoneSteeringView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init()
    {
        mCurrentMode = mDevice.getSteeringCurrentMode();
        mPassAPCOperatingMode = mDevice.getHomePassAPCOperatingMode();
        // Only HEATING reads the heating profile; cooling, drying and any other operating mode
        // read the cooling profile.
        if(mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            mPassAPCprofile = mDevice.getPassAPCHeatingProfile();
        } else {
            mPassAPCprofile = mDevice.getPassAPCCoolingProfile();
        }
        mMaxTargetTemperature = mDevice.getDeviceMaxTargetTemperature();
        mTargetTemperature = mDevice.getTemperature();
        mMinTemperature = mDevice.getDeviceMinTargetTemperature();
        mNewSeekBar.setOnSeekBarChangeListener(mTemperatureSeekBarListener);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mHeatingLevelTxt = (TextView) findViewById(R.id.pass_apc_heating_level);
        mPassApcZoneSteeringConsign = (TextView) findViewById(R.id.pass_apc_zone_steering_consign);
        mPassApcZoneSteeringAmbianceTemperature = (TextView) findViewById(R.id.pass_apc_zone_steering_ambiance_temperature);
        mNewSeekBar = (NewSeekBar) findViewById(R.id.zone_seekbar);
    }

    @Override
    protected void updateDisplay()
    {
        super.updateDisplay();
        if (mNewSeekBar.isBusy())
            return;
        // In PROG the bar is a 0–100 switch. Eco sits at 25 and comfort at 75 when heating, and
        // the sides are swapped otherwise. Any other profile leaves the progress where it was.
        if(mDevice.getCurrentDeviceMode() == DeviceMode.PROG)
        {
            mNewSeekBar.init(100, mCurrentMode != DeviceMode.OFF);
            if(mPassAPCprofile == EPOSDevicesStates.PassAPCProfileState.ECO)
                mNewSeekBar.setProgress(mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? 25 : 75);
            else if(mPassAPCprofile == EPOSDevicesStates.PassAPCProfileState.COMFORT)
                mNewSeekBar.setProgress(mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? 75 : 25);
        }
        else
            initSeekbar();
        // This runs after the bar is set up, so in OFF it overrides the position with the midpoint
        // and the consign shows a placeholder.
        if(mDevice.getCurrentDeviceMode() == DeviceMode.OFF)
        {
            mPassApcZoneSteeringConsign.setText("- -");
            mNewSeekBar.setProgress(mNewSeekBar.getMax() / 2);
        }
        else
            mPassApcZoneSteeringConsign.setText(TemperatureHelper.convertToString(Float.valueOf(mTargetTemperature)));

        mPassApcZoneSteeringAmbianceTemperature.setText(mDevice.getSteeringAmbianceTemperature());
        // The level label shows only in PROG with an ECO or COMFORT profile. Other modes leave its
        // visibility unchanged.
        if(mCurrentMode == DeviceMode.OFF)
            mHeatingLevelTxt.setVisibility(View.INVISIBLE);
        else if (mCurrentMode == DeviceMode.MANUAL)
            mHeatingLevelTxt.setVisibility(View.INVISIBLE);
        else if (mCurrentMode == DeviceMode.PROG)
            mHeatingLevelTxt.setVisibility(mPassAPCprofile == EPOSDevicesStates.PassAPCProfileState.ECO || mPassAPCprofile == EPOSDevicesStates.PassAPCProfileState.COMFORT ? View.VISIBLE : View.INVISIBLE);
    }

    private void initSeekbar()
    {
        // The float bounds are cast to int, so fractional limits are truncated. With min 7 and
        // target 20.5, progress is (20.5 - 7) / 0.5 = 27.
        mNewSeekBar.init((int) mMaxTargetTemperature, (int) mMinTemperature, 0.5f, mCurrentMode != DeviceMode.OFF);
        mNewSeekBar.setProgress((int) ((mTargetTemperature - mMinTemperature) / 0.5f));
    }

    private boolean willBeInDerogation(int progress)
    {
        // inDerogation is true for the comfort half. That is progress at or above half when
        // heating, and at or below half otherwise, so the exact midpoint counts for both. ECO
        // returns it, COMFORT returns its negation, and any other profile returns false. For
        // example, heating with ECO at progress 75 of 100 gives true.
        boolean inDerogation = !(mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? progress < mNewSeekBar.getMax() / 2 : progress > mNewSeekBar.getMax() / 2);
        return mPassAPCprofile == EPOSDevicesStates.PassAPCProfileState.ECO ? inDerogation : mPassAPCprofile == EPOSDevicesStates.PassAPCProfileState.COMFORT && !inDerogation;
    }

    private void setTemperature(boolean setReference, float temperature)
    {
        AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TARGET_TEMPERATURE_CHANGE);
        applyAction(mDevice.setManualTemperature(setReference, temperature));
    }

    SeekBar.OnSeekBarChangeListener mTemperatureSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            boolean derogationChange = false;
            // Reverses the half-degree scale: min 7 and progress 27 give 20.5. The upper clamp
            // uses the max target, but the lower clamp uses the device's getMinTemperature, not
            // mMinTemperature.
            mDeviceTemperature = mMinTemperature + (progress * 0.5f);
            if (mDeviceTemperature > mMaxTargetTemperature)
            {
                mDeviceTemperature = mMaxTargetTemperature;
            }
            else if (mDeviceTemperature < mDevice.getMinTemperature())
            {
                mDeviceTemperature = mDevice.getMinTemperature() ;
            }
            String progressTxt = TemperatureHelper.convertToString(mDeviceTemperature);
            // Prog mode
            if (mDevice.getCurrentDeviceMode() == DeviceMode.PROG)
            {
                // At or above half, the label reads comfort when heating and eco otherwise; below
                // half, the reverse.
                String modeTxt = getResources().getString((progress >= seekBar.getMax() / 2 ?
                        mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING : mPassAPCOperatingMode != EPOSDevicesStates.PassAPCOperatingModeState.HEATING)
                        ? R.string.prog_comfort : R.string.mode_eco).toUpperCase();
                derogationChange = willBeInDerogation(progress);
                // The DEROG prefix appears when exactly one of "derogation already on" and "this
                // position derogates" holds, as an exclusive or.
                mHeatingLevelTxt.setText((mDevice.isDerogOn() && !derogationChange
                        || (!mDevice.isDerogOn()) && derogationChange) ?
                        getContext().getString(R.string.atlantic_heater_mode_derog).toUpperCase() + " " + modeTxt : modeTxt);
                // In PROG the consign shows the programmed comfort or eco reference for that side
                // of the bar, not the temperature under the thumb.
                float refTemp = 0;
                if(progress >= seekBar.getMax() / 2)
                    refTemp = mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? mDevice.getProgComfortTemperature() : mDevice.getProgEcoTemperature();
                else
                    refTemp = mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? mDevice.getProgEcoTemperature() : mDevice.getProgComfortTemperature();
                mPassApcZoneSteeringConsign.setText(TemperatureHelper.convertToString(Float.valueOf(refTemp)));
            }
            // Manual mode
            else if (mDevice.getCurrentDeviceMode() == DeviceMode.MANUAL)
            {
                mPassApcZoneSteeringConsign.setText(progressTxt);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Only outside PROG does the dragged temperature become the new target; in PROG the
            // target stays as it was.
            if (mDevice.getCurrentDeviceMode() != DeviceMode.PROG)
                mTargetTemperature = mDeviceTemperature;
            boolean shouldShowLoader = false;
            int progress = seekBar.getProgress();
            if (mDevice.getCurrentDeviceMode() == DeviceMode.PROG)
            {
                // The request goes out whenever the position derogates. It asks to enable
                // derogation only if none is active, so with derogation already on, the same
                // gesture sends false.
                boolean derogationChange = !mDevice.isDerogOn() && willBeInDerogation(progress);
                if (willBeInDerogation(progress))
                {
                    shouldShowLoader = true;
                    applyAction(mDevice.setZoneControlDerogation(derogationChange));
                }
            }
            else if (mDevice.getCurrentDeviceMode() == DeviceMode.MANUAL)
            {
                // Heating sends setReference false, while cooling and drying send true. Any other
                // operating mode sends nothing and shows no loader.
                if(mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING)
                {
                    shouldShowLoader = true;
                    setTemperature(false, mTargetTemperature);
                }
                else if(mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.COOLING || mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.DRYING)
                {
                    shouldShowLoader = true;
                    setTemperature(true, mTargetTemperature);
                }
            }
            // The loader shows only when a request was actually sent, so a PROG release that
            // doesn't derogate leaves the bar idle.
            if(shouldShowLoader)
            {
                mNewSeekBar.showLoader();
            }
        }
    };

    @Override
    public void onDeviceModeSelected(DeviceMode deviceMode)
    {
        super.onDeviceModeSelected(deviceMode);
        // Dropping any pending message first means rapid selections collapse into one SET_MODE,
        // and the mode is applied once.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onSnackBarResultEvent(boolean success)
    {
        // The loader is hidden whether the action succeeded or not.
        mNewSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarCancelEvent()
    {
    }

    @Override
    public void onSnackBarOkEvent()
    {
        super.onSnackBarOkEvent();
        // The loader returns after the base class handles the OK, until a result or mode-set
        // callback hides it.
        mNewSeekBar.showLoader();
    }

    @Override
    public void onDeviceModeSetFinish()
    {
        mNewSeekBar.hideLoader();
    }
}
