/*
 * Adapts a domestic hot water heater, built from a JSON device description, to the app's home,
 * steering, settings, absence, programming and Wi-Fi screens. Getters turn raw device states into
 * app values: the numeric DHW mode state becomes a DHWMode and then an AUTO or MANUAL DeviceMode,
 * and capacity, target temperature and hot water consumption become shower counts. Setters do not
 * talk to the device; they build Command lists wrapped in ActionGroupWrapper objects for the
 * caller to run, and some also schedule a delayed local refresh on a Handler. getCurrentDeviceMode
 * caches the decoded mode in mDHWMode, which getMax and getMin read, and setTargetTemperature
 * raises a flag that isExecuting reports for about three seconds.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.models.RssiLevelState;
import com.drarefen.atlantic.models.WifiProductType;
import com.drarefen.atlantic.utils.DateUtils;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.dhw.ECSHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.dhw.DHWSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DHWToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.DomesticHotWaterProduction;
import com.drarefen.epos.extension.device.DeviceStateExtKt;
import com.drarefen.epos.extension.device.StringExtKt;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.manager.UserPreferencesManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DHWOperatingMode;
import com.drarefen.epos.models.TimeSlot;
import com.drarefen.epos.models.UserPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every device-facing interface the app's screens query; many interface methods near
 * the end return fixed values, while the shower, mode and boost logic above turns device states
 * into commands and labels.
 */
public class AtlanticDomesticHotWaterProduction extends DomesticHotWaterProduction implements IHomeDevice, ISettingsDevice, ISteeringDevice, IConsumptionDevice, IAbsenceDevice, IProgrammableDevice, IWifiDevice, IRefreshStatesDevice {

    /**
     * Capacity classes matched by getDHWCapacity; only CAP_200 and CAP_270 have rows in the shower
     * tables, so the other classes end on the default paths there (null, -1 or 0).
     */
    public enum DHWCapacity {
        CAP_100,
        CAP_150,
        CAP_200,
        CAP_250,
        CAP_270,
        UNKNOWN;
    }

    /**
     * Decoded form of the device's numeric DHW mode state: 0 is PI, 1 ECO_ACTIVE, 2 ECO_INACTIVE
     * and any other value UNKNOWN (see getDHWMode).
     */
    public enum DHWMode {
        ECO_ACTIVE,
        ECO_INACTIVE,
        PI,
        UNKNOWN
    }

    private static final String OLD_VERSION_STATE = "363831303038202020";

    /**
     * Last mode decoded by getCurrentDeviceMode; getMax and getMin call that method first so the
     * value is current when they read it. Null until the first call.
     */
    private DHWMode mDHWMode;
    /**
     * True from the moment setTargetTemperature builds its action until the delayed refresh runs
     * about three seconds later, making isExecuting report busy meanwhile. Set on the calling
     * thread, cleared on the main thread by the posted Runnable.
     */
    private boolean mRefreshIsExecuting = false;

    /**
     * Name of the user preference holding a capacity entered by the user, read only when the
     * device reports a capacity of -1.
     */
    private static final String CAPACITY_USER_PREFERENCE = "DHWCapacity";

    public AtlanticDomesticHotWaterProduction(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Resets the label of the shared DeviceMode.AUTO constant, which getContentMode may switch to
     * the eco-plus text for CE Wi-Fi devices, so the change does not outlive this instance. Any
     * exception is printed and ignored.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        try {
            DeviceMode.AUTO.setStringResource(R.string.mode_auto);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the boost action: an immediate operating-mode command, a delayed refresh of the boost
     * duration state 5000 ms later, and a hideable snackbar keyed on the device URL plus
     * BoostPlus. If no operating mode is known the immediate command list stays empty. Example:
     * activate true with duration 0 sends boost off, yet still posts setBoostModeDuration(0).
     */
    public ActionGroupWrapper getActionForBoost(final boolean activate, final int duration) {
        DHWOperatingMode currentMode = getCurrentOperatingModeState();
        List<Command> commandList = new ArrayList<>();
        List<Command> delayedCommandList = new ArrayList<>();

        if (currentMode != null) {
            // The first flag turns boost on only when activate is true and duration is positive;
            // the second copies the current absence flag, so starting or stopping boost leaves an
            // absence in place.
            commandList.add(DeviceCommandUtils.getCommandForDHWOperatingModeState(new DHWOperatingMode(activate && (duration > 0), currentMode.isAbsenceMode()).toJSON()));
        }

        if (activate) {
            // The duration is written one second later through a Handler bound to the calling
            // thread's Looper, so this must be called on a thread that has one, such as the main
            // thread. The write happens even if the returned action is never run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBoostModeDuration(duration);
                }
            }, 1000);
        }

        // Added whether or not activate is set, so stopping boost also re-reads the duration five
        // seconds after the action runs.
        delayedCommandList.add(DeviceCommandUtils.getCommandForRefreshBoostModeDuration());
        ActionGroupWrapper.DelayedAction delayedAction = new ActionGroupWrapper.DelayedAction(getDeviceUrl(), delayedCommandList, 5000);

        CustomSnackBar snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + "BoostPlus", R.string.snackbar_dhw_boost);
        // The group name ends in true or false depending on duration > 0, not on activate.
        return new ActionGroupWrapper("Start boost " + (duration > 0), getDeviceUrl(), commandList).delayedAction(delayedAction).snackBar(snackBar);
    }

    @Override
    public boolean isExecuting() {
        // Also reports busy while a target temperature refresh is pending, so callers treat the
        // device as still changing.
        return mRefreshIsExecuting || super.isExecuting();
    }

    @Override
    public String getHomeLabel() {
        return Atlantic.APP_RESOURCES.getString(R.string.atlantic_water_heating);
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        // Inflates the home row without attaching it to parent; ECSHomeView.init receives this
        // device to read its states.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ECSHomeView ecsHeatView = (ECSHomeView) layoutInflater.inflate(R.layout.dhw_home_item_view, parent, false);
        ecsHeatView.init(this);
        return ecsHeatView;
    }

    @Override
    public DeviceMode getCurrentDeviceMode() {
        // Refreshes the mDHWMode cache as a side effect. PI maps to AUTO, both ECO modes to
        // MANUAL, anything else to UNKNOWN.
        mDHWMode = getDHWMode();
        DeviceMode dhwDeviceMode;

        switch (mDHWMode) {
            case PI:
                dhwDeviceMode = DeviceMode.AUTO;
                break;
            case ECO_ACTIVE:
            case ECO_INACTIVE:
                dhwDeviceMode = DeviceMode.MANUAL;
                break;
            default:
                dhwDeviceMode = DeviceMode.UNKNOWN;
                break;
        }
        // An undecodable mode is shown as MANUAL while the boost duration is positive; otherwise
        // it stays UNKNOWN.
        if (dhwDeviceMode == DeviceMode.UNKNOWN && isBoost())
            dhwDeviceMode = DeviceMode.MANUAL;

        return dhwDeviceMode;
    }

    @Override
    public int getHomeModeColor() {
        // Highlighted colour only when operating mode capabilities exist and report energy demand;
        // a missing capabilities object counts as no demand.
        if (getOperatingModeCapabilities() == null)
            return R.color.home_disabled_mode_color;

        return getOperatingModeCapabilities().getEnergyDemandStatus() ? R.color.colorPrimary : R.color.home_disabled_mode_color;
    }

    public DHWMode getDHWMode() {
        // Example: a state of 1 yields ECO_ACTIVE. setDeviceMode sends these same numbers (0, 1 or
        // 2) through getCommandStringForDHWModeState.
        int dhwModeState = super.getDHWModeState();
        switch (dhwModeState) {
            case 0:
                return DHWMode.PI;
            case 1:
                return DHWMode.ECO_ACTIVE;
            case 2:
                return DHWMode.ECO_INACTIVE;
            default:
                return DHWMode.UNKNOWN;
        }
    }

    public DHWCapacity getDHWCapacity() {
        // -1 from the device means no capacity was reported, and the stored user preference is
        // consulted instead.
        int capacity = super.getCapacity();

        if (capacity == -1) {
            UserPreference userPreference = UserPreferencesManager.getInstance().getFirstUserPreferenceByName(CAPACITY_USER_PREFERENCE);
            if (userPreference != null) {
                // Integer.parseInt throws NumberFormatException if the stored value is not a whole
                // number, and nothing here catches it.
                capacity = Integer.parseInt(userPreference.getValue());
            }
        }

        // Every unmatched value, including -1 with no stored preference, maps to CAP_200, so this
        // method never returns UNKNOWN.
        switch (capacity) {
            case 100:
                return DHWCapacity.CAP_100;
            case 150:
                return DHWCapacity.CAP_150;
            case 200:
                return DHWCapacity.CAP_200;
            case 250:
                return DHWCapacity.CAP_250;
            case 270:
                return DHWCapacity.CAP_270;
            default:
                return  DHWCapacity.CAP_200; // fallback in case we didn't receive anything
        }
    }

    @Override
    public String getContentMode(Context context) {
        // A running boost overrides the mode label entirely.
        if (getBoostModeDuration() > 0)
        {
            return context.getString(R.string.boost_mode);
        }
        else
        {
            DeviceMode currentDHWMode = getCurrentDeviceMode();

            // The label is set on the shared AUTO constant, so it stays changed for every later
            // reader until getDeviceModes or finalize resets it. CE Wi-Fi devices get the eco-plus
            // text, others the plain auto text.
            if (currentDHWMode == DeviceMode.AUTO) {
                if (isCEWifi()) {
                    currentDHWMode.setStringResource(R.string.mode_eco_plus);
                } else {
                    currentDHWMode.setStringResource(R.string.mode_auto);
                }
            }
            // UNKNOWN is shown as a dash placeholder rather than a mode name.
            return currentDHWMode == DeviceMode.UNKNOWN ? "- -" : currentDHWMode.getString(context);
        }
    }

    /**
     * Builds a one-command action for the new target temperature and, separately, schedules a
     * refresh 3000 ms later on the main Looper. The refresh re-reads the target, clears
     * mRefreshIsExecuting and notifies DeviceManager listeners for this URL so screens redraw. The
     * timer starts when the action is built, not when it is executed.
     */
    public ActionGroupWrapper setTargetTemperature(final float temperature) {
        String header = "DHW set target temperature";
        Command command = DeviceCommandUtils.getPagosaCommandForDHWTargetTemperature(temperature);
        List<Command> commandsList = new ArrayList<>();
        commandsList.add(command);

        // Set before posting so isExecuting is already true when the caller receives the action.
        mRefreshIsExecuting = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTargetTemperature();
                mRefreshIsExecuting = false;
                DeviceManager.getInstance().notifyDeviceEvent(getDeviceUrl());
            }
        }, 3000);

        return new ActionGroupWrapper(header, getDeviceUrl(), commandsList);
    }

    /**
     * Maps a requested shower count to a target temperature action, the inverse of
     * getRequestedShowers. Only ECO modes with CAP_200 or CAP_270 have rows; from 50 degrees each
     * extra shower adds 5 degrees in ECO_ACTIVE and 4 in ECO_INACTIVE. Example: ECO_INACTIVE,
     * CAP_270, 6 showers gives 58. Any other mode, capacity or count returns null, builds no
     * command and leaves mRefreshIsExecuting untouched.
     */
    public ActionGroupWrapper setTotalShowers(int showers) {
        DHWCapacity capacity = getDHWCapacity();

        switch (getDHWMode()) {
            case ECO_ACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (showers == 2)
                            return setTargetTemperature(50);
                        if (showers == 3)
                            return setTargetTemperature(55);
                        break;
                    case CAP_270:
                        if (showers == 4)
                            return setTargetTemperature(50);
                        if (showers == 5)
                            return setTargetTemperature(55);
                        break;
                }
            break;
            case ECO_INACTIVE:
                switch (capacity) {
                    case CAP_200:
                        if (showers == 2)
                            return setTargetTemperature(50);
                        if (showers == 3)
                            return setTargetTemperature(54);
                        if (showers == 4)
                            return setTargetTemperature(58);
                        if (showers == 5)
                            return setTargetTemperature(62);
                        break;
                    case CAP_270:
                        if (showers == 4)
                            return setTargetTemperature(50);
                        if (showers == 5)
                            return setTargetTemperature(54);
                        if (showers == 6)
                            return setTargetTemperature(58);
                        if (showers == 7)
                            return setTargetTemperature(62);
                        break;
                }
                break;
        }
        return null;
    }

    public int getRequestedShowers() {
        // The target is compared with exact float equality, so only the table values 50, 54, 55,
        // 58 and 62 match; for example 56 gives -1.
        float targetTemperature = getTemperature();
        DHWCapacity capacity = getDHWCapacity();

        switch (getDHWMode()) {
            // -1 means the count cannot be derived; PI returns 0, matching getMax for PI.
            case UNKNOWN:
                return -1;
            case PI:
                return 0;
            case ECO_ACTIVE:
                // Example: ECO_ACTIVE with CAP_200 at 55 degrees gives 3, the same pair
                // setTotalShowers(3) writes.
                switch (capacity) {
                    case UNKNOWN:
                        return -1;
                    case CAP_270:
                        if (targetTemperature == 55)
                            return 5;
                        if (targetTemperature == 50)
                            return 4;
                        break;
                    case CAP_200:
                        if (targetTemperature == 55)
                            return 3;
                        if (targetTemperature == 50)
                            return 2;
                        break;
                }
                break;
            case ECO_INACTIVE:
                switch (capacity) {
                    case UNKNOWN:
                        return -1;
                    case CAP_270:
                        if (targetTemperature == 62)
                            return 7;
                        if (targetTemperature == 58)
                            return 6;
                        if (targetTemperature == 54)
                            return 5;
                        if (targetTemperature == 50)
                            return 4;
                        break;
                    case CAP_200:
                        if (targetTemperature == 62)
                            return 5;
                        if (targetTemperature == 58)
                            return 4;
                        if (targetTemperature == 54)
                            return 3;
                        if (targetTemperature == 50)
                            return 2;
                        break;
                }
                break;
        }

        return -1;
    }

    /**
     * Derives a full-shower count from getHotWaterConsumption using threshold tables chosen by
     * mode, capacity and, in ECO modes, the exact target temperature. Buckets are half-open: the
     * lower bound is included and the upper excluded, and the top bucket is the highest count for
     * that setting. A negative consumption matches no bucket, and unmatched temperatures or
     * capacities end at the final -1.
     */
    public int getNbFullShowers() {
        float targetTemperature = getTemperature();
        DHWMode dhwMode = getDHWMode();
        int conso = getHotWaterConsumption();
        DHWCapacity capacity = getDHWCapacity();

        switch (dhwMode) {
            case ECO_ACTIVE:
                switch (capacity) {
                    case UNKNOWN:
                        return -1;
                    case CAP_270:
                        // Example: at 55 degrees a consumption of 180 falls in 160 to 219 and
                        // gives 4; 220 or more gives the cap of 5.
                        if (targetTemperature == 55) {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130 && conso < 160)
                                return 3;
                            if (conso >= 160 && conso < 220)
                                return 4;
                            if (conso >= 220)
                                return 5;
                        }
                        // Reached when the temperature is not 55, or when it is 55 and consumption
                        // is negative; the 50 degree table tops out at 4 from 160.
                        if (targetTemperature == 50)
                        {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130 && conso < 160)
                                return 3;
                            if (conso >= 160)
                                return 4;
                        }
                        break;
                    case CAP_200:
                        // CAP_200 in ECO_ACTIVE caps at 3 for 55 degrees and 2 for 50, the same
                        // maximum getMax gives for this pair.
                        if (targetTemperature == 55) {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130)
                                return 3;
                        }
                        if (targetTemperature == 50)
                        {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100)
                                return 2;
                        }
                        break;
                }
                break;
            case ECO_INACTIVE:
                switch (capacity) {
                    case UNKNOWN:
                        return -1;
                    case CAP_270:
                        // At 62 degrees CAP_270 uses the whole ladder up to 7; the lower
                        // temperatures below cut the same thresholds off earlier, for example 54
                        // degrees stops at 5 from 220.
                        if (targetTemperature == 62) {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130 && conso < 160)
                                return 3;
                            if (conso >= 160 && conso < 220)
                                return 4;
                            if (conso >= 220 && conso < 290)
                                return 5;
                            if (conso >= 290 && conso < 350)
                                return 6;
                            if (conso >= 350)
                                return 7;
                        }
                        if (targetTemperature == 58) { // From 50°C to 62°C uses PI values
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130 && conso < 160)
                                return 3;
                            if (conso >= 160 && conso < 220)
                                return 4;
                            if (conso >= 220 && conso < 290)
                                return 5;
                            // In this branch, a negative consumption reaches the final return and
                            // yields -1, as in the other branches.
                            if (conso >= 290)
                                return 6;
                            return -1;
                        }
                        if (targetTemperature == 54) { // From 50°C to 62°C uses PI values
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130 && conso < 160)
                                return 3;
                            if (conso >= 160 && conso < 220)
                                return 4;
                            if (conso >= 220)
                                return 5;
                        }
                        if (targetTemperature == 50) { // From 50°C to 62°C uses PI values
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130 && conso < 160)
                                return 3;
                            if (conso >= 160)
                                return 4;
                        }
                        break;
                    case CAP_200:
                        // CAP_200 thresholds differ from CAP_270 at the fourth step: 130 to 179
                        // gives 3 and 180 to 219 gives 4. Example: 62 degrees with 200 gives 4.
                        if (targetTemperature == 62) {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130 && conso < 180)
                                return 3;
                            if (conso >= 180 && conso < 220)
                                return 4;
                            if (conso >= 220)
                                return 5;
                        }
                        if (targetTemperature == 58) {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130 && conso < 180)
                                return 3;
                            if (conso >= 180)
                                return 4;
                        }
                        if (targetTemperature == 54) {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100 && conso < 130)
                                return 2;
                            if (conso >= 130)
                                return 3;
                        }
                        if (targetTemperature == 50) {
                            if (conso >= 0 && conso < 50)
                                return 0;
                            if (conso >= 50 && conso < 100)
                                return 1;
                            if (conso >= 100)
                                return 2;
                        }
                        break;
                }
                break;
            // PI ignores the target temperature and uses only capacity and consumption. Example:
            // CAP_270 with 300 gives 6; CAP_200 with 300 gives its cap of 5.
            case PI:
                switch (capacity) {
                    case UNKNOWN:
                        return -1;
                    case CAP_270:
                        if (conso >= 0 && conso < 50)
                            return 0;
                        if (conso >= 50 && conso < 100)
                            return 1;
                        if (conso >= 100 && conso < 130)
                            return 2;
                        if (conso >= 130 && conso < 160)
                            return 3;
                        if (conso >= 160 && conso < 220)
                            return 4;
                        if (conso >= 220 && conso < 290)
                            return 5;
                        if (conso >= 290 && conso < 350)
                            return 6;
                        if (conso >= 350)
                            return 7;
                        break;
                    case CAP_200:
                        if (conso >= 0 && conso < 50)
                            return 0;
                        if (conso >= 50 && conso < 100)
                            return 1;
                        if (conso >= 100 && conso < 130)
                            return 2;
                        if (conso >= 130 && conso < 180)
                            return 3;
                        if (conso >= 180 && conso < 220)
                            return 4;
                        if (conso >= 220)
                            return 5;
                        break;
                }
                break;
            // UNKNOWN mode returns -1 without reading any table.
            default:
                return -1;
        }
        return -1;
    }

    /**
     * Largest selectable shower count for the current mode and capacity, equal to the top rows of
     * setTotalShowers. getCurrentDeviceMode is called only to refresh mDHWMode. Example:
     * ECO_INACTIVE with CAP_270 gives 7; PI and other capacities give 0.
     */
    public int getMax() {
        getCurrentDeviceMode();
        DHWCapacity capacity = getDHWCapacity();

        switch (mDHWMode) {
            case PI:
                return 0;
            case ECO_ACTIVE:
                switch (capacity) {
                    case CAP_200:
                        return 3;
                    case CAP_270:
                        return 5;
                }
            case ECO_INACTIVE:
                switch (capacity) {
                    case CAP_200:
                        return 5;
                    case CAP_270:
                        return 7;
                }
        }
        return 0;
    }

    /**
     * Smallest selectable shower count: 2 for CAP_200 and 4 for CAP_270 in both ECO modes, the 50
     * degree rows of setTotalShowers. PI and every other case give -1.
     */
    public int getMin() {
        getCurrentDeviceMode();
        DHWCapacity capacity = getDHWCapacity();

        switch (mDHWMode) {
            case PI:
                return -1;
            case ECO_ACTIVE:
                switch (capacity) {
                    case CAP_200:
                        return 2;
                    case CAP_270:
                        return 4;
                }
                break;
            case ECO_INACTIVE:
                switch (capacity) {
                    case CAP_200:
                        return 2;
                    case CAP_270:
                        return 4;
                }
                break;
        }
        return -1;
    }

    /**
     * Package-private; a positive boost duration is what getCurrentDeviceMode and getContentMode
     * treat as boost.
     */
    boolean isBoost() {
        return getBoostModeDuration() > 0;
    }

    @Override
    public String getModelState() {
        return getValueForDeviceStateName("io:ModelState");
    }

    @Override
    public String getPowerState() {
        return getValueForDeviceStateName("io:PowerState");
    }

    @Override
    public String getDevicePlace() {
        // Reports the root place name regardless of any room; isAssociatedToPlace also returns
        // false.
        return EPPlaceManager.getInstance().getRootPlace().getPlaceName();
    }

    @Override
    public float getRssiLevelState() {
        // CE Wi-Fi devices map their RSSI quality through RssiLevelState; others read the RSSI
        // level state as a float, where Float.MAX_VALUE is reported as 0.
        if (isCEWifi()) {
            return RssiLevelState.getValueFromState(getRSSIQuality());
        } else {
            float rssiLevelState = DeviceStateExtKt.toFloat(StringExtKt.state("core:RSSILevelState", this));
            return rssiLevelState == Float.MAX_VALUE ? 0 : rssiLevelState;
        }
    }

    @Override
    public boolean isDeviceAvailable() {
        return this.isEnabled() && this.isAvailable();
    }

    @Override
    public void deleteDevice() {
        // Passes true for both flags of DeviceManager.deleteDevice; their meaning is defined
        // there.
        DeviceManager.getInstance().deleteDevice(getDeviceUrl(), true, true);
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.IO;
    }

    @Override
    public String getDeviceName(boolean forceDisplay) {
        // A non-empty custom name from DeviceSoapManager wins; without one, the generic label is
        // returned only when forceDisplay is true, otherwise an empty string.
        String customName = DeviceSoapManager.getInstance().getNameForDeviceUrl(this.getDeviceUrl());
        if (!TextUtils.isEmpty(customName)) {
            return customName;
        } else if (forceDisplay) {
            return this.getHomeLabel();
        }

        return "";
    }

    @Override
    public String getSteeringLabel() {
        return getHomeLabel();
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {
        // Toolbar and steering views are inflated unattached and receive this device through
        // setDevice.
        DHWToolbarActionView toolbarActionView = (DHWToolbarActionView) LayoutInflater.from(context).inflate(R.layout.dhw_toolbar_action_view, parent, false);
        toolbarActionView.setDevice(this);
        return toolbarActionView;
    }

    public boolean isHeating() {
        // Heating when capabilities report energy demand or the heating status state is ON; &&
        // binds tighter than ||, so the null check guards only the status comparison.
        return (getOperatingModeCapabilities() != null && getOperatingModeCapabilities().getEnergyDemandStatus()) || getHeatingStatusState() != null && getHeatingStatusState() == EPOSDevicesStates.HeatingStatusState.ON;
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup parent) {
        DHWSteeringView dhwSteeringView = (DHWSteeringView) LayoutInflater.from(context).inflate(R.layout.dhw_steering_view, parent, false);
        dhwSteeringView.setDevice(this);
        return dhwSteeringView;
    }

    @Override
    public List<ISteeringDevice> getDevicesInRoom() {
        // An immutable one-element list: the heater is the only device in its steering room.
        return Collections.singletonList((ISteeringDevice) this);
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        ArrayList<DeviceMode> deviceModes = new ArrayList<>();

        // Resets the shared AUTO label that getContentMode may have changed to the eco-plus text,
        // so the mode picker shows the plain auto label. Only AUTO and MANUAL are offered.
        DeviceMode.AUTO.setStringResource(R.string.mode_auto);
        deviceModes.add(DeviceMode.AUTO);
        deviceModes.add(DeviceMode.MANUAL);

        return deviceModes;
    }

    @Override
    public String getSteeringAmbianceTemperature() {
        return getHomeAmbianceTemperature();
    }

    @Override
    public DeviceMode getSteeringCurrentMode() {
        return getCurrentDeviceMode();
    }

    /**
     * Builds the action for AUTO or MANUAL. A mode command is added only when the device is not
     * already in the requested mode, but the snackbar is attached either way, so a repeated
     * request returns an action with no commands. AUTO writes 0; MANUAL writes 1 when
     * forceMemoryMode is true, else 2, which getDHWMode reads back as ECO_ACTIVE or ECO_INACTIVE.
     * Any other DeviceMode gives no command and no snackbar.
     */
    public ActionGroupWrapper setDeviceMode(final DeviceMode deviceMode, boolean forceMemoryMode) {
        List<Command> stringCommandList = new ArrayList<>();
        CustomSnackBar snackBar = null;
        DeviceMode currentDeviceMode = getSteeringCurrentMode();

        switch (deviceMode) {
            case AUTO:
                if (currentDeviceMode != DeviceMode.AUTO)
                    stringCommandList.add(DeviceCommandUtils.getCommandStringForDHWModeState(0));
                snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + deviceMode.toString(), R.string.snackbar_dhw_auto);
                break;

            case MANUAL:
                if (currentDeviceMode != DeviceMode.MANUAL)
                    stringCommandList.add(DeviceCommandUtils.getCommandStringForDHWModeState(forceMemoryMode ? 1 : 2));
                // CE Wi-Fi devices get a two-button snackbar keyed on SetOperatingRange, whose
                // message and second button depend on isProgActive: program texts when active,
                // manual and cancel texts otherwise.
                if (isCEWifi()) {
                    snackBar = SnackBarHelper.getCustomActionSnackBar(getDeviceUrl() + "#" + "SetOperatingRange", isProgActive() ? R.string.snackbar_dhw_prog : R.string.snackbar_dhw_manual, R.string.ok, isProgActive() ? R.string.program : R.string.cancel, isProgActive()).setIsSnackbarHideable(true);
                } else {
                    snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + deviceMode.toString(), R.string.snackbar_dhw_manual);
                }
                break;
        }

        return new ActionGroupWrapper("Set device mode : " + deviceMode.toString(), Collections.singletonList(getDeviceUrl()), stringCommandList).snackBar(snackBar);
    }

    public boolean isProgActive() {
        // Programming counts as active only in the PACPROG_ELECPROG range;
        // getActionForSetOperatingRange switches between this range and PAC24H_ELEC24H.
        return getOperatingRange() == EPOSDevicesStates.OperatingRangeState.PACPROG_ELECPROG;
    }

    public ActionGroupWrapper getActionForSetOperatingRange(boolean active) {
        EPOSDevicesStates.OperatingRangeState operatingRangeState = active ? EPOSDevicesStates.OperatingRangeState.PACPROG_ELECPROG : EPOSDevicesStates.OperatingRangeState.PAC24H_ELEC24H;
        Command command = DeviceCommandUtils.getCommandForSetOperatingRangeState(operatingRangeState);

        return new ActionGroupWrapper("Set operating range ", getDeviceUrl(), command);
    }

    public boolean userShouldSetCapacity() {
        // True only for one specific controllable name, compared ignoring case; a null
        // controllable gives false.
        return getControllable() != null && getControllable().equalsIgnoreCase("io:AtlanticDomesticHotWaterProductionIOComponent");
    }

    public void requestDailyHistoryForHeatPump(long fromTimeStamp, long toTimeStamp) {
        // Both history requests ask SensorHistoryValuesManager for daily stacked values of an
        // operating time state between the two timestamps; results arrive through that manager,
        // not as a return value.
        SensorHistoryValuesManager.getInstance().startGetDailyStackedHistoryValues(getDeviceUrl(), fromTimeStamp, toTimeStamp, "io:HeatPumpOperatingTimeState");
    }

    public void requestDailyHistoryForElectricalBooster(long fromTimeStamp, long toTimeStamp) {
        SensorHistoryValuesManager.getInstance().startGetDailyStackedHistoryValues(getDeviceUrl(), fromTimeStamp, toTimeStamp, "io:ElectricBoosterOperatingTimeState");
    }

    @Override
    public boolean isWinkableDevice() {
        return false;
    }

    @Override
    public boolean displayAmbianceTemperature() {
        return false;
    }

    @Override
    public boolean shouldDisplayConso() {
        return false;
    }

    @Override
    public List<Command> getCommandsForAwayMode(Date fromDate, Date toDate, boolean isScheduled) {
        // Both dates are truncated to local midnight so the day count depends only on calendar
        // days, not times of day. The commands switch the operating mode to absence with boost
        // off, then set the away duration to that count.
        Calendar calStartDate = Calendar.getInstance();
        calStartDate.setTime(fromDate);
        calStartDate.set(Calendar.HOUR_OF_DAY, 0);
        calStartDate.set(Calendar.MINUTE, 0);
        calStartDate.set(Calendar.SECOND, 0);
        calStartDate.set(Calendar.MILLISECOND, 0);

        Calendar calEndDate = Calendar.getInstance();
        calEndDate.setTime(toDate);
        calEndDate.set(Calendar.HOUR_OF_DAY, 0);
        calEndDate.set(Calendar.MINUTE, 0);
        calEndDate.set(Calendar.SECOND, 0);
        calEndDate.set(Calendar.MILLISECOND, 0);

        // Example: an evening start and a morning end three calendar days later truncate to
        // midnights exactly three days apart.
        int days = (int) DateUtils.daysBetween(calStartDate.getTime(), calEndDate.getTime());
        DHWOperatingMode dhwOperatingMode = new DHWOperatingMode(false, true);

        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForDHWOperatingModeState(dhwOperatingMode.toJSON()));
        commands.add(DeviceCommandUtils.getCommandForAwayModeDuration(days));

        return commands;
    }

    @Override
    public List<Command> getCommandsForEndAwayMode(Date endDate) {
        // Ending absence clears both the boost and absence flags and sets the away duration to 0,
        // the value isInAbsence tests.
        DHWOperatingMode dhwOperatingMode = new DHWOperatingMode(false, false);

        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForDHWOperatingModeState(dhwOperatingMode.toJSON()));
        commands.add(DeviceCommandUtils.getCommandForAwayModeDuration(0));

        return commands;
    }

    @Override
    public String getAbsenceTemperature() {
        return getHomeAmbianceTemperature();
    }

    @Override
    public boolean isInAbsence() {
        // Absence comes from the device's away duration, not from local absence dates, whose
        // getters return null.
        return this.getAwayModeDuration() > 0;
    }

    @Override
    public String getProgrammationLabel() {
        return getHomeLabel();
    }

    @Override
    public DeviceMode getProgrammationMode() {
        return DeviceMode.PROG;
    }

    @Override
    public List<IProgrammableDevice> getProgDevicesInSameRoom() {
        return Collections.singletonList((IProgrammableDevice) this);
    }

    @Override
    public List<Command> getScheduledCommandsToExecute(Date scheduleDate, Date endDate) {
        return null;
    }

    @Override
    public List<AtlanticTimeSlot> getTimeSlots(int dayIndex) {
        List<AtlanticTimeSlot> timeSlots = new ArrayList<>();
        String inHeatLabel = Atlantic.APP_RESOURCES.getString(R.string.in_heat);

        for (TimeSlot slot : getProgrammingSlots()) {

            // Skip empty slots
            if (isEmptySlot(slot)) {
                continue;
            }

            //Check if the slot spans midnight
            if (slot.getStopHour() < slot.getStartHour()) {
                //Slot 1 : from start time to midnight
                AtlanticTimeSlot slot1 = new AtlanticTimeSlot();
                slot1.setStartHour(slot.getStartHour());
                slot1.setStartMin(slot.getStartMinute());
                slot1.setStopHour(24);
                slot1.setStopMin(0);
                slot1.setDescription(inHeatLabel);
                slot1.setColor(getTimeSlotColor());
                slot1.setLabel(slot.getLabel());

                //Slot 2 : from midnight to stop time
                AtlanticTimeSlot slot2 = new AtlanticTimeSlot();
                slot2.setStartHour(0);
                slot2.setStartMin(0);
                slot2.setStopHour(slot.getStopHour());
                slot2.setStopMin(slot.getStopMinute());
                slot2.setDescription("");
                slot2.setColor(getTimeSlotColor());
                slot2.setLabel(slot.getLabel());

                // Add both slots
                timeSlots.add(slot1);
                timeSlots.add(slot2);
            } else {
                //Add the slot normally if there is no midnight spanning
                AtlanticTimeSlot slot1 = new AtlanticTimeSlot(slot, getTimeSlotColor());
                slot1.setDescription(inHeatLabel);
                timeSlots.add(slot1);
            }
        }
        return timeSlots;
    }

    /**
     * Counts non-empty slots with the same test getTimeSlots uses, so canAddSlot agrees with what
     * is displayed.
     */
    private int getValidTimeSlotsCount() {
        int validSlots = 0;
        for (TimeSlot timeSlot : getProgrammingSlots()) {
            if (!isEmptySlot(timeSlot)) {
                validSlots++;
            }
        }
        return validSlots;
    }

    /**
     * A slot is empty when its start equals its stop, which includes the all-zero slot. Example:
     * 07:30 to 07:30 is empty; 00:00 to 00:15 is not.
     */
    private boolean isEmptySlot(TimeSlot slot) {
        return (slot.getStartHour() == 0 && slot.getStartMinute() == 0
                && slot.getStopHour() == 0 && slot.getStopMinute() == 0)
                || (slot.getStartHour() == slot.getStopHour() && slot.getStartMinute() == slot.getStopMinute());
    }

    @Override
    public boolean canAddSlot(int dayIndex) {
        // Day-independent: compares the device-wide count of non-empty slots with getMaxTimeSlots,
        // which is 2.
        return getValidTimeSlotsCount() < getMaxTimeSlots();
    }

    @Override
    public String saveTimeSlotsForDay(int dayIndex, List<AtlanticTimeSlot> timeSlotList) {
        JSONObject programSlots = new JSONObject();
        try {
            programSlots.put("slot1", timeSlotList.get(0).toI2GJsonObject());
            if (timeSlotList.size() > 1) {
                programSlots.put("slot2", timeSlotList.get(1).toI2GJsonObject());
            } else {
                AtlanticTimeSlot emptySlot = new AtlanticTimeSlot();
                programSlots.put("slot2", emptySlot.toI2GJsonObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return setProgrammingSlots(programSlots, "Set programming slots");
    }

    @Override
    public int getTimeSlotColor() {
        return R.color.gradient_blue;
    }

    @Override
    public int getMaxTimeSlots() {
        // Matches the two keys, slot1 and slot2, that saveTimeSlotsForDay writes.
        return 2;
    }

    /*
     * PLACEHOLDERS
     */

    @Override
    public int getHomeBackgroundColor() {
        return R.color.home_background_grey;
    }

    @Override
    public boolean isWeekViewRequired() {
        return false;
    }

    @Override
    public float getDeviceMinTargetTemperature() {
        return 0;
    }

    @Override
    public float getDeviceMaxTargetTemperature() {
        return 0;
    }

    @Override
    public boolean hasConso() {
        return false;
    }

    @Override
    public boolean showInSettings() {
        return true;
    }

    @Override
    public boolean shouldBeOnHome() {
        return true;
    }

    @Override
    public boolean isPodDevice() {
        return false;
    }

    @Override
    public boolean isProgAllowed() {
        return false;
    }

    @Override
    public String getMessageForProgUnavailable() {
        return null;
    }

    @Override
    public boolean canEditProg() {
        return true;
    }

    @Override
    public String getProgEcoLabel() {
        return "";
    }

    @Override
    public float getProgComfortTemperature() {
        return Float.MAX_VALUE;
    }

    @Override
    public float getProgEcoTemperature() {
        return Float.MAX_VALUE;
    }

    @Override
    public int getProgInterval() {
        return 15;
    }

    @Override
    public void onProgSaveComplete() {

    }

    @Override
    public ATAction requiresProgAction() {
        return null;
    }

    @Override
    public boolean isAssociatedToPlace() {
        // The three place getters all return false, so the heater is never tied to or shown with a
        // room.
        return false;
    }

    @Override
    public boolean hasToBeAssociatedToPlace() {
        return false;
    }

    @Override
    public boolean showPlace() {
        return false;
    }

    @Override
    public String getContentValue(Context context) {
        return null;
    }

    @Override
    public String getAbsenceLabel() {
        return null;
    }

    @Override
    public Date getDeviceAbsenceStartDate() {
        return null;
    }

    @Override
    public Date getDeviceAbsenceEndDate() {
        return null;
    }

    @Override
    public boolean isInLocalAbsence() {
        return false;
    }

    @Override
    public boolean shouldUpdateAbsenceCommands() {
        return true;
    }

    @Override
    public boolean canEditSlot() {
        return true;
    }

    @Override
    public List<Action> getActionsForCopyProgrammation(int dayIndex, List<Integer> days) {
        return null;
    }

    @Override
    public boolean hasWarning() {
        return false;
    }

    @Override
    public String getHomeAmbianceTemperature() {
        // Fixed placeholder text; getSteeringAmbianceTemperature and getAbsenceTemperature return
        // this same value.
        return "--";
    }

    @Override
    public boolean displayAbsenceTemperature() {
        return false;
    }

    @Override
    public boolean canBeMoved() {
        return false;
    }

    /**
     * Fixed duration bounds with no device state involved: total slot duration between 8 and 14,
     * slot 1 at least 4 and slot 2 at least 2.
     */
    public float getSlotsMinDuration() {
        return 8f;
    }

    public float getSlotsMaxDuration() {
        return 14f;
    }

    public float getSlot1MinDuration() {
        return 4f;
    }

    public float getSlot2MinDuration() {
        return 2f;
    }

    @Override
    public WifiProductType getWifiProductType() {
        return WifiProductType.dhw;
    }

    @Override
    public List<String> getDeviceStatesToCheck() {
        // Only CE Wi-Fi devices list states to check; every other device gets an empty, mutable
        // list.
        List<String> statesToCheck = new ArrayList<>();
        if (this.isCEWifi()) {
            statesToCheck.add("modbuslink:OperatingRangeState");
            statesToCheck.add("core:HeatingStatusState");
            statesToCheck.add("modbuslink:DHWCapacityState");
            statesToCheck.add("core:NumberOfTankState");
            statesToCheck.add("core:MinimalShowerManualModeState");
            statesToCheck.add("core:MaximalShowerManualModeState");
        }
        return statesToCheck;
    }
}
