/*
 * Steering panel for a domestic hot water device. init() copies the device state into fields, and
 * updateDisplay() draws either an error panel or the steering controls from them. User input on
 * the seek bar, boost switches, programming checkbox and mode picker is turned into device actions
 * passed to applyAction. Switch and checkbox changes are debounced through the main-thread
 * Handler: each change drops any pending message of its kind and posts a new one after
 * SET_VALUE_DELAY, so only the last toggle in a burst is acted on. Boost plus goes through a
 * bottom sheet that picks a day count before any action is built, and the seek bar loader stays
 * shown until a completion callback hides it.
 */
package com.drarefen.atlantic.views.devices.steering.dhw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProductionCE;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.DateUtils;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.BottomDeviceModeDurationControlView;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.atlantic.views.devices.ModesView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.loader.LoadingIndicatorView;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DomesticHotWaterProduction;
import com.drarefen.epos.models.DHWErrorState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DHWCESteeringView extends DeviceSteeringView<AtlanticDomesticHotWaterProductionCE> {

    private CheckBox mProgrammationChk;
    /**
     * Number of full showers available now; a negative value is shown as "--".
     */
    private int mAvailableShowers;
    private RelativeLayout mErrorLayout;
    private LinearLayout mSteeringLayout;
    private TextView mErrorTxt;
    /**
     * Requested shower count read at init; zero or less is shown as "--", and it also sets the
     * seek bar position.
     */
    private int mRequestedShowers;
    private TextView mAutoTxt;
    private TextView mNextShowerTimeTxt;
    private LinearLayout mNextShowerLayout;
    private LinearLayout mAvailableShowersLayout;
    private TextView mAvailableShowersTxt;
    private DHWErrorState mErrorState;
    private LinearLayout mBoostPlusLayout;
    private TextView mRequestedShowersTextView;
    private NewSeekBar mNewSeekBar;
    /**
     * Whole shower count from the last seek bar move, rounded; it is sent to the device only when
     * the touch stops.
     */
    private int mShowerSeekbarProgress;
    private TextView mBoostRemainingTime;
    private LoadingIndicatorView mProgressBar;
    /**
     * Boost plus state read from the device at init; setBoost compares the boost switch against
     * isInBoost to decide whether to send anything.
     */
    private boolean isInBoostPlus = false;
    private Switch mBoostPlusSwitch;
    private LinearLayout mRequestedShowersLayout;
    private Switch mBoostSwitch;
    private boolean isInBoost = false;
    /**
     * True only while the cancel path turns the boost plus switch back off, so the listener does
     * not post a SET_BOOST_PLUS message for that change.
     */
    private boolean ignoreEvent = false;

    /**
     * Handler message codes; each has its own value so removeMessages cancels only pending
     * messages of that kind.
     */
    private static final int SET_MODE = 100;
    private static final int SET_BOOST_PLUS = 200;
    private static final int SET_BOOST = 300;
    private static final int SET_PROGRAMMATION = 400;

    public DHWCESteeringView(Context context) {
        super(context);
    }

    public DHWCESteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DHWCESteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRequestedShowersLayout = findViewById(R.id.dhw_requested_showers_layout);
        mRequestedShowersTextView = findViewById(R.id.dhw_requested_showers_textView);
        mBoostSwitch = findViewById(R.id.dhw_boost_switch);
        mBoostPlusSwitch = findViewById(R.id.dhw_boost_plus_switch);
        mAutoTxt = findViewById(R.id.product_adjusting_textview);
        mNextShowerTimeTxt = findViewById(R.id.dhw_next_shower_time_textView);
        mNextShowerLayout = findViewById(R.id.dhw_next_shower_layout);
        mAvailableShowersLayout = findViewById(R.id.dhw_available_showers_layout);
        mAvailableShowersTxt = findViewById(R.id.dhw_available_showers_textView);
        mBoostRemainingTime = findViewById(R.id.dhw_remaining_boost_time);
        mNewSeekBar = findViewById(R.id.dhw_seekbar);
        mErrorLayout = findViewById(R.id.error_layout);
        mErrorTxt = findViewById(R.id.error_textView);
        mSteeringLayout = findViewById(R.id.steering_layout);
        mBoostPlusLayout = findViewById(R.id.dhw_boost_plus_layout);
        mProgressBar = findViewById(R.id.progressBar);
        mProgrammationChk = findViewById(R.id.programmation_checkbox);
    }

    @Override
    protected void init() {
        // Snapshot taken here is what updateDisplay draws, apart from values it reads straight
        // from mDevice such as min, max and the boost dates.
        mCurrentMode = mDevice.getSteeringCurrentMode();
        mRequestedShowers = mDevice.getRequestedShowers();
        mAvailableShowers = mDevice.getNbFullShowers();
        isInBoost = mDevice.isInBoost();
        isInBoostPlus = mDevice.isInBoostPlus();
        mErrorState = mDevice.getErrorState();
        // Starts the next-shower countdown subscription; the method itself guards against
        // subscribing twice.
        getLeftTimeBeforeShower();
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();
        // Returns early while the seek bar reports busy, leaving every view as it is.
        if (mNewSeekBar.isBusy()) return;
        // Only error type 1 replaces the controls with the error code; a null state or any other
        // type falls through to the normal display.
        if (mErrorState != null && mErrorState.getType() == 1) {
            mSteeringLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorTxt.setText(getResources().getString(R.string.error) + " " + String.valueOf(mErrorState.getCode()));
        } else {
            mSteeringLayout.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
            mRequestedShowersTextView.setText(mRequestedShowers > 0 ? String.valueOf(mRequestedShowers) : "--");
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift in
            // AUTO mode.
            mRequestedShowersLayout.setVisibility(mCurrentMode == DeviceMode.AUTO ? View.INVISIBLE : View.VISIBLE);
            mAvailableShowersTxt.setText(mAvailableShowers >= 0 ? String.valueOf(mAvailableShowers) : "--");
            // In AUTO the seek bar is hidden and the adjusting text shown instead.
            if (DomesticHotWaterProduction.ModeState.getModeFromValue(mDevice.getDHWModeState()) == DomesticHotWaterProduction.ModeState.AUTO_MODE) {
                mNewSeekBar.setVisibility(View.GONE);
                mAutoTxt.setVisibility(View.VISIBLE);
            } else {
                mNewSeekBar.setVisibility(View.VISIBLE);
                mAutoTxt.setVisibility(View.GONE);
            }
            mNewSeekBar.hideLoader();
            // Seek bar steps are 0.1 shower; it is only enabled outside AUTO mode.
            mNewSeekBar.init(mDevice.getMax(), mDevice.getMin(), 0.1f, mCurrentMode != DeviceMode.AUTO);
            // Position is the offset above the minimum in tenths: with min 1 and 4 requested, (4 −
            // 1) / 0.1 gives 30 steps.
            mNewSeekBar.setProgress((int)((mRequestedShowers - mDevice.getMin()) / 0.1f));
            mNewSeekBar.setOnSeekBarChangeListener(mShowersSeekBarListener);
            // Runs after setProgress so that an active boost can override the position and show
            // the maximum.
            initBoost();
            if (isInBoostPlus) {
                try {
                    // Days from now to the boost end; a count of 1 picks the singular string. Any
                    // exception is printed and the label keeps its previous visibility.
                    long day = DateUtils.daysBetween(new Date(), mDevice.getBoostEndDate());
                    String textIndicator = StringUtils.formatString(day == 1 ? R.string.remaining_day : R.string.remaining_days,
                            Collections.singletonList(new Pair<>("day", String.valueOf(day))));
                    mBoostRemainingTime.setVisibility(View.VISIBLE);
                    mBoostRemainingTime.setText(textIndicator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mBoostRemainingTime.setVisibility(View.GONE);
            }
            // With no shower left while heating, the available count is swapped for the
            // next-shower row, whose text the countdown subscription fills.
            if (mDevice.getNumberOfShowerRemaining() == 0 && mDevice.isHeating()) {
                mAvailableShowersLayout.setVisibility(View.GONE);
                mNextShowerLayout.setVisibility(View.VISIBLE);
            } else {
                mNextShowerLayout.setVisibility(View.GONE);
                mAvailableShowersLayout.setVisibility(View.VISIBLE);
            }
            initProgCheckbox();
        }
        // Re-registered on every redraw; tapping opens the duration sheet only while boost plus is
        // active, so its length can be changed.
        mBoostPlusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInBoostPlus) {
                    showBottomSheet(R.string.dhw_boost_mode_sheet_title);
                }
            }
        });
    }

    private void initProgCheckbox() {
        mProgrammationChk.setVisibility(mDevice.isCEWifi() && mCurrentMode == DeviceMode.MANUAL ? View.VISIBLE : View.GONE);
        // Detached before setChecked so that drawing the device state does not fire a programming
        // command.
        mProgrammationChk.setOnCheckedChangeListener(null);
        mProgrammationChk.setChecked(mDevice.getOperatingRange() == EPOSDevicesStates.OperatingRangeState.PACPROG_ELECPROG);
        mProgrammationChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Debounce: rapid toggles restart the delay, and the handler reads the checkbox
                // only when the message finally runs.
                mHandler.removeMessages(SET_PROGRAMMATION);
                mHandler.sendEmptyMessageDelayed(SET_PROGRAMMATION, SET_VALUE_DELAY);
            }
        });
    }

    private void initBoost() {
        mBoostSwitch.setOnCheckedChangeListener(null);
        mBoostPlusSwitch.setOnCheckedChangeListener(null);
        mBoostSwitch.setChecked(isInBoost);
        mBoostPlusSwitch.setChecked(isInBoostPlus);
        // Either boost forces the seek bar to its maximum and disables it, so the shown count is
        // the device maximum.
        boolean disableSeekBar = isInBoost || isInBoostPlus;
        mNewSeekBar.setEnabled(!disableSeekBar);
        if (disableSeekBar) {
            mRequestedShowersTextView.setText(String.valueOf(mDevice.getMax()));
            mNewSeekBar.setProgress(mNewSeekBar.getMax());
        }
        // Listeners go back on only after both switches hold the device state, for the same reason
        // as the checkbox.
        mBoostSwitch.setOnCheckedChangeListener(mBoostSwitchListener);
        mBoostPlusSwitch.setOnCheckedChangeListener(mBoostPlusSwitchListener);
    }

    private CompoundButton.OnCheckedChangeListener mBoostSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mHandler.removeMessages(SET_BOOST);
            mHandler.sendEmptyMessageDelayed(SET_BOOST, SET_VALUE_DELAY);
        }
    };

    private CompoundButton.OnCheckedChangeListener mBoostPlusSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning boost plus on opens the duration sheet; nothing is sent until the sheet is
            // confirmed. Turning it off is debounced like the other switches.
            if (isChecked) {
                showBottomSheet(R.string.dhw_boost_mode_sheet_title);
            } else if (!ignoreEvent) {
                mHandler.removeMessages(SET_BOOST_PLUS);
                mHandler.sendEmptyMessageDelayed(SET_BOOST_PLUS, SET_VALUE_DELAY);
            }
        }
    };

    private BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener onBottomDeviceModeDurationListener = new BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener() {
        @Override
        public void onDeviceBottomSheetConfirmListener(BottomDeviceModeDurationControlView bottomSheet, BottomDeviceModeDurationControlView.DeviceTemporaryState mode, int progress) {
            // The confirmed progress is the chosen number of days, used as the boost length.
            bottomSheet.dismiss();
            setBoostPlus(true, progress);
        }

        @Override
        public void onDeviceBottomSheetCancelListener(BottomDeviceModeDurationControlView bottomSheet, BottomDeviceModeDurationControlView.DeviceTemporaryState mode) {
            bottomSheet.dismiss();
            // Cancelling while boost plus is not active turns the switch back off quietly; if it
            // is already active, the switch stays on.
            if (!isInBoostPlus) {
                ignoreEvent = true;
                mBoostPlusSwitch.setChecked(false);
                ignoreEvent = false;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mShowersSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each seek bar step is a tenth of a shower above the minimum
            float adjustedProgressValue = (mDevice.getMin() + (progress * 0.1f));
            // Rounds to a whole shower: with min 1 and progress 27, 1 + 2.7 = 3.7 becomes 4.
            mShowerSeekbarProgress = Math.round(adjustedProgressValue);
            mRequestedShowersTextView.setText(String.valueOf(mShowerSeekbarProgress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mNewSeekBar.showLoader();
            // A value below the minimum, or zero, is raised to the device minimum before the
            // action is built.
            if (mShowerSeekbarProgress < mDevice.getMin() || mShowerSeekbarProgress == 0) {
                mShowerSeekbarProgress = mDevice.getMin();
            }
            applyAction(mDevice.setTotalShowers(mShowerSeekbarProgress));
        }
    };

    /**
     * Bound to the main looper so handlers touch views on the UI thread and delayed debounce
     * messages can be cancelled.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_MODE:
                    // SET_MODE is posted without delay by onDeviceModeSelected, so the mode is
                    // applied at once.
                    ActionGroupWrapper actionGroupWrapper = mDevice.setDeviceMode(mSelectedMode, false);
                    // Switching a CE Wi-Fi device to MANUAL while programming is active makes the
                    // snackbar's cancel button open the programming detail screen.
                    if (mSelectedMode == DeviceMode.MANUAL && mDevice.isCEWifi() && mDevice.isProgActive()) {
                        actionGroupWrapper.getSnackBar().setOnClickListener(new CustomSnackBar.OnCustomSnackBarActionListener() {
                            @Override
                            public void onSnackBarCancelClick(View v) {
                                onProgClick(ModesView.ProgRedirection.DETAIL);
                            }

                            @Override
                            public void onSnackBarActionClick(View v, boolean success) {

                            }
                        });
                    }
                    applyAction(actionGroupWrapper);
                    break;
                case SET_BOOST_PLUS:
                    // Reached only from turning the switch off, so the state is false and the day
                    // count is -1.
                    setBoostPlus(false, -1);
                    break;
                case SET_BOOST:
                    setBoost();
                    break;
                case SET_PROGRAMMATION:
                    mNewSeekBar.showLoader();
                    // Sends whatever the checkbox shows when the message runs, which is the final
                    // state after any burst of taps.
                    applyAction(mDevice.getActionForSetOperatingRange(mProgrammationChk.isChecked()));
                    break;
            }
        }
    };

    private void setBoost() {
        // Sends nothing if the switch ends where the device already is, for example when it is
        // toggled on and off within the delay.
        if (mBoostSwitch.isChecked() != isInBoost) {
            mNewSeekBar.showLoader();
            applyAction(mDevice.getActionForBoost(mBoostSwitch.isChecked()));
        }
    }

    private void setBoostPlus(boolean state, int progress) {
        mNewSeekBar.showLoader();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // The end date is now plus the chosen days at the same clock time; 3 days from a Monday
        // morning ends on Thursday morning.
        endCalendar.add(Calendar.DAY_OF_MONTH, progress);
        applyAction(mDevice.getActionForBoostPlus(state, startCalendar.getTime(), endCalendar.getTime()));
    }

    private void getLeftTimeBeforeShower() {
        // Subscribes only while the shared composite holds nothing, so repeated init calls do not
        // stack countdown listeners.
        if (disposable.size() == 0) {
            disposable.add(mDevice.getLeftTimeSubject()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            // Each emitted string is inserted as the "time" value of the
                            // shower-available message.
                            mNextShowerTimeTxt.setText(StringUtils.formatString(R.string.shower_available_in, new Pair<String, String>("time", s)));
                        }
                    }));
        }
    }

    private void showBottomSheet(int title) {
        BottomDeviceModeDurationControlView bottomDeviceModeDurationControlView = new BottomDeviceModeDurationControlView();
        FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        bottomDeviceModeDurationControlView.setListener(onBottomDeviceModeDurationListener);
        // The sheet cannot be dismissed by tapping outside, so confirm or cancel always runs and
        // keeps the switch consistent.
        bottomDeviceModeDurationControlView.setCancelable(false);
        // The duration ranges from 0 to 7 days in steps of 1; when boost plus is active it starts
        // at the current start-to-end span.
        bottomDeviceModeDurationControlView.setMax(7);
        bottomDeviceModeDurationControlView.setStep(1);
        if (isInBoostPlus) {
            long day = DateUtils.daysBetween(mDevice.getBoostStartDate(), mDevice.getBoostEndDate());
            bottomDeviceModeDurationControlView.setProgress((int) day);
        }
        // The literal "%s" is passed as the day value, so the indicator text keeps a format
        // placeholder instead of a number.
        bottomDeviceModeDurationControlView.setTextIndicator(StringUtils.formatString(R.string.remaining_day_indicator, Collections.singletonList(new Pair<String, String>("day", "%s"))));
        bottomDeviceModeDurationControlView.setText(getContext().getString(title));
        bottomDeviceModeDurationControlView.setMode(BottomDeviceModeDurationControlView.DeviceTemporaryState.BOOST_MODE);
        bottomDeviceModeDurationControlView.show(ft, bottomDeviceModeDurationControlView.getTag());
    }

    @Override
    public void onDeviceModeSelected(DeviceMode deviceMode) {
        super.onDeviceModeSelected(deviceMode);
        mHandler.removeMessages(SET_MODE);
        // Any pending mode message is dropped first, so only the latest selection is applied.
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onDeviceModeSetFinish() {
        // The mode change has finished, so both loading indicators are cleared.
        mProgressBar.setVisibility(View.INVISIBLE);
        mNewSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarResultEvent(boolean isValidated) {
        // The snackbar result clears the loaders whether the action was validated or not.
        mProgressBar.setVisibility(View.INVISIBLE);
        mNewSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        mNewSeekBar.showLoader();
        // The seek bar loader is always shown, and the full progress bar only when the selected
        // mode is MANUAL.
        if (mSelectedMode == DeviceMode.MANUAL) mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling the snackbar leaves the loaders and the displayed state as they are.
     */
    @Override
    public void onSnackBarCancelEvent() {
    }
}
