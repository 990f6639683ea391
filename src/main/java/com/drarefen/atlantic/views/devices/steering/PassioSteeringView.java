/*
 * Steering view for an electrical heater that maps a 0–100 seek bar onto discrete heating levels.
 * When the user releases the thumb, its progress is resolved to a level through fromProgress, and
 * a command is sent only if the level changed. Mode selections are posted to a main-thread
 * handler, which sends the level together with the selected mode when that mode differs from the
 * current one. init copies the device's mode and target level into fields, and updateDisplay
 * re-centres the thumb in that level's band unless the bar is busy. isUpdatingMode marks a pending
 * mode change so that onDeviceModeSetFinish records the selected mode on the device.
 */
package com.drarefen.atlantic.views.devices.steering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.NewSeekBar;
import com.drarefen.epos.device.EPOSDevicesStates;

public class PassioSteeringView extends DeviceSteeringView<AtlanticAtlanticElectricalHeater> {

    /**
     * Each level owns a half-open progress band [min, max); COMFORT's max of 101 keeps progress
     * 100 inside it. OFF (50, 50) and UNKOWN (0, 0) have empty bands, so the band loop in
     * fromProgress never selects them.
     */
    private enum PassioHeatingLevel {
        COMFORT(EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT,
                R.string.atlantic_heater_mode_comfort, 80, 101),
        COMFORT1(EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT_1,
                R.string.atlantic_heater_mode_comfort_1, 60, 80),
        COMFORT2(EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT_2,
                R.string.atlantic_heater_mode_comfort_2, 40, 60),
        ECO(EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO,
                R.string.atlantic_heater_mode_eco, 20, 40),
        FROST_PROTECTION(EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION,
                R.string.atlantic_heater_mode_frost, 0, 20),
        OFF(EPOSDevicesStates.AtlanticElectricalHeaterModeState.OFF, R.string.mode_off, 50, 50),
        UNKOWN(EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN, -1, 0, 0);

        private EPOSDevicesStates.AtlanticElectricalHeaterModeState heatingLevel;
        private int stringId;
        private int minProgress;
        private int maxProgress;

        PassioHeatingLevel(
                EPOSDevicesStates.AtlanticElectricalHeaterModeState heatingLevel,
                int stringId,
                int minProgress,
                int maxProgress) {
            this.heatingLevel = heatingLevel;
            this.stringId = stringId;
            this.minProgress = minProgress;
            this.maxProgress = maxProgress;
        }

        public EPOSDevicesStates.AtlanticElectricalHeaterModeState getHeatingLevel() {
            return heatingLevel;
        }

        public int getStringId() {
            return stringId;
        }

        public int getMinProgress() {
            return minProgress;
        }

        public int getMaxProgress() {
            return maxProgress;
        }

        /**
         * Linear scan comparing by identity; any state without a matching constant yields UNKOWN.
         */
        static PassioHeatingLevel fromHeatingLevel(
                EPOSDevicesStates.AtlanticElectricalHeaterModeState heatingLevel) {
            for (PassioHeatingLevel level : PassioHeatingLevel.values()) {
                if (level.getHeatingLevel() == heatingLevel) {
                    return level;
                }
            }
            return UNKOWN;
        }

        /**
         * Examples: 0 hits the FROST_PROTECTION shortcut; 20 falls in ECO's [20, 40); 60 falls in
         * COMFORT1; 80 and 100 both fall in COMFORT's [80, 101).
         */
        static PassioHeatingLevel fromProgress(int progress) {
            PassioHeatingLevel[] levels = PassioHeatingLevel.values();

            if (progress >= COMFORT.getMaxProgress()) {
                return COMFORT;
            } else if (progress <= FROST_PROTECTION.getMinProgress()) {
                return FROST_PROTECTION;
            }

            for (PassioHeatingLevel level : levels) {
                if (progress >= level.getMinProgress() && progress < level.getMaxProgress()) {
                    return level;
                }
            }

            return UNKOWN;
        }
    }

    /**
     * Message code for the mode-change request posted from onDeviceModeSelected.
     */
    private static final int SET_MODE = 400;

    private NewSeekBar mNewSeekBar;
    private TextView mHeatingLevelTxt;
    /**
     * Band form of mHeatingLevel; init and onStopTrackingTouch set both fields, but setDeviceMode
     * changes only mHeatingLevel.
     */
    private PassioHeatingLevel mPassioHeatingLevel;
    private EPOSDevicesStates.AtlanticElectricalHeaterModeState mHeatingLevel;
    private int mProgress;
    /**
     * Set when setDeviceMode sends a level with a mode, and cleared once onDeviceModeSetFinish has
     * recorded that mode on the device.
     */
    private boolean isUpdatingMode = false;

    /**
     * Bound to the main looper, so setDeviceMode runs on the UI thread; re-selecting the mode
     * already in effect sends nothing.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == SET_MODE && mSelectedMode != mCurrentMode) {
                setDeviceMode();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the label follows the drag; no command is sent until the touch ends.
            if (mCurrentMode == DeviceMode.OFF) {
                mHeatingLevelTxt.setText("--");
            } else {
                mHeatingLevelTxt.setText(getResources().getString(PassioHeatingLevel.fromProgress(progress).getStringId()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mProgress = seekBar.getProgress();

            // A command is sent only when the drop crosses a band boundary, e.g. moving from 50 to
            // 55 stays in COMFORT2's [40, 60) and sends nothing.
            if (PassioHeatingLevel.fromProgress(mProgress) != mPassioHeatingLevel) {
                mPassioHeatingLevel = PassioHeatingLevel.fromProgress(mProgress);
                mHeatingLevel = mPassioHeatingLevel.getHeatingLevel();

                // In PROG mode a long snackbar anchored to the seek bar is shown, and the level is
                // still sent.
                if (mCurrentMode == DeviceMode.PROG) {
                    SnackBarHelper.getSimpleSnackBar(Atlantic.APP_RESOURCES.getString(R.string.passio_prog_next_change))
                            .setDuration(
                                    CustomSnackBar.SnackBarDuration.LONG
                            )
                            .setView(mNewSeekBar).show();
                }

                mNewSeekBar.showLoader();
                // A null mode sends the level alone, unlike setDeviceMode, which also passes the
                // selected mode.
                applyAction(mDevice.setHeatingLevel(
                 mPassioHeatingLevel.getHeatingLevel(), null));
            }
        }
    };

    public PassioSteeringView(Context context) {
        super(context);
    }

    public PassioSteeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassioSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Fills the state fields that updateDisplay renders and that the listeners compare
        // against.
        mCurrentMode = mDevice.getSteeringCurrentMode();
        mHeatingLevel = mDevice.getCurrentTargetHeatingLevel();
        mPassioHeatingLevel = PassioHeatingLevel.fromHeatingLevel(mHeatingLevel);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNewSeekBar = findViewById(R.id.passio_seekbar);
        mHeatingLevelTxt = findViewById(R.id.heating_level_textView);

        mNewSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        // While the loader is up, the redraw is skipped so the thumb isn't moved during a pending
        // command.
        if (mNewSeekBar.isBusy()) {
            return;
        }

        // Sets a maximum of 100; the second argument is true only when neither the mode nor the
        // level is OFF.
        mNewSeekBar.init(100, mCurrentMode != DeviceMode.OFF && mHeatingLevel != EPOSDevicesStates.AtlanticElectricalHeaterModeState.OFF);
        // Place the thumb in the middle of the current level's range
        mProgress = mPassioHeatingLevel.getMinProgress()
         + (mPassioHeatingLevel.getMaxProgress() - mPassioHeatingLevel.getMinProgress()) / 2;

        // Midpoints with integer division: COMFORT gives 80 + 21/2 = 90, ECO gives 30, OFF gives
        // 50 and UNKOWN gives 0.
        mNewSeekBar.setProgress(mProgress);

        try {
            if (mCurrentMode == DeviceMode.OFF) {
                mHeatingLevelTxt.setText("--");
            } else {
                mHeatingLevelTxt.setText(getResources().getString(mPassioHeatingLevel.getStringId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDeviceMode() {
        isUpdatingMode = true;
        // Selecting OFF forces the OFF level, and going from OFF to MANUAL forces COMFORT; any
        // other change keeps the last level.
        if (mSelectedMode == DeviceMode.OFF) {
            mHeatingLevel = EPOSDevicesStates.AtlanticElectricalHeaterModeState.OFF;
        } else if (mCurrentMode == DeviceMode.OFF && mSelectedMode == DeviceMode.MANUAL) {
            mHeatingLevel = EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT;
        }

        applyAction(mDevice.setHeatingLevel(mHeatingLevel, mSelectedMode));
    }

    @Override
    public void onDeviceModeSelected(DeviceMode mode) {
        super.onDeviceModeSelected(mode);
        // Dropping any queued message first collapses rapid selections into one send, which reads
        // mSelectedMode when it is handled.
        mHandler.removeMessages(SET_MODE);
        mHandler.sendEmptyMessage(SET_MODE);
    }

    @Override
    public void onSnackBarResultEvent(boolean result) {
        mNewSeekBar.hideLoader();
    }

    @Override
    public void onSnackBarOkEvent() {
        super.onSnackBarOkEvent();
        // Shows the loader again after the user confirms the snackbar.
        mNewSeekBar.showLoader();
    }

    @Override
    public void onSnackBarCancelEvent() {

    }

    @Override
    public void onDeviceModeSetFinish() {
        mNewSeekBar.hideLoader();

        // Only a send from setDeviceMode stores the selected mode on the device; level changes
        // from the seek bar leave the flag false.
        if (isUpdatingMode) {
            mDevice.setDeviceMode(mSelectedMode);
            isUpdatingMode = false;
        }
    }
}
