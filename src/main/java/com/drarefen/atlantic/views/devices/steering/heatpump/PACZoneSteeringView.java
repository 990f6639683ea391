/*
 * Shows a heat-pump zone with a temperature seek bar, the ambient temperature and a derogation
 * panel, and sends setpoint, derogation and mode changes. init takes a snapshot of the mode,
 * operating mode, limits, setpoint and derogation state from the device, and updateDisplay maps
 * that snapshot onto the seek bar in 0.5 steps. Releasing the seek bar picks the command by device
 * mode: the comfort heating setpoint in ON, a duration sheet that starts a derogation in PROG, and
 * a heating or cold manual setpoint in MANUAL. The seek bar loader is shown after a command is
 * sent and hidden by onDeviceModeSetFinish or onSnackBarResultEvent.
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
import androidx.fragment.app.FragmentManager;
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

public class PACZoneSteeringView extends DeviceSteeringView<AtlanticPassAPCZone> {

    private EPOSDevicesStates.PassAPCOperatingModeState mPassAPCOperatingMode;

    private static final int SET_MODE = 100;

    /**
     * Temperature computed from the seek bar position during a drag; setDerog sends it, and it
     * becomes mTargetTemperature on release.
     */
    private float mDeviceTemperature;
    private float mTargetTemperature;
    /**
     * Setpoint read in init, used to restore the seek bar and label when the derogation sheet is
     * cancelled.
     */
    private float mSavedTemperature;
    private float mMaxTargetTemperature;
    private float mMinTemperature;

    private TextView mPassApcZoneSteeringConsign;
    private TextView mPassApcZoneSteeringAmbianceTemperature;
    private NewSeekBar mNewSeekBar;

    private LinearLayout mDerogLayout;

    private Button mStopConsignButton;

    /**
     * Derogation state read in init; while it is true, the seek bar is disabled and the stop
     * button is shown.
     */
    private boolean isInDerog;

    private TextView mRemainingTimeTxt;

    public PACZoneSteeringView(Context context) {
        super(context);
    }

    public PACZoneSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PACZoneSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        mCurrentMode = mDevice.getSteeringCurrentMode();
        mPassAPCOperatingMode = mDevice.getHomePassAPCOperatingMode();
        mMaxTargetTemperature = mDevice.getDeviceMaxTargetTemperature();
        mTargetTemperature = mDevice.getTemperature();
        mSavedTemperature = mTargetTemperature;
        mMinTemperature = mDevice.getDeviceMinTargetTemperature();
        isInDerog = mDevice.isDerogOn();

        // mNewSeekBar is assigned in onFinishInflate, so init must run after inflation for this
        // listener to attach.
        mNewSeekBar.setOnSeekBarChangeListener(mTemperatureSeekBarListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPassApcZoneSteeringConsign = findViewById(R.id.pass_apc_zone_steering_consign);
        mPassApcZoneSteeringAmbianceTemperature = findViewById(R.id.pass_apc_zone_steering_ambiance_temperature);

        mDerogLayout = findViewById(R.id.pass_apc_zone_steering_derog_layout);

        mRemainingTimeTxt = findViewById(R.id.pass_apc_zone_steering_remaining_time);

        mStopConsignButton = findViewById(R.id.pass_apc_zone_steering_stop_consign_button);
        mStopConsignButton.setOnClickListener(mStopConsignListener);

        mNewSeekBar = findViewById(R.id.zone_seekbar);
    }

    private View.OnClickListener mStopConsignListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only switches the derogation off; the loader is shown and the button hidden at once,
            // before any refreshed state arrives.
            applyAction(mDevice.setDerogation(EPOSDevicesStates.OnOffState.OFF));

            mNewSeekBar.showLoader();
            mStopConsignButton.setVisibility(INVISIBLE);
        }
    };

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        // While the seek bar reports busy, the whole refresh is skipped, and the text, visibility
        // and progress stay as they are.
        if (mNewSeekBar.isBusy()) return;

        // The range is passed as whole numbers because the casts truncate, with a 0.5 step; the
        // bar accepts input only outside OFF mode and outside a derogation.
        mNewSeekBar.init((int) mMaxTargetTemperature, (int)mMinTemperature, .5F, mCurrentMode != DeviceMode.OFF && !isInDerog);
        // Progress counts half steps above the minimum: a minimum of 7 and a setpoint of 21 give
        // (21 - 7) / 0.5 = 28, and a setpoint between steps is truncated down.
        mNewSeekBar.setProgress((int) ((mTargetTemperature - mMinTemperature)/ .5f));

        // This check uses getCurrentDeviceMode, while the bar's enabled state above uses
        // mCurrentMode from getSteeringCurrentMode.
        if (mDevice.getCurrentDeviceMode() == DeviceMode.OFF) {
            mPassApcZoneSteeringConsign.setText("- -");
            // In OFF the label shows a placeholder, and the bar is parked at its midpoint rather
            // than at the setpoint.
            mNewSeekBar.setProgress(mNewSeekBar.getMax()/2);
        }else {
            mPassApcZoneSteeringConsign.setText(TemperatureHelper.convertToString(Float.valueOf(mTargetTemperature)));
        }

        mPassApcZoneSteeringAmbianceTemperature.setText(mDevice.getSteeringAmbianceTemperature());

        mDerogLayout.setVisibility(isInDerog?VISIBLE:GONE);
        mStopConsignButton.setVisibility(isInDerog?VISIBLE:INVISIBLE);

        String timeRemaining = "";
        // Any failure while formatting the remaining derogation time leaves the label empty
        // instead of breaking the refresh.
        try {
            timeRemaining = StringUtils.formatString(R.string.end_in, Collections.singletonList(new Pair<>("time", DeviceHelper.INSTANCE.getFormattedTimeValue(mDevice.getDerogationRemainingTime()))));
        } catch (Exception e) {
            timeRemaining = "";
        }
        mRemainingTimeTxt.setText(timeRemaining);
    }

    SeekBar.OnSeekBarChangeListener mTemperatureSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Inverse of the progress formula in updateDisplay: progress 28 with a minimum of 7
            // gives 7 + 28 * 0.5 = 21.0.
            mDeviceTemperature = mMinTemperature +  progress * .5F;

            // The upper clamp uses the cached maximum, while the lower clamp uses the device's
            // getMinTemperature rather than mMinTemperature.
            if (mDeviceTemperature > mMaxTargetTemperature) {
                mDeviceTemperature = mMaxTargetTemperature;
            }else if (mDeviceTemperature < mDevice.getMinTemperature()) {
                mDeviceTemperature = mDevice.getMinTemperature();
            }

            String temperatureRounded = TemperatureHelper.convertToString(mDeviceTemperature);

            // Only PROG, MANUAL and ON echo the dragged value in the label; in other modes the
            // label keeps its previous text.
            if (mDevice.getCurrentDeviceMode() == DeviceMode.PROG) {

                mPassApcZoneSteeringConsign.setText(temperatureRounded);

            }else if (mDevice.getCurrentDeviceMode() == DeviceMode.MANUAL || mDevice.getCurrentDeviceMode() == DeviceMode.ON) {

                mPassApcZoneSteeringConsign.setText(temperatureRounded);

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // The dragged value becomes the new target before the mode-specific command is chosen,
            // so a cancelled derogation sheet has to restore it from mSavedTemperature.
            mTargetTemperature = mDeviceTemperature;

            boolean mSendCommand = false;

            if (mDevice.getCurrentDeviceMode() == DeviceMode.ON) {
                setComfortHeatingTemperature(mDeviceTemperature);
                mSendCommand = true;
            }else if (mDevice.getCurrentDeviceMode() == DeviceMode.PROG) {
                // In PROG no command is sent here; the sheet's confirm callback sends the
                // derogation and shows the loader itself.
                showDerogBottomSheetDialog();
            }else if (mDevice.getCurrentDeviceMode() == DeviceMode.MANUAL) {
                // COOLING and DRYING both use the cold setpoint. Any other operating mode sends no
                // temperature and shows no loader.
                if (mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
                    setTemperature(false, mTargetTemperature);
                    mSendCommand = true;
                }else if (mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.COOLING || mPassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.DRYING) {
                    setTemperature(true, mTargetTemperature);
                    mSendCommand = true;
                }
            }

            // The loader appears only when a command was actually sent, so MANUAL with another
            // operating mode leaves the bar as it is.
            if (mSendCommand) {
                mNewSeekBar.showLoader();
            }

        }
    };

    private void showDerogBottomSheetDialog() {
        BottomDeviceModeDurationControlView bottomDeviceModeDurationControlView = new BottomDeviceModeDurationControlView();
        // getContext must return a FragmentActivity for this cast to succeed.
        FragmentManager fragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        bottomDeviceModeDurationControlView.setListener(new BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener() {
            @Override
            public void onDeviceBottomSheetConfirmListener(BottomDeviceModeDurationControlView sheet, BottomDeviceModeDurationControlView.DeviceTemporaryState deviceTemporaryState, int stateValue) {
                // stateValue is the duration picked in the sheet; setDerog takes the temperature
                // from mDeviceTemperature.
                setDerog(EPOSDevicesStates.OnOffState.ON, stateValue);
                sheet.dismiss();

                mNewSeekBar.showLoader();
            }

            @Override
            public void onDeviceBottomSheetCancelListener(BottomDeviceModeDurationControlView sheet, BottomDeviceModeDurationControlView.DeviceTemporaryState deviceTemporaryState) {
                sheet.dismiss();
                // Puts the setpoint read in init back into the field, label and bar, undoing the
                // drag that opened the sheet.
                mTargetTemperature = mSavedTemperature;
                mPassApcZoneSteeringConsign.setText(TemperatureHelper.convertToString(Float.valueOf(mTargetTemperature)));
                mNewSeekBar.setProgress((int) ((mTargetTemperature - mMinTemperature) / .5f));
            }
        });

        // The sheet is not cancelable, so it closes only through the confirm or cancel callbacks
        // above; the duration picker goes up to 24 in steps of 1 and is labelled with the hours
        // abbreviation.
        bottomDeviceModeDurationControlView.setCancelable(false);
        bottomDeviceModeDurationControlView.setMax(24);
        bottomDeviceModeDurationControlView.setStep(1);
        bottomDeviceModeDurationControlView.setTextIndicator(R.string.hours_abbrev);
        bottomDeviceModeDurationControlView.setText(Atlantic.APP_RESOURCES.getString(R.string.device_derog_mode_sheet_title));
        bottomDeviceModeDurationControlView.show(fragmentTransaction, bottomDeviceModeDurationControlView.getTag());
    }

    private void setDerog(EPOSDevicesStates.OnOffState onOffState, int time) {

        AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TARGET_TEMPERATURE_CHANGE);

        // Sends the last dragged temperature rather than mTargetTemperature, although the two
        // match after onStopTrackingTouch.
        applyAction(mDevice.setDerogation(onOffState, mDeviceTemperature, time));
    }

    private void setTemperature(boolean isCold, float temp) {

        AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TARGET_TEMPERATURE_CHANGE);

        applyAction(mDevice.setManualTemperature(isCold, temp));
    }

    private void setComfortHeatingTemperature(float temperature) {
        AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TARGET_TEMPERATURE_CHANGE);

        // Bundles the comfort heating setpoint command with a delayed temperature refresh on the
        // same device URL, so both go through one applyAction call.
        final ActionGroupWrapper actionGroupWrapper = new ActionGroupWrapper("Set comfort heating temperature",
                mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForSetComfortHeatingTargetTemperature(temperature)
        ).delayedAction(new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(), DeviceCommandUtils.getCommandForRefreshTemperature(), 1000));

        applyAction(actionGroupWrapper);
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SET_MODE) {
                // The mode is sent with the zone's device URL and without comparing it to
                // mCurrentMode.
                applyAction(mDevice.setDeviceMode(mSelectedMode, mDevice.getDeviceUrl()));
            }
        }
    };

    @Override
    public void onDeviceModeSetFinish() {
        mNewSeekBar.hideLoader();
    }

    @Override
    public void onDeviceModeSelected(DeviceMode selectedDeviceMode) {
        super.onDeviceModeSelected(selectedDeviceMode);
        // Only the latest selection stays queued, and it is sent without delay.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        // The loader shown here is hidden by onSnackBarResultEvent or onDeviceModeSetFinish.
        mNewSeekBar.showLoader();
    }

    @Override
    public void onSnackBarCancelEvent() {

    }

    @Override
    public void onSnackBarResultEvent(boolean confirm) {
        // Hides the loader whatever the confirm value is.
        mNewSeekBar.hideLoader();
    }
}
