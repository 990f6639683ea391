/*
 * Drives the steering panel of a heat-recovery ventilation device: it shows the device's operating
 * state, temperatures, filter warning and air quality, and lets the user start or stop house
 * overventilation, kitchen overventilation and cooling. init reads a snapshot of the device state,
 * and updateDisplay paints the views from it. The three switches exclude each other: checking one
 * unchecks the other two, and a delayed message on the main-thread handler then stops the
 * previously active mode and starts the newly checked one. Starting a mode sends delayed device
 * commands through applyAction and starts a VentilManager countdown whose callbacks update the
 * remaining-time labels. Interior CO2 history comes from QAIManager and the current exterior air
 * quality from QAEManager, and each listener unregisters after its first answer.
 */
package com.drarefen.atlantic.views.devices.steering;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.airquality.QAEActivity;
import com.drarefen.atlantic.activities.airquality.QAIActivity;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.QAEManager;
import com.drarefen.atlantic.managers.QAIManager;
import com.drarefen.atlantic.managers.VentilManager;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.models.qae.QAELevel;
import com.drarefen.atlantic.models.qae.QAEResult;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.devices.ModesView;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.drarefen.epos.models.VentilationMode;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Registers with VentilManager in onFinishInflate and unregisters in onDetachedFromWindow.
 * Registers with QAIManager on every initAirQuality call and unregisters in either CO2 callback.
 */
public class VentilSteeringView extends DeviceSteeringView<AtlanticAtlanticHeatRecoveryVentilation>
        implements VentilManager.VentilManagerListener, QAIManager.CO2ConcentrationListener {

    /**
     * Handler message codes. Each sender removes pending messages with the same code first, so
     * only the latest request of a kind is waiting at any time.
     */
    private static final int SET_MODE = 100;
    private static final int SET_OVERVENTIL_OFF = 200;
    private static final int SET_VENTIL = 300;
    private static final int SET_VENTIL_COOLING_OFF = 600;

    private TextView mChangeFilterAction;
    private TextView mInteriorConsignTxt;
    private TextView mExteriorTemperatureTxt;
    private LinearLayout mChangeFilterLayout;
    private LinearLayout mCoolingLayout;
    private TextView mAirInteriorQualityTxt;
    private TextView mAirExteriorQualityTxt;

    /**
     * Handed to the VentilManager countdown runners so that their tick and finish callbacks come
     * back to this view.
     */
    private VentilManager.VentilManagerListener mListener = this;

    private ImageView mInsuflatedInfoImg;
    private ImageView mExteriorTemperatureInfoImg;
    private ImageView mVentilStateImageview;

    private TextView mRemainingOverventilHouseTimeTxt;
    private Switch mOverventilHouseSwitch;

    private TextView mRemainingOverventilKitchenTime;
    private Switch mOverventilKitchenSwitch;

    private TextView mRemainingCoolingTime;
    private Switch mCoolingSwitch;

    /**
     * Snapshot of which mode was active when initSwitches last ran; at most one of the three is
     * true. The SET_VENTIL handler reads them to decide what to stop before starting the newly
     * checked mode. Toggling a switch does not change them; only initSwitches does.
     */
    private boolean mHomeVentil;
    private boolean mKitchenVentil;
    private boolean mCoolingVentil;
    /**
     * Raw operating-state code read in init; updateDisplay maps it to one of four icons.
     */
    private int mOperatingStateState;
    /**
     * Read in init; updateDisplay compares it with 168 to show or hide the filter-order row.
     */
    private long mTimebeforeFilterChange;

    /**
     * Bound to the main looper, so every command and view change below runs on the UI thread. The
     * switch listeners post with SET_VALUE_DELAY, which merges fast successive toggles into one
     * command batch.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_MODE:
                    // The switch states are read when the message is handled, not when it was
                    // sent, so toggles made during the wait are included.
                    applyAction(mDevice.setDeviceMode(mSelectedMode, mOverventilHouseSwitch.isChecked(), mCoolingSwitch.isChecked(), mOverventilKitchenSwitch.isChecked()));
                    break;
                case SET_OVERVENTIL_OFF:
                    stopOverventil();
                    break;
                case SET_VENTIL: {
                    // Example: house overventilation was active (mHomeVentil true) and the user
                    // checks cooling. The cooling listener has already unchecked the house switch.
                    // This branch calls stopOverventil, and the chain below then calls
                    // startCoolingVentil. If a quick check is followed by an uncheck, this message
                    // still runs, finds no switch checked and performs only the stop step.
                    if (mHomeVentil || mKitchenVentil) {
                        stopOverventil();
                    } else if (mCoolingVentil) {
                        stopCoolingVentil();
                    }
                    // resetOtherSwitches leaves at most one switch checked, so at most one start
                    // runs. When none is checked, nothing starts.
                    if (mOverventilHouseSwitch.isChecked()) {
                        startHouseVentil();
                    } else if (mOverventilKitchenSwitch.isChecked()) {
                        startKitchenVentil();
                    } else if (mCoolingSwitch.isChecked()) {
                        startCoolingVentil();
                    }
                }
                break;
                case SET_VENTIL_COOLING_OFF:
                    stopCoolingVentil();
                    break;
            }
        }
    };

    public VentilSteeringView(Context context) {
        super(context);
    }

    public VentilSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VentilSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Every id below must exist in the inflated layout; the later methods dereference these
        // views without null checks.
        super.onFinishInflate();

        mInteriorConsignTxt = findViewById(R.id.ventil_steering_view_consign);
        mInsuflatedInfoImg = findViewById(R.id.ventil_steering_view_insuflated_info);
        mExteriorTemperatureTxt = findViewById(R.id.ventil_steering_view_fetched_temperature);
        mExteriorTemperatureInfoImg = findViewById(R.id.ventil_steering_view_qae_info);
        mVentilStateImageview = findViewById(R.id.ventil_state_imageview);
        mChangeFilterLayout = findViewById(R.id.ventil_steering_view_change_filter_layout);
        mChangeFilterAction = findViewById(R.id.ventil_steering_view_change_filter_action);

        mRemainingOverventilHouseTimeTxt = findViewById(R.id.ventil_remaining_overventil_house_time);
        mOverventilHouseSwitch = findViewById(R.id.ventil_overventil_house_switch);
        mRemainingOverventilKitchenTime = findViewById(R.id.ventil_remaining_overventil_kitchen_time);
        mOverventilKitchenSwitch = findViewById(R.id.ventil_overventil_kitchen_switch);

        mCoolingLayout = findViewById(R.id.ventil_refresh_layout);
        mRemainingCoolingTime = findViewById(R.id.ventil_remaining_refresh_time);
        mCoolingSwitch = findViewById(R.id.ventil_refresh_switch);

        mModesView = findViewById(R.id.ventil_steering_modes_view);

        mAirInteriorQualityTxt = findViewById(R.id.ventil_air_quality_interior_textView);
        mAirExteriorQualityTxt = findViewById(R.id.ventil_air_quality_exterior_textView);

        // The filter-order label and the two info icons are the only click targets; the switches
        // get their listeners in updateDisplay.
        mChangeFilterAction.setOnClickListener(mChangeFilterActionListener);

        mInsuflatedInfoImg.setOnClickListener(onInteriorAirQualityClickListener);
        mExteriorTemperatureInfoImg.setOnClickListener(onExteriorAirQualityClickListener);

        // Paired with unregister in onDetachedFromWindow.
        VentilManager.getInstance().register(this);
    }

    @Override
    protected void init() {
        // mDevice must already be set. These values stay fixed until the next init, and
        // updateDisplay draws from them rather than asking the device again.
        mCurrentMode = mDevice.getSteeringCurrentMode();
        mOperatingStateState = mDevice.getOperatingStateState();
        mTimebeforeFilterChange = mDevice.getTimeBeforeFilterChangeState();

        //Init Quality Air
        initAirQuality();
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        // The order link is rebuilt and underlined over its whole length on every display pass.
        SpannableString spannableString = new SpannableString(getContext().getString(R.string.click_here_to_order));
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        mChangeFilterAction.setText(spannableString);

        // Groups the operating-state codes into four icons. A code not listed leaves the previous
        // image in place.
        switch (mOperatingStateState) {
            case 3:
            case 11:
            case 12:
            case 13:
            case 14:
                mVentilStateImageview.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ventil_low_icon));
                break;
            case 4:
            case 5:
            case 8:
            case 10:
            case 15:
            case 16:
                mVentilStateImageview.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ventil_medium_icon));
                break;
            case 6:
            case 7:
            case 9:
                mVentilStateImageview.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.high_ventil_icon));
                break;
            case 0:
            case 1:
            case 2:
                mVentilStateImageview.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ventil_full_icon));
            default:
                break;
        }

        // Listeners are detached so that setChecked calls in initSwitches, which mirror the device
        // state, do not queue device commands. They are reattached right after.
        mOverventilHouseSwitch.setOnCheckedChangeListener(null);
        mOverventilKitchenSwitch.setOnCheckedChangeListener(null);
        mCoolingSwitch.setOnCheckedChangeListener(null);

        initSwitches();

        mOverventilHouseSwitch.setOnCheckedChangeListener(mVentilOverventilHouseListener);
        mOverventilKitchenSwitch.setOnCheckedChangeListener(mVentilOverventilKitchenListener);
        mCoolingSwitch.setOnCheckedChangeListener(mVentilCoolingListener);

        mInteriorConsignTxt.setText(TemperatureHelper.convertToString(mDevice.getInsideTemperature()));
        mExteriorTemperatureTxt.setText(TemperatureHelper.convertToString(mDevice.getOutsideTemperature()));

        // Example: a value of 100 shows the row; 168 or more hides it with GONE, which frees its
        // space.
        mChangeFilterLayout.setVisibility(mTimebeforeFilterChange >= 168 ? View.GONE : View.VISIBLE);

        // When cooling is not allowed, the row is drawn at half opacity and the switch ignores
        // taps; code can still set it programmatically.
        mCoolingLayout.setAlpha(mDevice.isCoolingAllowed() ? 1 : 0.5f);
        mCoolingSwitch.setClickable(mDevice.isCoolingAllowed());
    }

    /**
     * Requests CO2 history from midnight two days ago until now, and separately fetches the
     * current exterior air quality.
     */
    public void initAirQuality() {
        QAIManager.getInstance().register(this);
        //get co2 concentration.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final Date now = calendar.getTime();

        //start of the day two days ago
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        Date twoDaysAgo = calendar.getTime();

        //Start Request
        QAIManager.getInstance().startGettingCO2Concentration(twoDaysAgo, now, mDevice, false);

        //get exterior air quality
        mAirExteriorQualityTxt.setVisibility(View.GONE);
        QAEManager.getInstance().startGetCurrentQAE(new QAEManager.QAEListener() {
            @Override
            public void onQAESuccess(QAEResult qaeResult) {
                // The raw air-quality value is turned into a level, and the level chooses the
                // label's background.
                QAELevel qaeLevel = QAELevel.fromValue(qaeResult.getAirQuality());
                mAirExteriorQualityTxt.setBackgroundResource(qaeLevel.getBackground());
                mAirExteriorQualityTxt.setVisibility(View.VISIBLE);

                // Inside the anonymous class, this is the listener itself, so it removes its own
                // registration after the first answer.
                QAEManager.getInstance().unregister(this);
            }

            @Override
            public void onQAEError() {
                // The error path unregisters the same way, so each listener handles only one
                // answer.
                QAEManager.getInstance().unregister(this);
            }
        });
    }

    /**
     * Maps the device's air-demand state to the switches: BOOST checks house, HIGH checks kitchen,
     * and any other state checks cooling only if the ventilation mode reports cooling. The flags
     * are reset first, so at most one ends up true.
     */
    private void initSwitches() {
        mHomeVentil = false;
        mKitchenVentil = false;
        mCoolingVentil = false;

        EPOSDevicesStates.AtlanticAirDemandModeState airDemandMode = mDevice.getCurrentAirDemandState();
        switch (airDemandMode) {
            case BOOST:
                mHomeVentil = true;
                break;
            case HIGH:
                mKitchenVentil = true;
                break;
            default:
                mCoolingVentil = mDevice.getVentilationMode().isCooling();
                break;
        }

        // INVISIBLE keeps the modes view's space in the layout while it is hidden during
        // overventilation.
        mModesView.setVisibility(mDevice.isInSurventil() ? View.INVISIBLE : View.VISIBLE);
        mOverventilHouseSwitch.setChecked(mHomeVentil);
        mOverventilKitchenSwitch.setChecked(mKitchenVentil);
        mCoolingSwitch.setChecked(mCoolingVentil);
    }

    /**
     * Returns the air demand to AUTO and turns cooling off. Both commands use delay 4000; the
     * refresh that follows uses 5000, so it comes after them.
     */
    private void stopOverventil() {
        VentilationMode modeToCommit = new VentilationMode();
        modeToCommit.setCooling(false);

        ActionGroupWrapper.DelayedAction airDemandAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.AUTO), 4000);

        ActionGroupWrapper.DelayedAction ventilModeAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForVentilationMode(modeToCommit), 4000);

        applyAction(airDemandAction);
        applyAction(ventilModeAction);

        refreshVentilationState();
    }

    /**
     * Changes only the ventilation mode; the air-demand state is left as it is.
     */
    private void stopCoolingVentil() {
        VentilationMode modeToCommit = new VentilationMode();
        modeToCommit.setCooling(false);

        ActionGroupWrapper.DelayedAction ventilModeAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForVentilationMode(modeToCommit), 4000);

        applyAction(ventilModeAction);

        refreshVentilationState();
    }

    /**
     * Puts the air demand in BOOST and asks for a state refresh. It then cancels any running
     * schedule, so only this one remains, starts the house-duration schedule and runs the
     * countdown that reports back through mListener.
     */
    private void startHouseVentil() {
        ActionGroupWrapper.DelayedAction airDemandAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.BOOST), 4000);

        applyAction(airDemandAction);

        refreshVentilationState();

        VentilManager.getInstance().cancelSchedules();
        VentilManager.getInstance().startScheduleOverventilation(mDevice.getDeviceUrl(), VentilManager.HOME_OVERVENTIL_DURATION);

        VentilManager.getInstance().runHomeOverventilTempo(mDevice, mListener);
    }

    /**
     * Same sequence as the house start, using HIGH and the kitchen duration and countdown.
     */
    private void startKitchenVentil() {
        ActionGroupWrapper.DelayedAction airDemandAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.HIGH), 4000);

        applyAction(airDemandAction);

        refreshVentilationState();

        VentilManager.getInstance().cancelSchedules();
        VentilManager.getInstance().startScheduleOverventilation(mDevice.getDeviceUrl(), VentilManager.KITCHEN_OVERVENTIL_DURATION);

        VentilManager.getInstance().runKitchenOverventilTempo(mDevice, mListener);
    }

    /**
     * Sets the air demand to AUTO and turns cooling on, which also leaves any BOOST or HIGH state.
     * The rest follows the same schedule-and-countdown pattern, with the cooling duration.
     */
    private void startCoolingVentil() {
        VentilationMode modeToCommit = new VentilationMode();
        modeToCommit.setCooling(true);

        ActionGroupWrapper.DelayedAction airDemandAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForHeatAirDemandMode(EPOSDevicesStates.AtlanticAirDemandModeState.AUTO), 4000);

        ActionGroupWrapper.DelayedAction ventilModeAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForVentilationMode(modeToCommit), 4000);

        applyAction(airDemandAction);
        applyAction(ventilModeAction);

        refreshVentilationState();

        VentilManager.getInstance().cancelSchedules();
        VentilManager.getInstance().startScheduleCooling(mDevice.getDeviceUrl(), VentilManager.COOLING_DURATION);

        VentilManager.getInstance().runCoolingTempo(mDevice, mListener);
    }

    /**
     * Uses 5000, later than the 4000 used by the command actions queued just before it.
     */
    private void refreshVentilationState() {
        ActionGroupWrapper.DelayedAction action = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(),
                DeviceCommandUtils.getCommandForRefreshVentilationState(), 5000);

        applyAction(action);
    }

    /**
     * Unchecks the two switches other than the named one. Their listeners are detached meanwhile,
     * so the unchecks queue no off-commands; the SET_VENTIL handler stops the previous mode
     * instead. It also hides their timer labels and cancels their countdowns. Example: "cooling"
     * resets the house and kitchen switches. A name not listed changes nothing.
     */
    private void resetOtherSwitches(String switchName) {
        switch (switchName) {

            case "cooling":
                mOverventilKitchenSwitch.setOnCheckedChangeListener(null);
                mOverventilHouseSwitch.setOnCheckedChangeListener(null);
                mOverventilKitchenSwitch.setChecked(false);
                mOverventilHouseSwitch.setChecked(false);
                mOverventilKitchenSwitch.setOnCheckedChangeListener(mVentilOverventilKitchenListener);
                mOverventilHouseSwitch.setOnCheckedChangeListener(mVentilOverventilHouseListener);

                mRemainingOverventilHouseTimeTxt.setVisibility(View.INVISIBLE);
                mRemainingOverventilKitchenTime.setVisibility(View.INVISIBLE);

                VentilManager.getInstance().cancelHomeOverventilationTempo();
                VentilManager.getInstance().cancelKitchenOverventilationTempo();
                break;
            case "overventil_kitchen":
                mCoolingSwitch.setOnCheckedChangeListener(null);
                mOverventilHouseSwitch.setOnCheckedChangeListener(null);
                mCoolingSwitch.setChecked(false);
                mOverventilHouseSwitch.setChecked(false);
                mCoolingSwitch.setOnCheckedChangeListener(mVentilCoolingListener);
                mOverventilHouseSwitch.setOnCheckedChangeListener(mVentilOverventilHouseListener);

                mRemainingCoolingTime.setVisibility(View.INVISIBLE);
                mRemainingOverventilHouseTimeTxt.setVisibility(View.INVISIBLE);

                VentilManager.getInstance().cancelCoolingTempo();
                VentilManager.getInstance().cancelHomeOverventilationTempo();
                break;
            case "overventil_house":
                mCoolingSwitch.setOnCheckedChangeListener(null);
                mOverventilKitchenSwitch.setOnCheckedChangeListener(null);
                mCoolingSwitch.setChecked(false);
                mOverventilKitchenSwitch.setChecked(false);
                mCoolingSwitch.setOnCheckedChangeListener(mVentilCoolingListener);
                mOverventilKitchenSwitch.setOnCheckedChangeListener(mVentilOverventilKitchenListener);

                mRemainingCoolingTime.setVisibility(View.INVISIBLE);
                mRemainingOverventilKitchenTime.setVisibility(View.INVISIBLE);

                VentilManager.getInstance().cancelCoolingTempo();
                VentilManager.getInstance().cancelKitchenOverventilationTempo();
                break;

        }
    }

    /**
     * Acts only when a main activity is attached, and passes the device URL to the
     * interior-quality screen under the "deviceUrl" extra.
     */
    private View.OnClickListener onInteriorAirQualityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMainActivity != null) {
                AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.INTERNAL_AIR_QUALITY_ACCESS_VMC);

                Intent intent = new Intent(getContext(), QAIActivity.class);
                intent.putExtra("deviceUrl", mDevice.getDeviceUrl());
                mMainActivity.startActivity(intent);
            }
        }
    };

    /**
     * Same guard; the exterior-quality screen is opened without extras.
     */
    private View.OnClickListener onExteriorAirQualityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMainActivity != null) {
                AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.EXTERNAL_AIR_QUALITY_ACCESS_VMC);
                Intent intent = new Intent(getContext(), QAEActivity.class);
                mMainActivity.startActivity(intent);
            }
        }
    };

    /**
     * Checking replaces any pending SET_VENTIL and resets the other switches. Unchecking cancels
     * the house countdown immediately, hides its label and queues SET_OVERVENTIL_OFF after the
     * same delay.
     */
    private CompoundButton.OnCheckedChangeListener mVentilOverventilHouseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                mHandler.removeMessages(SET_VENTIL);
                mHandler.sendEmptyMessageDelayed(SET_VENTIL, SET_VALUE_DELAY);

                resetOtherSwitches("overventil_house");
            } else {
                VentilManager.getInstance().cancelHomeOverventilationTempo();
                mHandler.removeMessages(SET_OVERVENTIL_OFF);
                mHandler.sendEmptyMessageDelayed(SET_OVERVENTIL_OFF, SET_VALUE_DELAY);
                mRemainingOverventilHouseTimeTxt.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Same pattern as the house switch, with the kitchen countdown and label.
     */
    private CompoundButton.OnCheckedChangeListener mVentilOverventilKitchenListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                mHandler.removeMessages(SET_VENTIL);
                mHandler.sendEmptyMessageDelayed(SET_VENTIL, SET_VALUE_DELAY);

                resetOtherSwitches("overventil_kitchen");
            } else {
                VentilManager.getInstance().cancelKitchenOverventilationTempo();
                mHandler.removeMessages(SET_OVERVENTIL_OFF);
                mHandler.sendEmptyMessageDelayed(SET_OVERVENTIL_OFF, SET_VALUE_DELAY);
                mRemainingOverventilKitchenTime.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Unchecking queues SET_VENTIL_COOLING_OFF, which turns only cooling off and leaves the
     * air-demand state untouched.
     */
    private CompoundButton.OnCheckedChangeListener mVentilCoolingListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                mHandler.removeMessages(SET_VENTIL);
                mHandler.sendEmptyMessageDelayed(SET_VENTIL, SET_VALUE_DELAY);

                resetOtherSwitches("cooling");
            } else {
                VentilManager.getInstance().cancelCoolingTempo();
                mHandler.removeMessages(SET_VENTIL_COOLING_OFF);
                mHandler.sendEmptyMessageDelayed(SET_VENTIL_COOLING_OFF, SET_VALUE_DELAY);
                mRemainingCoolingTime.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Logs the filter-order event, then opens the shop page in an external viewer through the main
     * activity.
     */
    private View.OnClickListener mChangeFilterActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.VMC_FILTER_ORDER);
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/optimocosy-hr-g4-f7.html"));
            mMainActivity.forceStartActivity(urlIntent);
        }
    };

    /**
     * Device mode listeners
     */

    @Override
    public void onSnackBarCancelEvent() {

    }

    @Override
    public void onSnackBarResultEvent(boolean b) {

    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
    }

    /**
     * Unlike the switch toggles, SET_MODE is sent with no delay, replacing any pending one. The
     * handler then sends mSelectedMode together with the current states of the three switches.
     */
    @Override
    public void onDeviceModeSelected(DeviceMode mode) {
        super.onDeviceModeSelected(mode);

        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onDeviceModeSetFinish() {

    }


    /**
     * Ventil manager listeners
     */

    @Override
    public void onHomeTempoHasChanged(String remainingTime) {
        // Each tick shows the label again, since a stop or reset may have hidden it.
        mRemainingOverventilHouseTimeTxt.setVisibility(View.VISIBLE);
        mRemainingOverventilHouseTimeTxt.setText(getRemainingTime(remainingTime));
    }

    @Override
    public void onHomeOverventilHasFinished() {
        // The listener is attached here, so this uncheck runs the normal off path: countdown
        // cancelled, SET_OVERVENTIL_OFF queued and label hidden.
        mOverventilHouseSwitch.setChecked(false);
    }

    @Override
    public void hideHomeOverventilTimer() {
        mRemainingOverventilHouseTimeTxt.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onKitchenTempoHasChanged(String remainingTime) {
        mRemainingOverventilKitchenTime.setVisibility(View.VISIBLE);
        mRemainingOverventilKitchenTime.setText(getRemainingTime(remainingTime));
    }

    @Override
    public void onKitchenOverventilHasFinished() {
        // Same as the house finish: triggers the kitchen off path through its listener.
        mOverventilKitchenSwitch.setChecked(false);
    }

    @Override
    public void hideKitchenOverventilTimer() {
        mRemainingOverventilKitchenTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the exact string "1" uses the singular text with key "minute". Any other value, such as
     * "0" or "5", uses the plural text with key "minutes".
     */
    private String getRemainingTime(String minutesToBind) {
        return minutesToBind.equals("1") ?
                StringUtils.formatString(R.string.remaining_time, Collections.singletonList(new Pair<>("minute", minutesToBind)))
                : StringUtils.formatString(R.string.remaining_time_plural, Collections.singletonList(new Pair<>("minutes", minutesToBind)));
    }

    @Override
    public void onCoolingTempoHasChanged(String remainingTime) {
        mRemainingCoolingTime.setVisibility(View.VISIBLE);
        mRemainingCoolingTime.setText(getRemainingTime(remainingTime));
    }

    @Override
    public void onCoolingHasFinished() {
        // Triggers the cooling listener's off path, which queues SET_VENTIL_COOLING_OFF.
        mCoolingSwitch.setChecked(false);
    }

    @Override
    public void hideCoolingTimer() {
        mRemainingCoolingTime.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the VentilManager registration is removed here; the QAIManager registration is
        // removed in its own callbacks.
        super.onDetachedFromWindow();
        VentilManager.getInstance().unregister(this);
    }

    @Override
    public void onReceiveCO2ConcentrationsSuccess(List<DeviceStateHistoryValue> deviceStateHistoryValues, float min, float max) {
        // Unregisters on the first answer. The history values and min/max are not used; the
        // background comes from the device itself. Success and error paint the label the same way.
        QAIManager.getInstance().unregister(this);

        if (mAirInteriorQualityTxt != null) {
            mAirInteriorQualityTxt.setBackgroundResource(mDevice.getQualityAirBackground());
        }
    }

    @Override
    public void onReceiveCO2ConcentrationsError() {
        QAIManager.getInstance().unregister(this);

        if (mAirInteriorQualityTxt != null) {
            mAirInteriorQualityTxt.setBackgroundResource(mDevice.getQualityAirBackground());
        }
    }
}
