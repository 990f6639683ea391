/*
 * Drives the steering panel for an adjustable-setpoint electric heater: it shows the target and
 * ambient temperatures, a heating-level label, a half-degree slider, window and presence
 * checkboxes, and an expected-presence time. init copies the device state into fields, and
 * updateDisplay then lays out the widgets from those cached values, with one layout path for Wi-Fi
 * units and another for the rest. User input comes in through the slider, checkbox and dialog
 * listeners. Checkbox and mode changes go through a main-looper Handler, so that repeated changes
 * collapse into one device action. Snackbar and mode callbacks hide or show the slider loader
 * around each applied action.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.atlantic.helpers.DeviceTemperatureHelper;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.middleware.manager.SurveyEvent;
import com.drarefen.atlantic.middleware.manager.SurveyManager;
import com.drarefen.atlantic.middleware.model.output.Survey;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.atlantic.views.devices.ModesView;
import com.drarefen.atlantic.views.dialogs.ClientFeedBackDialog;
import com.drarefen.atlantic.views.dialogs.SetExpectedPresenceDialog;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class I2GSteeringView extends DeviceSteeringView<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> {

    /**
     * Derogation flag: set in init only for non-Wi-Fi units in PROG whose derogated target is
     * above eco, and recomputed on each non-Wi-Fi PROG call of getStringForHeatingLevel.
     */
    private boolean                                  isInDerog                     = false;
    private LinearLayout                             mTemperatureLayout;
    private TextView                                 mTemperatureTxt;
    private TextView                                 mAmbianceTemperatureTxt;
    private LinearLayout                             mAutoLayout;
    private NewSeekBar                               mNewSeekBar;
    private LinearLayout                             mPresenceLayout;
    /**
     * Last target sent to or read from the device; it sets the slider position in updateDisplay
     * and is replaced when a drag ends.
     */
    private float                                    mTargetTemperature;
    private float                                    mMaxTargetTemperature;
    private EPOSDevicesStates.AtlanticElectricalHeaterModeState mHeatingLevel;
    private float                                    mEcoTemperature;
    private float                                    mDerogatedTemperature;
    private TextView                                 mExpectedPresenceTxt;
    private TextView                                 mHeatingLevelTxt;
    private Button                                   mExpectedPresenceBtn;
    private LinearLayout                             mOptionsLayout;
    private TextView                                 mPresenceDescTxt;
    private                                          CheckBox mPresenceChk;
    private CheckBox                                 mWindowDetectionChk;
    private boolean mWindowDetection;
    private boolean mOccupancyDetection;
    private TextView mEcoInfoTxt;
    private ImageView mAmbianceInfoImg;
    /**
     * Temperature the slider currently shows, worked out in onProgressChanged; onStopTrackingTouch
     * reads it as the value to send.
     */
    private float mDeviceTemperature;
    /**
     * A new dialog is made on each click of the expected-presence button, so only the latest one
     * is kept here.
     */
    private SetExpectedPresenceDialog               mTimePicker;
    /**
     * True only in AUTO mode with any heating level other than COMFORT; it switches the classic
     * layout to the auto panel.
     */
    private boolean isInAutoAndNotComfort;
    private String mAmbianceTemperature;

    private boolean isInFrostProtection;

    public I2GSteeringView(Context context) {
        super(context);
    }

    public I2GSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public I2GSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // The device state is cached in fields here. updateDisplay and the listeners read these
        // cached values, so they show the device as it was at the last init call.
        mCurrentMode = mDevice.getSteeringCurrentMode();
        mTargetTemperature = mDevice.getTemperature();
        mMaxTargetTemperature = mDevice.getDeviceMaxTargetTemperature();
        mEcoTemperature = mDevice.getEcoTemp();
        mDerogatedTemperature = mDevice.getCurrentDerogatedTargetTemperature();
        mAmbianceTemperature = mDevice.getSteeringAmbianceTemperature();
        mHeatingLevel = mDevice.getCurrentTargetHeatingLevel();
        mWindowDetection = mDevice.getOpenWindowDetectionActivationState();
        mOccupancyDetection = mDevice.getOccupancyActivation();
        // Derogation means PROG mode with a derogated target above eco; Wi-Fi units never count as
        // derogated here.
        isInDerog = mCurrentMode == DeviceMode.PROG && mDerogatedTemperature > mEcoTemperature && !mDevice.isWifi();
        isInAutoAndNotComfort = mCurrentMode == DeviceMode.AUTO && mHeatingLevel != EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT;
        // A null heating level leaves both this flag and isInAutoAndNotComfort false, apart from
        // the AUTO mode check.
        isInFrostProtection = mHeatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTemperatureLayout = (LinearLayout) findViewById(R.id.i2g_temperature_layout);
        mAutoLayout = (LinearLayout) findViewById(R.id.i2g_auto_layout);
        mTemperatureTxt = (TextView) findViewById(R.id.i2g_temperature);
        mAmbianceTemperatureTxt = (TextView) findViewById(R.id.i2g_ambiance_temperature);
        mHeatingLevelTxt = (TextView) findViewById(R.id.i2g_heating_level);
        mNewSeekBar = (NewSeekBar) findViewById(R.id.i2g_seekbar);
        mExpectedPresenceTxt = (TextView) findViewById(R.id.i2g_expected_presence_textView);
        mWindowDetectionChk = (CheckBox) findViewById(R.id.i2g_window_detection);
        mPresenceChk = (CheckBox) findViewById(R.id.i2g_presence);
        mPresenceDescTxt = (TextView) findViewById(R.id.i2g_presence_description);
        mExpectedPresenceBtn = (Button) findViewById(R.id.i2g_expected_presence_button);
        mOptionsLayout = (LinearLayout) findViewById(R.id.i2g_steering_options_layout);
        mPresenceLayout = (LinearLayout) findViewById(R.id.i2g_presence_layout);
        mAmbianceInfoImg = (ImageView) findViewById(R.id.i2g_ambiance_info_imageView);
        mEcoInfoTxt = (TextView) findViewById(R.id.i2g_eco_info_textView);

        // Listeners are attached only after the views are found, since they write to these
        // widgets.
        mNewSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mExpectedPresenceBtn.setOnClickListener(onExpectedPresenceClickListener);
        mAmbianceInfoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.i2g_measured_temperature_explanation).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        // While the seek bar reports busy, nothing is redrawn, so a pending change keeps its
        // slider position and labels.
        if (mNewSeekBar.isBusy()) {
            return;
        }

        mAmbianceTemperatureTxt.setText(mAmbianceTemperature);
        updateHeatingLevel();
        mNewSeekBar.hideLoader();
        // The slider counts half-degree steps. With min 7 and max 28, max progress is (int)(21) *
        // 2 = 42, and the slider is enabled unless the mode is OFF.
        mNewSeekBar.init(((int) (mMaxTargetTemperature - mDevice.getDeviceMinTargetTemperature())) * 2, mCurrentMode != DeviceMode.OFF);
        // Target to step index: a target of 19.5 with min 7 gives round(12.5 * 2) = 25.
        mNewSeekBar.setProgress(Math.round((mTargetTemperature - mDevice.getDeviceMinTargetTemperature()) * 2));

        // The layout path runs after the progress is set, so initWifiI2G and initClassicI2G can
        // override the position (centred or zero) and the visibility.
        if (mDevice.isWifi()) {
            initWifiI2G();
        } else {
            initClassicI2G();
        }

        if (mCurrentMode == DeviceMode.OFF) {
            mTemperatureTxt.setText("- -");
            // When OFF, the slider is parked in the middle and the temperature shows a placeholder
            // instead of a value.
            mNewSeekBar.setProgress(mNewSeekBar.getMax() / 2);
        } else {
            // A target at or below 7 replaces the label that updateHeatingLevel just set with the
            // upper-cased frost text.
            if (mTargetTemperature <= 7) {
                mHeatingLevelTxt.setText(getResources().getString(R.string.frost_mode).toUpperCase(Locale.getDefault()));
            }
            if (mTargetTemperature == 0.424242f) {
                mTemperatureTxt.setText(R.string.mode_off);
            } else {
                mTemperatureTxt.setText(TemperatureHelper.convertToString(mTargetTemperature));
            }
        }

        // The presence text and checkboxes are refreshed on every display pass, even when the mode
        // is OFF.
        updateExpectedPresenceText(mDevice.getNextExpectedPresence());
        updateCheckboxDisplay();
    }

    private void initWifiI2G() {
        // In PROG mode with an ECO level, the slider is disabled and centred, and the eco
        // information text explains why it cannot be moved.
        if (mCurrentMode == DeviceMode.PROG && (mHeatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO || isInAutoAndNotComfort)) {
            mNewSeekBar.setEnabled(false);
            mNewSeekBar.setProgress(mNewSeekBar.getMax() / 2);
            mEcoInfoTxt.setVisibility(isInAutoAndNotComfort ? GONE : VISIBLE);
            mAutoLayout.setVisibility(GONE);
        } else {
            mEcoInfoTxt.setVisibility(GONE);
        }
    }

    private void initClassicI2G() {
        // Both auto and eco panels are hidden first, so each branch below only has to show what it
        // needs.
        mAutoLayout.setVisibility(GONE);
        mEcoInfoTxt.setVisibility(GONE);
        if (isInFrostProtection) {
            mAutoLayout.setVisibility(GONE);
            mTemperatureLayout.setVisibility(VISIBLE);
            mNewSeekBar.setVisibility(VISIBLE);
            // Frost protection pins the slider to its lowest step while leaving it visible.
            mNewSeekBar.setProgress(0);
        } else if (isInAutoAndNotComfort) {
            mAutoLayout.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the temperature block's space while the auto panel
            // is shown.
            mTemperatureLayout.setVisibility(INVISIBLE);
            mNewSeekBar.setVisibility(GONE);
        } else {
            mNewSeekBar.setVisibility(VISIBLE);
            mTemperatureLayout.setVisibility(VISIBLE);
        }
    }

    // Set indicative level (Comfort / ECO / Frost protection)
    private void updateHeatingLevel() {
        String levelString = null;
        // Outside PROG no text is set, and levelString stays null for non-Wi-Fi units, which hides
        // the label below.
        if (mCurrentMode == DeviceMode.PROG) {
            levelString = getStringForHeatingLevel(mHeatingLevel, mDerogatedTemperature, false);
            mHeatingLevelTxt.setText(levelString != null ? levelString.toUpperCase(Locale.getDefault()) : "");
        }
        if (mDevice.isWifi()) {
            // For Wi-Fi units visibility depends on the Wi-Fi string, so in PROG a COMFORT or ECO
            // level shows the label and any other level hides it.
            levelString = getWifiStringForHeatingLevel();
            mHeatingLevelTxt.setVisibility(mCurrentMode == DeviceMode.PROG && levelString != null ? VISIBLE : INVISIBLE);
        } else {
            mHeatingLevelTxt.setVisibility(mCurrentMode == DeviceMode.PROG && levelString != null ? VISIBLE : INVISIBLE);
        }
    }

    private void updateExpectedPresenceText(String time) {
        String text = "";
        try {
            // The time is placed into the localized template through a named "time" placeholder.
            text = StringUtils.formatString(R.string.next_presence_expected, Collections.singletonList(new Pair<>("time", time)));
        }
        catch (Exception e) {}
        mExpectedPresenceTxt.setText(text);
    }

    private void updateCheckboxDisplay() {
        // Listeners are removed before setChecked, so refreshing from device state does not post
        // SET_WINDOW or SET_PRESENCE messages; they are attached again at the end.
        mWindowDetectionChk.setOnCheckedChangeListener(null);
        mPresenceChk.setOnCheckedChangeListener(null);
        mWindowDetectionChk.setEnabled(true);
        mPresenceChk.setEnabled(true);
        mWindowDetectionChk.setChecked(mWindowDetection);
        // This checks the device's own current mode, not the cached mCurrentMode. In AUTO,
        // presence detection is shown as always on.
        if (mDevice.getCurrentDeviceMode() == DeviceMode.AUTO) {
            mPresenceChk.setChecked(true);
        } else {
            mPresenceChk.setChecked(mOccupancyDetection);
        }

        // OFF disables both boxes; otherwise window stays enabled, and presence is locked only in
        // AUTO, where its description text appears.
        if (mCurrentMode == DeviceMode.OFF) {
            mWindowDetectionChk.setEnabled(false);
            mPresenceChk.setEnabled(false);
        }
        else {
            mPresenceDescTxt.setVisibility(mDevice.getCurrentDeviceMode() == DeviceMode.AUTO ? VISIBLE : GONE);
            mPresenceChk.setEnabled(mDevice.getCurrentDeviceMode() == DeviceMode.AUTO ? false : true);
        }

        // BASE-type units keep the presence row's space but hide it.
        mPresenceLayout.setVisibility(mDevice.getHigherI2GType() == AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.I2GType.BASE ? INVISIBLE : VISIBLE);
        mOptionsLayout.setVisibility(mCurrentMode == DeviceMode.BASIC ? INVISIBLE : VISIBLE);

        // For Wi-Fi units the window option is hidden, and the presence box's checked state is
        // worked out again here, overriding what was set above.
        if (mDevice.isWifi()) {
            mWindowDetectionChk.setVisibility(GONE);

            EPOSDevicesStates.OccupancySensorStatusState occupancySensorStatus = mDevice.getOccupancySensorStatus();
            mPresenceChk.setVisibility(occupancySensorStatus == EPOSDevicesStates.OccupancySensorStatusState.INACTIVE ? GONE : VISIBLE);

            boolean checked;
            // In PROG the box mirrors occupancy activation, in MANUAL it mirrors boost activation,
            // and in every other mode it is unchecked.
            if (mCurrentMode == DeviceMode.PROG) {
                checked = mDevice.getOccupancyActivation();
            } else if (mCurrentMode == DeviceMode.MANUAL) {
                EPOSDevicesStates.BoostActivationState boostActivation = mDevice.getBoostActivation();
                checked = boostActivation == EPOSDevicesStates.BoostActivationState.ACTIVE ? true : false;
            } else {
                checked = false;
            }
            mPresenceChk.setChecked(checked);
        }

        mWindowDetectionChk.setOnCheckedChangeListener(onWindowCheckChangeListener);
        mPresenceChk.setOnCheckedChangeListener(onPresenceCheckChangeListener);
    }

    private String getWifiStringForHeatingLevel() {
        String levelString = null;
        // A null level returns before the switch, because switching on a null enum would throw.
        if (mHeatingLevel == null) {
            return null;
        }
        // Each label depends on the mode: COMFORT and ECO show only in PROG, BOOST only in MANUAL,
        // and any other level gives null.
        switch(mHeatingLevel) {
            case COMFORT:
                levelString = mCurrentMode == DeviceMode.PROG ? getResources().getString(R.string.atlantic_heater_mode_comfort) : null;
                break;
            case ECO:
                levelString = mCurrentMode == DeviceMode.PROG ? getResources().getString(R.string.atlantic_heater_mode_eco) : null;
                break;
            case BOOST:
                levelString = mCurrentMode == DeviceMode.MANUAL ? getResources().getString(R.string.boost_mode) : null;
                break;
        }
        return levelString;
    }

    @Nullable
    private String getStringForHeatingLevel(EPOSDevicesStates.AtlanticElectricalHeaterModeState heatingLevel, float derogatedTemperature, boolean seekBarMoved) {

        // Wi-Fi units skip all derogation and occupancy logic and use the mode-gated Wi-Fi labels
        // only.
        if (mDevice.isWifi()) {
            return getWifiStringForHeatingLevel();
        }

        // A detected person with occupancy active forces the comfort label, whatever the level or
        // mode.
        if (mDevice.getOccupancyActivation() && mDevice.hasDetectedPerson()) {
            return getResources().getString(R.string.atlantic_heater_mode_comfort);
        }

        if (mCurrentMode == DeviceMode.PROG) {
            // This has a side effect: it rewrites the isInDerog field. During a user drag the
            // slider temperature is compared, otherwise the stored derogation is. Example: eco 16,
            // dragged to 19 → derog.
            isInDerog = seekBarMoved ? derogatedTemperature > mEcoTemperature : mDerogatedTemperature > mEcoTemperature;
            if (mDevice.isWifi()) {
                if (heatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT) {
                    return getResources().getString(R.string.atlantic_heater_mode_comfort);
                } else if (heatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO) {
                    return getResources().getString(R.string.atlantic_heater_mode_eco);
                }
            }
            // In PROG, COMFORT wins over derogation, and derogation wins over the level-based
            // fallback below.
            if (heatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT) {
                return getResources().getString(R.string.atlantic_heater_mode_comfort);
            } else if (isInDerog) {
                return getResources().getString(R.string.atlantic_heater_mode_derog);
            }
        }
        if (heatingLevel == null) {
            return null;
        }
        // COMFORT_1, COMFORT_2 and ECO all show the eco label, COMFORT shows comfort, and any
        // other level gives null, which hides the label.
        switch (heatingLevel) {
            case COMFORT_1:
            case COMFORT_2:
            case ECO:
                return getResources().getString(R.string.atlantic_heater_mode_eco);
            case COMFORT:
                return getResources().getString(R.string.atlantic_heater_mode_comfort);
        }
        return null;
    }

    ///////////////////////////////////////////////////
    // CLICK EVENTS
    ///////////////////////////////////////////////////
    private static final int SET_WINDOW = 200;
    /**
     * These message codes tell the Handler which pending device change to apply.
     */
    private static final int SET_PRESENCE = 300;
    private static final int SET_MODE = 400;

    /**
     * Handler runs on the main looper, so the actions applied here and the loader calls happen on
     * the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SET_MODE:
                    // No action is applied when the chosen mode equals the current one. The
                    // current window and occupancy flags are passed along with the mode.
                    if (mSelectedMode != mCurrentMode) {
                        applyAction(mDevice.setDeviceMode(mSelectedMode, mWindowDetection, mOccupancyDetection));
                    }
                    break;
                case SET_WINDOW:
                    // The loader is shown before the window action is applied, so the slider looks
                    // busy until the result arrives.
                    mNewSeekBar.showLoader();
                    applyAction(mDevice.getWindowProtectionAction(mWindowDetection));
                    break;
                case SET_PRESENCE:
                    ActionGroupWrapper action = mDevice.getPresenceDetectionAction(mOccupancyDetection);
                    // The device may return no presence action, in which case nothing is applied
                    // and no loader is shown.
                    if (action != null) {
                        mNewSeekBar.showLoader();
                        applyAction(action);
                    }
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onWindowCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a real change is posted. A pending message is removed first, so rapid toggles
            // within SET_VALUE_DELAY send one action with the last value.
            if (mWindowDetection != isChecked) {
                mWindowDetection = isChecked;
                mHandler.removeMessages(SET_WINDOW);
                mHandler.sendEmptyMessageDelayed(SET_WINDOW, SET_VALUE_DELAY);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onPresenceCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This listener has no equality guard; updateCheckboxDisplay detaches it before setting
        // the state, so device refreshes do not reach it.
        mOccupancyDetection = isChecked;
        mHandler.removeMessages(SET_PRESENCE);
        mHandler.sendEmptyMessageDelayed(SET_PRESENCE, SET_VALUE_DELAY);
        }
    };

    private View.OnClickListener onExpectedPresenceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            mTimePicker = new SetExpectedPresenceDialog(getContext(), onExpectedPresenceListener);
            // The picker opens at the current local hour and minute.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            mTimePicker.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            mTimePicker.show();
        }
    };

    private SetExpectedPresenceDialog.OnExpectedPresenceListener onExpectedPresenceListener = new SetExpectedPresenceDialog.OnExpectedPresenceListener() {
        @Override
        public void onSelectTime(String hour, String minute) {
            // The label is updated at once with "hour:minute", and the same string is sent in the
            // expected-presence action.
            updateExpectedPresenceText(hour + ":" + minute);
            applyAction(mDevice.getNextExpectedPresenceAction(hour + ":" + minute));
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Step index back to temperature: progress 25 with min 7 gives 7 + 12.5 = 19.5.
            mDeviceTemperature = mDevice.getDeviceMinTargetTemperature() + (0.5f * progress);
            // In PROG with an ECO level the slider cannot go below eco: with eco 16 and min 7 it
            // snaps back to step (16 − 7) / 0.5 = 18.
            if (mCurrentMode == DeviceMode.PROG && mHeatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO && mDeviceTemperature <= mEcoTemperature) {
                mDeviceTemperature = mEcoTemperature;
                // Repositionne on eco temptrerature
                mNewSeekBar.setProgress((int) ((mEcoTemperature-mDevice.getDeviceMinTargetTemperature()) / 0.5f));
            }
            if (!mDevice.isWifi()) {
                // For non-Wi-Fi units an active derogation above the target overrides the dragged
                // value. Otherwise, outside ECO, anything under 12 is treated as the 7-degree
                // frost setting.
                if (mDerogatedTemperature > mTargetTemperature && mHeatingLevel != EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION) {
                    mDeviceTemperature = mDerogatedTemperature;
                } else if (mHeatingLevel != EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO) {
                    if (mDeviceTemperature < 12.0f) {
                        mDeviceTemperature = 7.0f;
                    }
                }
            }
            if (!mDevice.isWifi()) {
                mHeatingLevelTxt.setVisibility(mCurrentMode == DeviceMode.PROG ? VISIBLE : INVISIBLE);
            }
            // Under 12 the label reads frost, and Wi-Fi units also get the 7-degree value here.
            if (mDeviceTemperature < 12.0f) {
                mHeatingLevelTxt.setText(getResources().getString(R.string.frost_mode).toUpperCase(Locale.getDefault()));
                if (mDevice.isWifi()) {
                    mDeviceTemperature = 7.0f;
                }
            } else {
                // fromUser is passed through, so only user drags use the dragged temperature to
                // decide derogation.
                String levelString = getStringForHeatingLevel(mHeatingLevel, mDeviceTemperature, fromUser);
                if (levelString != null) {
                    mHeatingLevelTxt.setText(levelString.toUpperCase(Locale.getDefault()));
                } else {
                    mHeatingLevelTxt.setVisibility(INVISIBLE);
                }
            }

            // In OFF mode the placeholder text set by updateDisplay is kept.
            if(mCurrentMode != DeviceMode.OFF) {
                mTemperatureTxt.setText(TemperatureHelper.convertToString(mDeviceTemperature));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // The target sent is eco when the eco clamp applied, and otherwise the temperature
            // shown during the drag.
            if (mCurrentMode == DeviceMode.PROG && mHeatingLevel == EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO && mDeviceTemperature <= mEcoTemperature) {
                mTargetTemperature = mEcoTemperature;
                mNewSeekBar.setProgress(progress);
            } else if (progress > mMaxTargetTemperature) {
                mTargetTemperature = mDeviceTemperature;
            } else {
                mTargetTemperature = mDeviceTemperature;
            }
            // The loader and the change flag are set before the action, so the snackbar result
            // callback can hide the loader and decide on the survey.
            mNewSeekBar.showLoader();
            isTemperatureChange = true;
            AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.TARGET_TEMPERATURE_CHANGE);
            applyAction(DeviceTemperatureHelper.changeTemperature(mDevice, mTargetTemperature));


        }
    };

    /**
     * Marks that the action in flight is a temperature change; onSnackBarResultEvent clears it
     * only after a successful result.
     */
    private boolean isTemperatureChange = false;

    @Override
    public void onSnackBarResultEvent(boolean success) {
        mNewSeekBar.hideLoader();
        // After a successful temperature change, the feedback survey is shown if the survey
        // manager has one for this event and allows it.
        if (success && isTemperatureChange) {
            Survey survey = SurveyManager.getInstance().getSurvey(SurveyEvent.TemperatureChange);
            if (survey != null && SurveyManager.getInstance().shouldShowSurvey(survey)) {
                new ClientFeedBackDialog(getContext(), survey).show();
            }
            isTemperatureChange = false;
        }

    }

    @Override
    public void onSnackBarCancelEvent() {

    }

    @Override
    public void onDeviceModeSelected(DeviceMode deviceMode) {
        super.onDeviceModeSelected(deviceMode);
        // A mode change is posted with no delay, but any earlier pending mode message is dropped
        // first.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onDeviceModeSetFinish() {
        // Ends the busy state that the handler or onSnackBarOkEvent started.
        mNewSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        // Confirming the snackbar shows the loader until a result or mode-finish callback hides
        // it.
        mNewSeekBar.showLoader();
    }

    @Override
    public void onProgClick(ModesView.ProgRedirection progRedirection) {
        // When the device reports a required prog action, the user must confirm first; OK then
        // redirects to HOME instead of the requested target, and Cancel does nothing.
        if (mDevice.requiresProgAction() != null) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.external_mode_description)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            I2GSteeringView.super.onProgClick(ModesView.ProgRedirection.HOME);
                        }
                    })
                    .show();
        } else {
            super.onProgClick(progRedirection);
        }
    }
}
