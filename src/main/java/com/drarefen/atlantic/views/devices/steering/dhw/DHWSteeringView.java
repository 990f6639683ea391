/*
 * Shows and steers a domestic hot water device: the available and requested shower counts, a seek
 * bar for the requested showers, boost and eco switches, and mode selection, or an error panel
 * instead of all of these. init copies device state into fields, onFinishInflate binds the views
 * and switch listeners, and updateDisplay renders those fields. User input flows through listeners
 * to applyAction, often by way of a main-looper Handler whose message codes let a newer request
 * replace a pending one. The seek bar loader marks a command in flight, and updateDisplay does
 * nothing until a callback hides it.
 */
package com.drarefen.atlantic.views.devices.steering.dhw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.BottomDeviceModeDurationControlView;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.overkiz.DomesticHotWaterProduction;
import com.drarefen.epos.models.DHWErrorState;

import java.util.Collections;

public class DHWSteeringView extends DeviceSteeringView<AtlanticDomesticHotWaterProduction>
        implements BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener {

    /**
     * Handler message codes, kept distinct so removeMessages cancels only the pending request of
     * one kind.
     */
    private static final int SET_BOOST = 200;
    private static final int SET_ECO_ACTIVE = 300;
    private static final int SET_ECO_INACTIVE = 400;
    private static final int SET_MODE = 500;

    private RelativeLayout mErrorLayout;
    private LinearLayout mSteeringLayout;
    private TextView mErrorTxt;
    private DHWErrorState mErrorState;
    private LinearLayout mDhwAvailableShowersLayout;
    private TextView mDhwAvailableShowersTextView;
    private LinearLayout mDhwRequestedShowersLayout;
    private TextView mDhwRequestedShowersTextView;
    private NewSeekBar mNewSeekBar;
    private LinearLayout mDhwBoostLayout;
    private TextView mDhwRemainingBoostTime;
    private Switch mDhwBoostSwitch;
    private LinearLayout mDhwEcoLayout;
    private Switch mDhwEcoSwitch;
    /**
     * Device snapshot taken in init; mDhwModeInt is compared against 0, 1 and 2 below, and
     * mBoostModeDuration above zero means boost is running.
     */
    private int mAvailableShowers;
    private int mRequestedShowers;
    private int mMaxShowers;
    private int mDhwModeInt;
    private int mBoostModeDuration;
    /**
     * Duration chosen in the boost sheet; cancelling the sheet sets it to -1, which stops a
     * deferred SET_BOOST from sending anything.
     */
    private int mSetBoostModeDuration;
    private TextView mDhwProductAdjustingTextView;
    /**
     * Last rounded shower count from the seek bar, sent when the user lets go of the thumb.
     */
    private int mShowerSeekbarProgress;

    private final SeekBar.OnSeekBarChangeListener mShowersSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int pProgress, boolean fromUser) {
                    // Each seek bar step is 0.1 shower above the device minimum
                    double ret =
                            (mDevice.getMin())
                                    + (pProgress
                                            * 0.1F);
                    // Rounds to a whole shower count, e.g. minimum 2 and progress 15 give about
                    // 3.5, shown and sent as 4.
                    mShowerSeekbarProgress = (int) Math.round(ret);
                    mDhwRequestedShowersTextView.setText(String.valueOf(mShowerSeekbarProgress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    // Shows the loader before sending so updateDisplay skips refreshes until the
                    // command result arrives.
                    mNewSeekBar.showLoader();
                    // A rounded value below the device minimum, or zero, is replaced by the
                    // minimum before the total is sent.
                    if (mShowerSeekbarProgress < mDevice.getMin() || mShowerSeekbarProgress == 0) {
                        mShowerSeekbarProgress = mDevice.getMin();
                    }
                    applyAction(mDevice.setTotalShowers(mShowerSeekbarProgress));
                }
            };

    private final Switch.OnCheckedChangeListener mBoostSwitchListener =
            new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning boost on only opens the duration sheet, and the command waits for
                    // its confirm callback. Turning it off posts a delayed SET_BOOST, first
                    // dropping any pending one so quick toggles send a single request.
                    if (isChecked) {
                        showBottomSheet(R.string.dhw_boost_mode_sheet_title);
                    } else {
                        mHandler.removeMessages(SET_BOOST);
                        mHandler.sendEmptyMessageDelayed(SET_BOOST, SET_VALUE_DELAY);
                    }
                }
            };

    private final Switch.OnCheckedChangeListener mEcoSwitchListener =
            new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Eco on and off use separate codes, and each clears only its own pending
                    // message, so an opposite request already queued is not cancelled.
                    if (isChecked) {
                        mHandler.removeMessages(SET_ECO_ACTIVE);
                        mHandler.sendEmptyMessageDelayed(SET_ECO_ACTIVE, SET_VALUE_DELAY);
                    } else {
                        mHandler.removeMessages(SET_ECO_INACTIVE);
                        mHandler.sendEmptyMessageDelayed(SET_ECO_INACTIVE, SET_VALUE_DELAY);
                    }
                }
            };

    /**
     * Bound to the main looper so every deferred command and its loader change run on the UI
     * thread.
     */
    protected Handler mHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case SET_BOOST:
                            {
                                // Skipped after a sheet cancel (-1). The initial value 0 passes,
                                // so a switch-off before any sheet use still sends.
                                if (mSetBoostModeDuration > -1) {
                                    setBoost();
                                }
                                break;
                            }
                        case SET_ECO_ACTIVE:
                            {
                                mNewSeekBar.showLoader();
                                // Eco commands set the DHW mode state directly to the manual eco
                                // active or inactive mode number instead of going through a device
                                // helper.
                                ActionGroupWrapper actionGroupWrapper =
                                        new ActionGroupWrapper(
                                                "Start eco active",
                                                mDevice.getDeviceUrl(),
                                                DeviceCommandUtils.getCommandStringForDHWModeState(
                                                        DomesticHotWaterProduction.ModeState
                                                                .MANUAL_ECO_ACTIVE
                                                                .getModeNumber()));
                                applyAction(actionGroupWrapper);
                                break;
                            }
                        case SET_ECO_INACTIVE:
                            {
                                mNewSeekBar.showLoader();
                                ActionGroupWrapper actionGroupWrapper =
                                        new ActionGroupWrapper(
                                                "Start eco inactive",
                                                mDevice.getDeviceUrl(),
                                                DeviceCommandUtils.getCommandStringForDHWModeState(
                                                        DomesticHotWaterProduction.ModeState
                                                                .MANUAL_ECO_INACTIVE
                                                                .getModeNumber()));
                                applyAction(actionGroupWrapper);
                                break;
                            }
                        case SET_MODE:
                            {
                                // The selected mode is sent together with the current eco switch
                                // state, so the eco choice survives a mode change.
                                applyAction(
                                        mDevice.setDeviceMode(
                                                mSelectedMode, mDhwEcoSwitch.isChecked()));
                                break;
                            }
                    }
                }
            };

    public DHWSteeringView(Context context) {
        super(context);
    }

    public DHWSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DHWSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Runs before updateDisplay reads these fields, so the view shows device values as of the
        // last init.
        mCurrentMode = mDevice.getSteeringCurrentMode();
        mRequestedShowers = mDevice.getRequestedShowers();
        mAvailableShowers = mDevice.getNbFullShowers();
        mDhwModeInt = mDevice.getDHWModeState();
        mBoostModeDuration = mDevice.getBoostModeDuration();
        mErrorState = mDevice.getErrorState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDhwAvailableShowersLayout = findViewById(R.id.dhw_available_showers_layout);
        mDhwAvailableShowersTextView = findViewById(R.id.dhw_available_showers_textView);
        mDhwRequestedShowersLayout = findViewById(R.id.dhw_requested_showers_layout);
        mDhwRequestedShowersTextView = findViewById(R.id.dhw_requested_showers_textView);
        mNewSeekBar = findViewById(R.id.dhw_seekbar);
        mDhwBoostLayout = findViewById(R.id.dhw_boost_layout);
        mDhwRemainingBoostTime = findViewById(R.id.dhw_remaining_boost_time);
        mDhwBoostSwitch = findViewById(R.id.dhw_boost_switch);
        mDhwEcoLayout = findViewById(R.id.dhw_eco_layout);
        mDhwEcoSwitch = findViewById(R.id.dhw_eco_switch);
        mModesView = findViewById(R.id.device_modes_view);
        mDhwProductAdjustingTextView = findViewById(R.id.product_adjusting_textview);
        mErrorLayout = findViewById(R.id.error_layout);
        mSteeringLayout = findViewById(R.id.steering_layout);
        mErrorTxt = findViewById(R.id.error_textView);

        mDhwBoostSwitch.setOnCheckedChangeListener(mBoostSwitchListener);
        mDhwEcoSwitch.setOnCheckedChangeListener(mEcoSwitchListener);
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();
        // While a command is pending, the whole refresh, error panel included, is skipped so stale
        // device values do not overwrite what the user just set.
        if (mNewSeekBar.isBusy()) {
            return;
        }

        // Only error type 1 hides the steering controls, showing the error string followed by the
        // device error code.
        if (mErrorState != null && mErrorState.getType() == 1) {
            mSteeringLayout.setVisibility(GONE);
            mErrorLayout.setVisibility(VISIBLE);
            mErrorTxt.setText(getContext().getString(R.string.error) + " " + mErrorState.getCode());
        } else {
            mSteeringLayout.setVisibility(VISIBLE);
            mErrorLayout.setVisibility(GONE);
            // Counts of zero or less are shown as "--".
            mDhwAvailableShowersTextView.setText(
                    (mAvailableShowers > 0) ? String.valueOf(mAvailableShowers) : "--");
            mDhwRequestedShowersTextView.setText(
                    (mRequestedShowers > 0) ? String.valueOf(mRequestedShowers) : "--");

            mMaxShowers = mDevice.getMax();
            // For these device variants the available-showers block is removed and the requested
            // block takes a weight of 2 to fill the row. It is hidden entirely when the mode state
            // is 0.
            if (isDeviceV2V3()) {
                mDhwAvailableShowersLayout.setVisibility(GONE);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                2f);
                mDhwRequestedShowersLayout.setLayoutParams(params);
                mDhwRequestedShowersLayout.setVisibility(mDhwModeInt == 0 ? GONE : VISIBLE);
            }
            // In auto mode the seek bar gives way to the adjusting text, and the eco row turns
            // INVISIBLE rather than GONE so the layout keeps its space.
            if (DomesticHotWaterProduction.ModeState.getModeFromValue(mDhwModeInt)
                    == DomesticHotWaterProduction.ModeState.AUTO_MODE) {
                mNewSeekBar.setVisibility(GONE);
                mDhwProductAdjustingTextView.setVisibility(VISIBLE);
                mDhwEcoLayout.setVisibility(INVISIBLE);
            } else {
                mNewSeekBar.setVisibility(VISIBLE);
                mDhwProductAdjustingTextView.setVisibility(GONE);
                mDhwEcoLayout.setVisibility(VISIBLE);
            }

            // Clears the loader here because reaching this point means no command is pending.
            mNewSeekBar.hideLoader();
            // The bar covers the device minimum to maximum in steps of 0.1 and is enabled only
            // outside AUTO mode.
            mNewSeekBar.init(
                    mMaxShowers,
                    mDevice.getMin(),
                    0.1F,
                    mCurrentMode != DeviceMode.AUTO);
            // Inverse of the listener mapping: requested 4 with minimum 2 gives (4 − 2) / 0.1 =
            // 20, which the listener maps back to 2 + 2.0 = 4. The int cast truncates toward zero.
            int ret =
                    (int)
                            ((mRequestedShowers - mDevice.getMin())
                                    / 0.1F);
            mNewSeekBar.setProgress(ret);

            // Mode state 1 checks eco and 2 unchecks it, while other values leave the switch as it
            // is. The listener is detached around setChecked so syncing the display does not post
            // an eco command.
            if (mDhwModeInt == 1) {
                mDhwEcoSwitch.setOnCheckedChangeListener(null);
                mDhwEcoSwitch.setChecked(true);
                mDhwEcoSwitch.setOnCheckedChangeListener(mEcoSwitchListener);
            } else if (mDhwModeInt == 2) {
                mDhwEcoSwitch.setOnCheckedChangeListener(null);
                mDhwEcoSwitch.setChecked(false);
                mDhwEcoSwitch.setOnCheckedChangeListener(mEcoSwitchListener);
            }
            // While boost runs, the switch shows on, the remaining days use the singular text for
            // exactly 1, and the seek bar is disabled and pinned at its maximum, with the
            // requested text showing the device maximum.
            if (mBoostModeDuration > 0) {
                mDhwBoostSwitch.setOnCheckedChangeListener(null);
                mDhwBoostSwitch.setChecked(true);
                mDhwBoostSwitch.setOnCheckedChangeListener(mBoostSwitchListener);
                mDhwRemainingBoostTime.setVisibility(VISIBLE);
                String res =
                        StringUtils.formatString(
                                mBoostModeDuration == 1
                                        ? R.string.remaining_day
                                        : R.string.remaining_days,
                                Collections.singletonList(
                                        new Pair<>(
                                                "day",
                                                String.valueOf(mBoostModeDuration))));
                mDhwRemainingBoostTime.setText(res);
                mNewSeekBar.setEnabled(false);
                mDhwRequestedShowersTextView.setText(String.valueOf(mDevice.getMax()));
                mNewSeekBar.setProgress(mNewSeekBar.getMax());
            } else {
                mDhwBoostSwitch.setOnCheckedChangeListener(null);
                mDhwBoostSwitch.setChecked(false);
                mDhwBoostSwitch.setOnCheckedChangeListener(mBoostSwitchListener);
                // The boost switch is re-enabled only in this branch; the active branch leaves its
                // enabled state unchanged.
                mDhwBoostSwitch.setEnabled(true);
                mDhwRemainingBoostTime.setVisibility(GONE);
            }

            // Placed after the boost branch, so in AUTO mode the requested text always ends up
            // showing the available count.
            if (mCurrentMode == DeviceMode.AUTO) {
                mDhwRequestedShowersTextView.setText(String.valueOf(mAvailableShowers));
            }

            mNewSeekBar.setOnSeekBarChangeListener(mShowersSeekBarListener);
            // Tapping the boost row reopens the duration sheet only while boost is running;
            // otherwise the click listener is removed.
            mDhwBoostLayout.setOnClickListener(
                    (mBoostModeDuration > 0)
                            ? new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBottomSheet(R.string.dhw_boost_mode_sheet_title);
                                }
                            }
                            : null);
        }
    }

    /**
     * Groups the device variants that get the single wide requested-showers layout.
     */
    private boolean isDeviceV2V3() {
        return mDevice.isPagosa()
                || mDevice.isAex()
                || mDevice.isMural()
                || mDevice.isSplit()
                || mDevice.isCV4()
                || mDevice.isCV4E();
    }

    /**
     * The context must be a FragmentActivity, or the cast throws. The sheet offers durations up to
     * 7 in steps of 1 in boost mode, and its indicator is formatted with "%s" as the day value so
     * the placeholder stays in the text.
     */
    private void showBottomSheet(int titleId) {
        BottomDeviceModeDurationControlView bottomSheet =
                new BottomDeviceModeDurationControlView();
        FragmentTransaction fm =
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        bottomSheet.setListener(this);
        bottomSheet.setCancelable(false);
        bottomSheet.setMax(7);
        bottomSheet.setStep(1);
        bottomSheet.setTextIndicator(
                StringUtils.formatString(
                        R.string.remaining_day_indicator,
                        Collections.singletonList(
                                new Pair<>("day", "%s"))));
        bottomSheet.setText(getContext().getString(titleId));
        bottomSheet.setMode(BottomDeviceModeDurationControlView.DeviceTemporaryState.BOOST_MODE);
        bottomSheet.show(fm, bottomSheet.getTag());
    }

    @Override
    public void onDeviceBottomSheetCancelListener(
            BottomDeviceModeDurationControlView view,
            BottomDeviceModeDurationControlView.DeviceTemporaryState mode) {
        view.dismiss();
        // Unchecking fires the boost listener, which posts a delayed SET_BOOST; setting -1 right
        // after makes the handler skip it, so a cancel sends no command.
        mDhwBoostSwitch.setChecked(false);
        mSetBoostModeDuration = -1;
    }

    @Override
    public void onDeviceBottomSheetConfirmListener(
            BottomDeviceModeDurationControlView view,
            BottomDeviceModeDurationControlView.DeviceTemporaryState mode,
            int duration) {
        view.dismiss();
        // Sends immediately, without the handler delay. The switch is still checked from the
        // user's toggle, so the boost action is built as switching on.
        mSetBoostModeDuration = duration;
        setBoost();
    }

    private void setBoost() {
        mNewSeekBar.showLoader();
        // The switch state decides on or off, and the stored sheet duration goes along with it.
        applyAction(mDevice.getActionForBoost(mDhwBoostSwitch.isChecked(), mSetBoostModeDuration));
        // Schedules a refresh of the DHW mode state with 1000 as its delay, so the display can
        // pick up the new boost state.
        ActionGroupWrapper.DelayedAction delayedAction =
                new ActionGroupWrapper.DelayedAction(
                        mDevice.getDeviceUrl(),
                        DeviceCommandUtils.getCommandForRefreshDHWModeState(),
                        1000);
        delayedAction.apply();
    }

    @Override
    public void onDeviceModeSelected(DeviceMode mode) {
        super.onDeviceModeSelected(mode);
        // Sent without delay, but any SET_MODE not yet handled is dropped first so only the latest
        // selection is applied.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onDeviceModeSetFinish() {
        // Hiding the loader clears the busy state that blocks updateDisplay.
        mNewSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarResultEvent(boolean success) {
        // The loader is hidden whether the command succeeded or failed.
        mNewSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        // Shows the loader once the user acknowledges, so refreshes stay blocked until the result
        // event hides it.
        mNewSeekBar.showLoader();
    }

    @Override
    public void onSnackBarCancelEvent() {}
}
