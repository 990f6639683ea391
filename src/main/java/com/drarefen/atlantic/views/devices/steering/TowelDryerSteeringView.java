/*
 * Steers an electric towel dryer from one Android view. init copies the device's mode, durations,
 * temperatures and heating level into fields, and onFinishInflate binds the widgets and registers
 * with CommandManager. updateDisplay redraws everything from those fields. The seek bar sets the
 * target temperature in half-degree steps, and the dry and boost switches open a duration bottom
 * sheet. Confirming the sheet stores mDuration and posts a delayed message to mHandler, which
 * sends the temporary-state command and then the duration command. The seek-bar loader stays up
 * while a command is pending and is hidden by the CommandManager callbacks.
 */
package com.drarefen.atlantic.views.devices.steering;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.DeviceTemperatureHelper;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.CommandManager;
import com.drarefen.atlantic.middleware.manager.SurveyEvent;
import com.drarefen.atlantic.middleware.manager.SurveyManager;
import com.drarefen.atlantic.middleware.model.output.Survey;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.BottomDeviceModeDurationControlView;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.atlantic.views.devices.ModesView;
import com.drarefen.atlantic.views.dialogs.ClientFeedBackDialog;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;

import java.util.Collections;
import java.util.Locale;

/**
 * The generic argument fixes mDevice to the towel dryer type. The two interfaces receive
 * bottom-sheet confirm and cancel events and device-mode results.
 */
public class TowelDryerSteeringView extends DeviceSteeringView<AtlanticAtlanticElectricalTowelDryer>
        implements BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener, CommandManager.DeviceModeListener {

    /**
     * These are message what-codes for mHandler; handleMessage acts on SET_DRY, SET_BOOST and
     * SET_MODE.
     */
    private final static int SET_DRY = 200;
    private final static int SET_BOOST = 300;
    private final static int SET_MODE = 400;
    private static final int STOP_DRYING = 600;
    private final static int STOP_BOOST = 500;

    /**
     * Targets from 7 up to but excluding 12 count as the frost band in initHeatingLevel and
     * checkTemperature.
     */
    private static double FROST_TEMPERATURE = 7d;
    /**
     * With no initializer this is 0.0, so the summer band runs from 0 up to but excluding 7.
     */
    private static double SUMMER_TEMPERATURE;
    private Switch mDryModeSwitch;
    private Switch mBoostModeSwitch;
    private TextView mHeatingLevelTxt;

    private LinearLayout mBoostLayout;
    private LinearLayout mDryLayout;
    private TextView mTowelDryerConsign;
    private TextView mTowelDryerAmbianceTemperature;

    private TextView mTowelDryerRemainingBoostTime;
    private TextView mTowelDryerRemainingDryTime;
    private NewSeekBar mNewSeekBar;

    /**
     * Durations as reported by the device; displayStates turns them into the remaining-time
     * labels.
     */
    private int mBoostDuration;
    private int mDryingDuration;
    /**
     * Preset positions for the duration sheet, in minutes. init falls back to 5 for boost and 30
     * for drying when the device reports zero or less.
     */
    private int mBoostUserParameter;
    private int mDryingUserParameter;

    private float mMaxTargetTemperature;
    /**
     * Last target the view displayed or sent, in degrees. It is updated on drag release, before
     * the device confirms it.
     */
    private float mTargetTemperature;
    private float mEcoTemperature;
    private float mDerogatedTemperature;
    private EPOSDevicesStates.AtlanticElectricalHeaterModeState mHeatingLevel;

    /**
     * Duration picked in the bottom sheet. It is held here so that mHandler can read it when the
     * delayed message fires.
     */
    private int mDuration;
    /**
     * Live temperature while dragging, in degrees, after checkTemperature has clamped it.
     */
    private float mDeviceTemperature;
    /**
     * Set when a temperature command is sent and cleared after a successful result, so that the
     * survey follows only temperature changes.
     */
    private boolean isTemperatureChange;

    /**
     * True when the program mode runs a derogated target above the eco one. It makes the
     * derogation label win in initHeatingLevel.
     */
    private boolean isInDerog = false;

    public TowelDryerSteeringView(Context context) {
        super(context);
    }

    public TowelDryerSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TowelDryerSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        mCurrentMode = mDevice.getSteeringCurrentMode();
        mDryingDuration = mDevice.getDryingDuration();
        mBoostDuration = mDevice.getBoostDuration();
        // The device getter is called twice, and its own value is used only when it is positive.
        mBoostUserParameter = mDevice.getBoostDurationUserParameter() > 0 ? mDevice.getBoostDurationUserParameter() : 5;
        mDryingUserParameter = mDevice.getDryingDurationUserParameter() > 0 ? mDevice.getDryingDurationUserParameter() : 30;
        mMaxTargetTemperature = mDevice.getDeviceMaxTargetTemperature();
        mTargetTemperature = mDevice.getTemperature();
        mDerogatedTemperature = mDevice.getDerogatedTargetTemperature();
        mEcoTemperature = mDevice.getEcoTemp();
        mHeatingLevel = mDevice.getCurrentTargetHeatingLevel();
        // Example: mode PROG with derogated 21 and eco 16 gives true. With derogated 16 and eco 16
        // it gives false.
        isInDerog = mCurrentMode == DeviceMode.PROG && mDerogatedTemperature > mEcoTemperature;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTowelDryerConsign = findViewById(R.id.towel_dryer_consign);
        mTowelDryerAmbianceTemperature = findViewById(R.id.towel_dryer_ambiance_temperature);
        mTowelDryerRemainingBoostTime = findViewById(R.id.towel_dryer_remaining_boost_time);
        mTowelDryerRemainingDryTime = findViewById(R.id.towel_dryer_remaining_dry_time);
        mDryModeSwitch = findViewById(R.id.towel_dryer_dry_switch);
        mBoostModeSwitch = findViewById(R.id.towel_dryer_boost_switch);
        mBoostLayout = findViewById(R.id.towel_dryer_boost_layout);
        mDryLayout = findViewById(R.id.towel_dryer_dry_layout);
        mNewSeekBar = findViewById(R.id.towel_dryer_seekbar);
        mHeatingLevelTxt = findViewById(R.id.towel_dryer_heating_level);

        // Listeners are attached after every findViewById, because each listener touches other
        // widgets.
        mNewSeekBar.setOnSeekBarChangeListener(mTemperatureSeekBarListener);
        mDryModeSwitch.setOnCheckedChangeListener(mDryModeSwitchListener);
        mBoostModeSwitch.setOnCheckedChangeListener(mBoostModeSwitchListener);
        mTowelDryerRemainingBoostTime.setOnClickListener(mRemainingBoostTimeListener);
        mTowelDryerRemainingDryTime.setOnClickListener(mRemainingDryTimeListener);

        // This registration lets CommandManager call onDeviceModeSetFinish and the snack-bar
        // callbacks below.
        CommandManager.getInstance().registerDeviceModeListener(this);
        CommandManager.getInstance().registerSnackBarListener(this);
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();
        // The redraw is skipped while the seek bar reports busy, so incoming device state does not
        // move the thumb or labels during that time.
        if (mNewSeekBar.isBusy())
            return;
        // When the device is OFF, the boost and dry rows are made invisible but keep their layout
        // space.
        mBoostLayout.setVisibility(mCurrentMode == DeviceMode.OFF ? View.INVISIBLE : View.VISIBLE);
        mDryLayout.setVisibility(mCurrentMode == DeviceMode.OFF ? View.INVISIBLE : View.VISIBLE);
        // The cast applies before the doubling. A max of 28.5 gives (int) 28.5 * 2 = 56
        // half-degree steps, so the bar cannot exceed the max. The second argument is false only
        // in OFF mode.
        mNewSeekBar.init((int) mMaxTargetTemperature * 2, mCurrentMode != DeviceMode.OFF);
        // Progress is twice the target. For example, 21.5 gives 43. A target of exactly 7 is
        // placed at 7 * 2 + 4 = 18, which is the 9-degree position, instead of 14.
        mNewSeekBar.setProgress(mTargetTemperature == FROST_TEMPERATURE ? ((int) (FROST_TEMPERATURE * 2)) + 4 : Math.round(mTargetTemperature * 2));
        displayStates();
        initHeatingLevel(mTargetTemperature);
        mTowelDryerConsign.setText(mCurrentMode == DeviceMode.OFF ? "- -" : TemperatureHelper.convertToString(mTargetTemperature));
        mTowelDryerAmbianceTemperature.setText(mCurrentMode != DeviceMode.OFF ? mDevice.getSteeringAmbianceTemperature() : "- -");

    }

    /**
     * The label starts from the comfort or eco level. The frost or summer band then overrides it,
     * and derogation overrides all of them. It is shown in PROG mode, and in MANUAL mode only for
     * targets from 0 up to but excluding 12. An empty label is always hidden.
     */
    private void initHeatingLevel(float temperature) {
        mHeatingLevelTxt.setVisibility(mCurrentMode == DeviceMode.PROG ? View.VISIBLE : View.INVISIBLE);
        String heatingLevelText = "";
        if (mHeatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT)
            heatingLevelText = Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_comfort);
        else if (mHeatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO)
            heatingLevelText = Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_eco);

        // Example: 10 degrees falls in the frost band, and 3 degrees falls in the summer band
        // because SUMMER_TEMPERATURE is 0.
        if (temperature < 12f && temperature >= FROST_TEMPERATURE)
            heatingLevelText = getResources().getString(R.string.frost_mode);
        else if (temperature < FROST_TEMPERATURE && temperature >= SUMMER_TEMPERATURE)
            heatingLevelText = getResources().getString(R.string.summer);

        if (isInDerog)
            heatingLevelText = getResources().getString(R.string.atlantic_heater_mode_derog);

        if (mCurrentMode == DeviceMode.MANUAL) {
            mHeatingLevelTxt.setVisibility(temperature < 12f && temperature >= 0f ? View.VISIBLE : View.INVISIBLE);
        }

        if (heatingLevelText.length() == 0)
            mHeatingLevelTxt.setVisibility(View.INVISIBLE);
        // Every branch above leaves a non-null string, so uppercasing cannot fail.
        mHeatingLevelTxt.setText(heatingLevelText.toUpperCase(Locale.getDefault()));
    }

    /**
     * Mirrors the device's temporary state onto the switches. States other than the three handled
     * here leave the switches and labels as they are.
     */
    private void displayStates() {
        EPOSDevicesStates.TowelDryerTemporaryState towelDryerTemporaryState = mDevice.getTowelDryerTemporaryState();
        switch (towelDryerTemporaryState) {
            case DRYING:
                // The listener is removed before setChecked so that a programmatic change does not
                // open the bottom sheet or send permanent heating. It is restored afterwards.
                mDryModeSwitch.setOnCheckedChangeListener(null);
                mDryModeSwitch.setChecked(true);
                mDryModeSwitch.setOnCheckedChangeListener(mDryModeSwitchListener);
                mTowelDryerRemainingDryTime.setVisibility(VISIBLE);
                mTowelDryerRemainingDryTime.setText(DeviceHelper.INSTANCE.getRemainingTime(getContext(), mDryingDuration, R.string.mode_remaining_time));
                break;
            case BOOST:
                mBoostModeSwitch.setOnCheckedChangeListener(null);
                mBoostModeSwitch.setChecked(true);
                mBoostModeSwitch.setOnCheckedChangeListener(mBoostModeSwitchListener);
                mTowelDryerRemainingBoostTime.setVisibility(VISIBLE);
                mTowelDryerRemainingBoostTime.setText(DeviceHelper.INSTANCE.getRemainingTime(getContext(), mBoostDuration, R.string.mode_remaining_time));
                break;
            case PERMANENT_HEATING:
                mBoostModeSwitch.setOnCheckedChangeListener(null);
                mDryModeSwitch.setOnCheckedChangeListener(null);
                mBoostModeSwitch.setChecked(false);
                mDryModeSwitch.setChecked(false);
                mBoostModeSwitch.setOnCheckedChangeListener(mBoostModeSwitchListener);
                mDryModeSwitch.setOnCheckedChangeListener(mDryModeSwitchListener);
                mTowelDryerRemainingDryTime.setVisibility(View.GONE);
                mTowelDryerRemainingBoostTime.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Checking the switch opens the drying duration sheet, and no command is sent until it is
     * confirmed. Unchecking hides the remaining time and sends permanent heating after one second.
     */
    private CompoundButton.OnCheckedChangeListener mDryModeSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            //On Activation
            if (check) {
                showBottomSheet(R.string.device_dry_mode_sheet_title, BottomDeviceModeDurationControlView.DeviceTemporaryState.DRY_MODE);
            } else {
                mTowelDryerRemainingDryTime.setVisibility(View.GONE);
                setPermanentHeating();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mBoostModeSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            //On Activation
            if (check) {
                showBottomSheet(R.string.towel_dryer_boost_mode_sheet_title, BottomDeviceModeDurationControlView.DeviceTemporaryState.BOOST_MODE);
            } else {
                mTowelDryerRemainingBoostTime.setVisibility(View.GONE);
                setPermanentHeating();
            }
        }
    };

    /**
     * Runs on the main looper, so UI state and the commands it sends stay on the UI thread. Each
     * case builds its command from mDevice and mDuration at the moment the message fires, not when
     * it was posted.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_BOOST: {
                    ActionGroupWrapper setTemporaryState = new ActionGroupWrapper("Start boost mode", mDevice.getDeviceUrl(), DeviceCommandUtils.getCommandForSetTowelDryerTemporaryState(EPOSDevicesStates.TowelDryerTemporaryState.BOOST));
                    // The duration command is a DelayedAction with 4000, applied after the
                    // temporary-state command is sent.
                    ActionGroupWrapper.DelayedAction setBoostDurationAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(), DeviceCommandUtils.getCommandForSetTowelDryerBoostDuration(mDuration), 4000);
                    applyAction(setTemporaryState);
                    applyAction(setBoostDurationAction);
                    break;
                }
                case SET_DRY: {
                    ActionGroupWrapper setTemporaryState = new ActionGroupWrapper("Start dry mode", mDevice.getDeviceUrl(), DeviceCommandUtils.getCommandForSetTowelDryerTemporaryState(EPOSDevicesStates.TowelDryerTemporaryState.DRYING));
                    ActionGroupWrapper.DelayedAction setDryingDurationAction = new ActionGroupWrapper.DelayedAction(mDevice.getDeviceUrl(), DeviceCommandUtils.getCommandForSetDryingDuration(mDuration), 4000);
                    applyAction(setTemporaryState);
                    applyAction(setDryingDurationAction);
                    break;
                }
                case SET_MODE: {
                    // mSelectedMode is the mode chosen in onDeviceModeSelected before this message
                    // was sent.
                    applyAction(mDevice.setDeviceMode(mSelectedMode, mDevice.getDeviceUrl()));
                    break;
                }
            }
        }
    };

    @Override
    public void onDeviceBottomSheetConfirmListener(BottomDeviceModeDurationControlView deviceModeCustomizeTimeView, BottomDeviceModeDurationControlView.DeviceTemporaryState mode, int duration) {
        mDuration = duration;
        if (mode == BottomDeviceModeDurationControlView.DeviceTemporaryState.DRY_MODE) {
            mHandler.removeMessages(SET_DRY);
            mHandler.sendEmptyMessageDelayed(SET_DRY, SET_VALUE_DELAY);
            mBoostModeSwitch.setOnCheckedChangeListener(null);
            mBoostModeSwitch.setChecked(false);
            mTowelDryerRemainingBoostTime.setVisibility(View.GONE);
            mBoostModeSwitch.setOnCheckedChangeListener(mBoostModeSwitchListener);
        } else if (mode == BottomDeviceModeDurationControlView.DeviceTemporaryState.BOOST_MODE) {
            mHandler.removeMessages(SET_BOOST);
            mHandler.sendEmptyMessageDelayed(SET_BOOST, SET_VALUE_DELAY);
            mDryModeSwitch.setOnCheckedChangeListener(null);
            mDryModeSwitch.setChecked(false);
            mTowelDryerRemainingDryTime.setVisibility(View.GONE);
            mDryModeSwitch.setOnCheckedChangeListener(mDryModeSwitchListener);
        }

        deviceModeCustomizeTimeView.dismiss();
        // The loader stays visible until the result arrives through onDeviceModeSetFinish or
        // onSnackBarResultEvent.
        mNewSeekBar.showLoader();
    }

    @Override
    public void onDeviceBottomSheetCancelListener(BottomDeviceModeDurationControlView deviceModeCustomizeTimeView, BottomDeviceModeDurationControlView.DeviceTemporaryState mode) {
        deviceModeCustomizeTimeView.dismiss();
        if (mode == BottomDeviceModeDurationControlView.DeviceTemporaryState.DRY_MODE) {
            mDryModeSwitch.setOnCheckedChangeListener(null);
            mDryModeSwitch.setChecked(false);
            mDryModeSwitch.setOnCheckedChangeListener(mDryModeSwitchListener);
        } else if (mode == BottomDeviceModeDurationControlView.DeviceTemporaryState.BOOST_MODE) {
            mBoostModeSwitch.setOnCheckedChangeListener(null);
            mBoostModeSwitch.setChecked(false);
            mBoostModeSwitch.setOnCheckedChangeListener(mBoostModeSwitchListener);
        }
    }

    /**
     * Tapping the remaining-time label reopens the sheet, so the duration can be changed while the
     * state is active.
     */
    private OnClickListener mRemainingBoostTimeListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showBottomSheet(R.string.towel_dryer_boost_mode_sheet_title, BottomDeviceModeDurationControlView.DeviceTemporaryState.BOOST_MODE);
        }
    };

    private OnClickListener mRemainingDryTimeListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showBottomSheet(R.string.device_dry_mode_sheet_title, BottomDeviceModeDurationControlView.DeviceTemporaryState.DRY_MODE);
        }
    };

    /**
     * The context must be a FragmentActivity, or the cast throws. Because the sheet is not
     * cancelable, it closes only through the confirm or cancel callbacks.
     */
    private void showBottomSheet(int titleId, BottomDeviceModeDurationControlView.DeviceTemporaryState mode) {
        BottomDeviceModeDurationControlView bottomDeviceModeDurationControlView = new BottomDeviceModeDurationControlView();
        FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();

        bottomDeviceModeDurationControlView.setListener(this);
        bottomDeviceModeDurationControlView.setCancelable(false);

        if (mode == BottomDeviceModeDurationControlView.DeviceTemporaryState.BOOST_MODE) {
            bottomDeviceModeDurationControlView.setMax(mDevice.getBoostDurationMax());
            bottomDeviceModeDurationControlView.setStep(5);
            // Progress counts steps, not minutes. The default boost preset of 5 with a step of 5
            // gives 1, and a drying preset of 90 with a step of 30 gives 3.
            bottomDeviceModeDurationControlView.setProgress(mBoostUserParameter / 5);
        } else if (mode == BottomDeviceModeDurationControlView.DeviceTemporaryState.DRY_MODE) {
            bottomDeviceModeDurationControlView.setMax(mDevice.getDryingDurationMax());
            bottomDeviceModeDurationControlView.setStep(30);
            bottomDeviceModeDurationControlView.setProgress(mDryingUserParameter / 30);
        }

        // The minutes placeholder is replaced with %s so that the sheet can format its own value
        // into the indicator text.
        bottomDeviceModeDurationControlView.setTextIndicator(StringUtils.formatString(R.string.remaining_minutes, Collections.singletonList(new Pair<String, String>("minutes", "%s"))));
        bottomDeviceModeDurationControlView.setText(getContext().getString(titleId));
        bottomDeviceModeDurationControlView.setMode(mode);
        bottomDeviceModeDurationControlView.show(ft, bottomDeviceModeDurationControlView.getTag());
    }

    /**
     * The Handler is bound to the calling thread's looper. Here that is the UI thread, because the
     * method is called from switch listeners. The command is sent one second later, together with
     * the loader.
     */
    private void setPermanentHeating() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyAction(mDevice.setTemporaryState(EPOSDevicesStates.TowelDryerTemporaryState.PERMANENT_HEATING));
                mNewSeekBar.showLoader();
            }
        }, 1000);
    }

    private SeekBar.OnSeekBarChangeListener mTemperatureSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Example: progress 20 gives 10 degrees, which checkTemperature snaps to 7, so the label
        // reads frost. The consign text is left unchanged in OFF mode.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mDeviceTemperature = progress * 0.5f;
            checkTemperature();
            initHeatingLevel(mDeviceTemperature);

            if (mCurrentMode != DeviceMode.OFF) {
                mTowelDryerConsign.setText(TemperatureHelper.convertToString(mDeviceTemperature));
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // The sent value is recomputed from the raw progress rather than from mDeviceTemperature.
        // Example: progress 22 gives 11, which becomes 7, and progress 12 gives 6, which becomes
        // 0. Values of 12 and above are sent as they are, and the bar's max keeps them at or below
        // mMaxTargetTemperature.
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            checkTemperature();
            float currentTemperature = progress * 0.5f;
            if (currentTemperature >= 0 && currentTemperature <= 7) {
                currentTemperature = 0;
            } else if (currentTemperature > 7 && currentTemperature < 12) {
                currentTemperature = 7;
            }

            mTargetTemperature = currentTemperature;
            mNewSeekBar.showLoader();
            // This flag lets onSnackBarResultEvent offer the temperature-change survey once the
            // command succeeds.
            isTemperatureChange = true;
            AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TARGET_TEMPERATURE_CHANGE);
            applyAction(DeviceTemperatureHelper.changeTemperature(mDevice, currentTemperature));
        }
    };

    /**
     * Clamps mDeviceTemperature in this order: above the max it becomes the max, above 7 and below
     * 12 it becomes 7, from 0 to 7 it becomes 0, and negative values become 0.
     */
    private void checkTemperature() {
        if (mDeviceTemperature > mMaxTargetTemperature) {
            mDeviceTemperature = mMaxTargetTemperature;
        } else if (mDeviceTemperature < 12 && mDeviceTemperature > FROST_TEMPERATURE) {
            mDeviceTemperature = 7;
        } else if (mDeviceTemperature <= FROST_TEMPERATURE && mDeviceTemperature >= SUMMER_TEMPERATURE) {
            mDeviceTemperature = 0;
        } else if (mDeviceTemperature < 0) {
            mDeviceTemperature = 0;
        }
    }

    @Override
    public void onDeviceModeSelected(DeviceMode deviceMode) {
        super.onDeviceModeSelected(deviceMode);
        // Mode changes are sent at once, and any mode message still queued is dropped first.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onDeviceModeSetFinish() {
        mNewSeekBar.hideLoader();
    }

    /**
     * The loader is hidden for any result. The survey is looked up only after a successful
     * temperature command, and the flag stays set after a failure.
     */
    @Override
    public void onSnackBarResultEvent(boolean isSuccessful) {
        mNewSeekBar.hideLoader();
        if (isSuccessful && isTemperatureChange) {
            Survey survey = SurveyManager.getInstance().getSurvey(SurveyEvent.TemperatureChange);
            if (survey != null && SurveyManager.getInstance().shouldShowSurvey(survey)) {
                ClientFeedBackDialog clientFeedBackDialog = new ClientFeedBackDialog(getContext(), survey);
                clientFeedBackDialog.show();
            }
            isTemperatureChange = false;
        }
    }

    @Override
    public void onSnackBarOkEvent() {
        // The loader is shown again once the base class has handled the OK action.
        super.onSnackBarOkEvent();
        mNewSeekBar.showLoader();
    }

    @Override
    public void onSnackBarCancelEvent() {
    }

    @Override
    public void onProgClick(ModesView.ProgRedirection progRedirection) {
        if(mDevice.requiresProgAction()!= null) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.external_mode_description)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            TowelDryerSteeringView.super.onProgClick(ModesView.ProgRedirection.HOME);
                        }
                    })
                    .show();
        } else {
            super.onProgClick(progRedirection);
        }
    }

}
