/*
 * Control panel for a dimmable light: device mode, a 0–100 intensity slider that snaps to four
 * levels, an occupancy auto-detection switch, and an on/off timer with a duration bottom sheet.
 * Mode changes and the occupancy and timer-off switches go through mHandler, which sends each
 * request only if the local value differs from the device state. The occupancy and timer-off
 * switches are debounced by SET_VALUE_DELAY. Timer durations and intensity changes call
 * applyAction directly. Every request shows the slider's loader, which is hidden again when
 * onDeviceModeSetFinish arrives. Device state is copied into fields by init(), and updateDisplay()
 * pushes those fields to the widgets with listeners detached, so redraws send nothing.
 */
package com.drarefen.atlantic.views.devices.steering;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.atlantic.devices.AtlanticDimmerLight;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.BottomDeviceModeDurationControlView;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.epos.device.EPOSDevicesStates;

import java.util.Collections;
import java.util.List;

public class I2GLightSteeringView extends DeviceSteeringView<AtlanticDimmerLight> {

    /**
     * Message codes for mHandler. They must be distinct so removeMessages cancels only the pending
     * request of the same kind.
     */
    private static final int SET_MODE = 400;
    private static final int SET_OCCUPANCY = 500;
    private static final int SET_TIMER = 600;

    private ImageView mIntensityImg;

    private TextView mRemainingTimeTxt;

    private Switch mTimerSwitch;
    private Switch mAutoDetectionSwitch;

    private NewSeekBar mSeekBar;

    private LinearLayout mAutoDetectionLayout;
    private LinearLayout mTimerLayout;

    private ImageView mAutoDetectionInfoImg;

    /**
     * Local copies of the switch states, compared against the device in mHandler before any
     * request is sent.
     */
    private boolean isOccupancyActivated = false;
    private boolean isTimerEnabled = false;

    /**
     * Read from the device in init() and divided by 60 before display.
     */
    private int remainingTime;
    private int mProgress;
    private I2GLightIntensity mI2GLightIntensity;

    private BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener onBottomDeviceModeDurationListener = new BottomDeviceModeDurationControlView.OnBottomDeviceModeDurationListener() {
        @Override
        public void onDeviceBottomSheetConfirmListener(BottomDeviceModeDurationControlView bottomDeviceModeDurationControlView, BottomDeviceModeDurationControlView.DeviceTemporaryState result, int time) {
            remainingTime = time;
            mSeekBar.showLoader();
            // Confirming sends the chosen duration as a string straight to the device. Only this
            // path enables the timer. The debounced SET_TIMER message only disables it.
            applyAction(mDevice.setTimer(String.valueOf(remainingTime)));
            bottomDeviceModeDurationControlView.dismiss();
        }

        @Override
        public void onDeviceBottomSheetCancelListener(BottomDeviceModeDurationControlView bottomDeviceModeDurationControlView, BottomDeviceModeDurationControlView.DeviceTemporaryState result) {
            bottomDeviceModeDurationControlView.dismiss();
            // Cancelling restores the switch to the device state without firing its listener, so
            // no request is queued.
            isTimerEnabled = mDevice.isTimerEnabled();
            initRemainingTime();
        }
    };

    private CompoundButton.OnCheckedChangeListener onAutoActivationCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Each toggle restarts the one-second countdown, so only the last state is handled.
            // For example, off→on→off within a second leaves isOccupancyActivated equal to the
            // device value, and nothing is sent.
            isOccupancyActivated = isChecked;
            mHandler.removeMessages(SET_OCCUPANCY);
            mHandler.sendEmptyMessageDelayed(SET_OCCUPANCY, SET_VALUE_DELAY);
        }
    };

    private CompoundButton.OnCheckedChangeListener onTimerCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            isTimerEnabled = isChecked;

            // Enabling sends nothing by itself. The request goes out when the bottom sheet is
            // confirmed, and cancelling it restores the switch. Disabling is debounced like
            // occupancy.
            if (isChecked) {
                showBottomSheet();
            } else {
                mHandler.removeMessages(SET_TIMER);
                mHandler.sendEmptyMessageDelayed(SET_TIMER, SET_VALUE_DELAY);
            }
        }
    };

    /**
     * This handler is used to send steering requests.
     * <p><b>Note:</b> handled messages are sent by calling this handler directly with one message of following types: {@link #SET_MODE}, {@link #SET_OCCUPANCY}, {@link #SET_TIMER}.</p>
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every case compares the requested value with the device's current one, so a message
            // whose value already matches the device sends nothing.
            switch (msg.what) {
                case SET_MODE:
                    if (mSelectedMode != mCurrentMode) {
                        applyAction(mDevice.setDeviceMode(mSelectedMode));
                    }
                    break;

                case SET_OCCUPANCY:
                    if (isOccupancyActivated != mDevice.isOccupancyActivated()) {
                        mSeekBar.showLoader();
                        applyAction(mDevice.setOccupancyActivation(isOccupancyActivated));
                    }
                    break;

                case SET_TIMER:
                    if (isTimerEnabled != mDevice.isTimerEnabled()) {
                        mSeekBar.showLoader();
                        // The disabled path sends a fixed "disabled" value. Durations come from
                        // the bottom sheet listener instead.
                        applyAction(mDevice.setTimer("disabled"));
                    }
                    break;
            }
        }
    };

    public I2GLightSteeringView(Context context) {
        super(context);
    }

    public I2GLightSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public I2GLightSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIntensityImg = findViewById(R.id.i2g_light_intensity);

        mRemainingTimeTxt = findViewById(R.id.timer_remaining_time_textView);

        mTimerSwitch = findViewById(R.id.i2g_light_timer_switch);

        mAutoDetectionInfoImg = findViewById(R.id.i2g_light_auto_detection_info);

        mAutoDetectionSwitch = findViewById(R.id.i2g_light_auto_detection);

        mTimerLayout = findViewById(R.id.i2g_light_timer_layout);

        mSeekBar = findViewById(R.id.i2g_light_seekbar);

        mAutoDetectionLayout = findViewById(R.id.auto_detection_layout);

        mAutoDetectionInfoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAutoDetectionInfo();
            }
        });

        mTimerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row reopens the duration picker only while the timer is on, so the duration
                // can be changed without toggling the switch.
                if (isTimerEnabled) {
                    showBottomSheet();
                }
            }
        });
    }

    private void displayAutoDetectionInfo() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.auto_detection_info)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected void init() {
        mCurrentMode = mDevice.getSteeringCurrentMode();
        // The level is matched by exact intensity (1, 10, 30 or 100). Any other device value, for
        // example 50, gives Unknown.
        mI2GLightIntensity = I2GLightIntensity.fromIntensity(mDevice.getCurrentIntensity());
        isOccupancyActivated = mDevice.isOccupancyActivated();
        remainingTime = mDevice.getRemainingTime();
        isTimerEnabled = mDevice.isTimerEnabled();
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        mSeekBar.init(100, mCurrentMode != DeviceMode.OFF);

        // The slider is placed at the middle of the level's range. For example, Medium gives 50 +
        // (75 − 50) / 2 = 62, Low gives 12, and Full gives 75 + 26 / 2 = 88. Unknown gives −1 + 0
        // = −1.
        mProgress = mI2GLightIntensity.getMinProgress() + (mI2GLightIntensity.getMaxProgress() - mI2GLightIntensity.getMinProgress()) / 2;
        if (mCurrentMode == DeviceMode.OFF) {
            mIntensityImg.setImageResource(R.drawable.ic_light_off);
        } else if (mI2GLightIntensity != I2GLightIntensity.Unknown) {
            mIntensityImg.setImageResource(mI2GLightIntensity.getIcon());
        }
        mSeekBar.setProgress(mProgress);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // INVISIBLE rather than GONE keeps the row's space in the layout when the mode is OFF.
        mTimerLayout.setVisibility((mCurrentMode == DeviceMode.OFF) ? View.INVISIBLE : View.VISIBLE);

        boolean isLinkedToDimmer = false;
        // The auto-detection row is shown only when some heater in the device's place is at the
        // TOP native functional level and has a light attached. The loop stops at the first match.
        List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> i2gInSameRoom = DeviceHelper.INSTANCE.getI2GInSameRoom(mDevice.getPlaceOID());
        for (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint i2g : i2gInSameRoom) {
            if (i2g.getNativeFunctionalLevelState() == EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel.TOP && i2g.getLight() != null) {
                isLinkedToDimmer = true;
                break;
            }
        }
        mAutoDetectionLayout.setVisibility(isLinkedToDimmer ? VISIBLE : GONE);
        initAutoActivation();
        initRemainingTime();
    }

    private void initAutoActivation() {
        // The listener is detached around setChecked so that syncing the switch to device state
        // does not queue an occupancy request.
        mAutoDetectionSwitch.setOnCheckedChangeListener(null);
        mAutoDetectionSwitch.setChecked(isOccupancyActivated);
        mAutoDetectionSwitch.setOnCheckedChangeListener(onAutoActivationCheckChangeListener);
    }

    private void initRemainingTime() {
        mTimerSwitch.setOnCheckedChangeListener(null);
        mTimerSwitch.setChecked(isTimerEnabled);
        mTimerSwitch.setOnCheckedChangeListener(onTimerCheckChangeListener);

        // The value is divided by 60 before formatting, so 2400 becomes 40. Zero or negative
        // values hide the text.
        if (remainingTime > 0) {
            mRemainingTimeTxt.setVisibility(View.VISIBLE);
            mRemainingTimeTxt.setText(DeviceHelper.INSTANCE.getFormattedTimeValue(remainingTime / 60));
        } else {
            mRemainingTimeTxt.setVisibility(GONE);
        }
    }

    private void showBottomSheet() {
        BottomDeviceModeDurationControlView bottomSheetFragmentTimer = new BottomDeviceModeDurationControlView();
        // The hosting context must be a FragmentActivity, or this cast throws.
        FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        bottomSheetFragmentTimer.setListener(onBottomDeviceModeDurationListener);
        SparseIntArray values = new SparseIntArray();
        // Each key is 60 times its value (1200 with 20, up to 14400 with 240). That matches the
        // /60 used in initRemainingTime.
        values.put(1200, 20);
        values.put(2400, 40);
        values.put(3600, 60);
        values.put(14400, 240);
        bottomSheetFragmentTimer.setValues(values);
        bottomSheetFragmentTimer.setCancelable(false);
        // A maximum of 4 with step 1 gives one stop per entry in the four-entry table above.
        bottomSheetFragmentTimer.setMax(4);
        bottomSheetFragmentTimer.setStep(1);
        bottomSheetFragmentTimer.setTextIndicator(StringUtils.formatString(R.string.remaining_minutes, Collections.singletonList(new Pair<>("minutes", "%s"))));
        bottomSheetFragmentTimer.setText(getContext().getString(R.string.light_timer_question));
        bottomSheetFragmentTimer.show(ft, bottomSheetFragmentTimer.getTag());
    }

    @Override
    public void onDeviceModeSelected(DeviceMode mode) {
        super.onDeviceModeSelected(mode);
        // Mode changes are sent without delay. removeMessages still drops any queued SET_MODE, so
        // at most one is pending.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onSnackBarResultEvent(boolean result) {
        mSeekBar.showLoader();
    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        mSeekBar.showLoader();
    }

    @Override
    public void onSnackBarCancelEvent() {
        //Nothing to do
    }

    @Override
    public void onDeviceModeSetFinish() {
        mSeekBar.hideLoader();
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the icon follows the finger while dragging. Nothing is sent until the touch
            // ends.
            mIntensityImg.setImageResource(I2GLightIntensity.fromProgress(progress).getIcon());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mProgress = seekBar.getProgress();

            // A request goes out only when release lands in a different level. Dragging from 60 to
            // 70 stays Medium and sends nothing, while 60 to 80 sends 100 for Full.
            if (I2GLightIntensity.fromProgress(mProgress) != mI2GLightIntensity) {
                mI2GLightIntensity = I2GLightIntensity.fromProgress(mProgress);
                mSeekBar.showLoader();
                applyAction(mDevice.setIntensity(mI2GLightIntensity.getIntensity()));
            }
        }
    };

    /**
     * Each level pairs the intensity value sent to the device with a half-open slider range [min,
     * max) and an icon.
     */
    private enum I2GLightIntensity {
        Low     (1,   0,  25,  R.drawable.ic_light_1),
        Light   (10,  25, 50,  R.drawable.ic_light_10),
        Medium  (30,  50, 75,  R.drawable.ic_light_30),
        /**
         * The maximum of 101 keeps progress 100 inside Full's half-open range.
         */
        Full    (100, 75, 101, R.drawable.ic_light_100),
        /**
         * Negative values mark a device intensity that matches no level. Its icon is never applied
         * in updateDisplay.
         */
        Unknown (-1,  -1, -1,  -1);

        private int intensity;
        private int minProgress;
        private int maxProgress;
        private int icon;

        I2GLightIntensity(final int intensity, final int minProgress, final int maxProgress, final int icon) {
            this.intensity = intensity;
            this.minProgress = minProgress;
            this.maxProgress = maxProgress;
            this.icon = icon;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getMinProgress() {
            return minProgress;
        }

        public int getMaxProgress() {
            return maxProgress;
        }

        public int getIcon() {
            return icon;
        }

        public static I2GLightIntensity fromIntensity(int intensity) {
            for (I2GLightIntensity I2GLightIntensity : values()) {
                if (I2GLightIntensity.getIntensity() == intensity) {
                    return I2GLightIntensity;
                }
            }

            return Unknown;
        }

        public static I2GLightIntensity fromProgress(int progress) {
            // Up to Low's max
            if (progress < Low.getMaxProgress()) {
                return Low;
            }
            // From Full's min upward
            if (progress >= Full.getMinProgress()) {
                return Full;
            }
            // Others values
            for (I2GLightIntensity I2GLightIntensity : values()) {
                // Boundaries go to the upper level. Progress 50 falls outside Light's [25, 50) and
                // inside Medium's [50, 75).
                if (progress >= I2GLightIntensity.getMinProgress() && progress < I2GLightIntensity.getMaxProgress()) {
                    return I2GLightIntensity;
                }
            }
            return Unknown;
        }
    }
}
