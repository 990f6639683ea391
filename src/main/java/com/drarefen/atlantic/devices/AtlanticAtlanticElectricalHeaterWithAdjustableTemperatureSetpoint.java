/*
 * Connects one heater device model to the app's home, steering, programming, settings, absence and
 * temperature screens. Most write paths build commands with DeviceCommandUtils and target every
 * heater returned by getI2GUrlsInSameRoom. They either return the commands inside an
 * ActionGroupWrapper for the caller to run, or apply them at once through ExecutionManager. The
 * displayed mode, temperature and program slots are all derived from three inputs: the operating
 * mode state, the current target heating level, and whether the place has an assisted time program
 * rule. addState copies most incoming states to twin devices that share the same coexistence id,
 * so twins stay in step. Deletion runs in order: removal from the assisted rule when one exists,
 * then a twinning exit command, then local removal.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.prog.temperature.I2GTemperatureFragment;
import com.drarefen.atlantic.helpers.ActionHelper;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.helpers.TimeProgramHelper;
import com.drarefen.atlantic.middleware.manager.AssistedTimeProgramManager;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.I2GHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.I2GSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.I2GToolbarActionView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.extension.device.DeviceStateExtKt;
import com.drarefen.epos.extension.device.StringExtKt;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.manager.DeviceAreaManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.models.Place;
import com.drarefen.epos.models.TimeSlot;
import com.drarefen.epos.parsers.JSONTimeProgramParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint extends AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
        implements IHomeDevice, IProgrammableDevice, ISettingsDevice, ISteeringDevice, IAbsenceDevice, IConsumptionDevice, IProgTemperatureDevice, IAssistedProgrammableDevice {

    private static final String DIVALI = "DIVALI";
    private static final String GYALI = "GYALI";
    private static final String BOLERO = "BOLERO";
    private static final String KENYA = "KENYA";
    private static final String IRISIUM = "IRISIUM";
    private static final String EQUATEUR = "EQUATEUR";
    private static final String BILBAO = "BILBAO";
    private static final String GALAPAGOS = "GALAPAGOS";
    private static final String ONIRIS = "ONIRIS";
    private static final String MYTHIC = "MYTHIC";
    private static final String OVATION = "OVATION";
    private static final String CALISSIA = "CALISSIA";
    private static final String MALAO = "MALAO";
    private static final String MARADJA = "MARADJA";
    private static final String TATOU = "TATOU";
    private static final String EMOTION = "EMOTION";

    /**
     * These two are not final, unlike the other limits. Reassigning them changes what
     * getMinComfortTemperature and getMaxComfortTemperature report, the latter only when the
     * device gives no maximum of its own.
     */
    public static float TEMP_COMFORT_MIN = 12.0F;
    public static float TEMP_COMFORT_MAX = 28.0F;
    /**
     * Shown and returned as the temperature whenever the target heating level is frost protection.
     * It is also the minimum target temperature and the setpoint sent when away mode starts.
     */
    public static final float TEMPERATURE_FROST = 7.0F;
    public static final float TEMPERATURE_ECO_MAX = 19.0F;
    /**
     * These are the bounds passed to TemperatureHelper.capValue in getEcoTemp, so the eco value
     * stays between 10 and 19 degrees.
     */
    public static final float TEMPERATURE_ECO_MIN = 10.0F;
    public static final float TEMPERATURE_MIN = 12.0F;
    public static final float TEMPERATURE_MAX = 28.0F;
    public static final float LOWERING_MAX = 9.0F;
    public static final float LOWERING_MIN = 2.0F;
    
    public AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint() {
    }

    public AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * A Wi-Fi device is addressed alone. Otherwise the URLs of the heaters DeviceHelper finds for
     * this place are collected, in its order. Nearly every command this class sends is aimed at
     * this list, so a room-wide change reaches each heater in it.
     */
    public List<String> getI2GUrlsInSameRoom() {
        if (isWifi()) {
            return Collections.singletonList(getDeviceUrl());
        }
        List<String> ids = new ArrayList<>();
        for (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint i2g : DeviceHelper.INSTANCE.getI2GInSameRoom(getPlaceOID())) {
            ids.add(i2g.getDeviceUrl());
        }
        return ids;
    }

    /**
     * Scans all set-up devices except sensors and keeps each heater of the base type that has a
     * different URL (case ignored) and the same coexistence id. When this device's own id is null,
     * equalsIgnoreCase(null) is false, so the list comes back empty.
     */
    public List<AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> getTwins() {
        List<AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> twins = new ArrayList<>();
        for (Device device : DeviceManager.getInstance().getAllSetupDevicesExceptSensors()) {
            if (device instanceof AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
                AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint twin = (AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) device;

                // The URL check keeps this device out of its own twin list, and the null check
                // skips twins that have no coexistence id.
                if (!twin.getDeviceUrl().equalsIgnoreCase(getDeviceUrl()) &&
                        twin.getCoExistanceId() != null &&
                        twin.getCoExistanceId().equalsIgnoreCase(getCoExistanceId()) )
                    twins.add(twin);
            }
        }
        return twins;
    }

    /**
     * Only the AUTO and PROG operating modes are read. AUTO parses io:AutoProgramState with
     * parseAutoProgram, and PROG parses core:TimeProgramState with parse. A missing state, a
     * failed parse or any other operating mode gives UNKNOWN. A new parser is made on each call,
     * so no parsed data carries over between calls.
     */
    @Override
    public EPOSDevicesStates.AtlanticElectricalHeaterModeState getCurrentTargetHeatingLevelInProg() {
        JSONTimeProgramParser parser = new JSONTimeProgramParser();
        if (getOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.AUTO) {
            DeviceState state = findStateWithName("io:AutoProgramState");
            if (state == null)
                return EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN;
            boolean hasParsed = parser.parseAutoProgram(state.getValue());
            if (hasParsed) {
                return parser.getCurrentAutoProgMode();
            }
        }
        else if (getOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.PROG) {
            DeviceState state = findStateWithName("core:TimeProgramState");
            if (state == null)
                return EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN;
            boolean hasParsed = parser.parse(state.getValue());
            if (hasParsed) {
                return parser.getCurrentProgMode();
            }
        }
        return EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN;
    }

    /**
     * Returns null unless the derived device mode is AUTO. A non-blank expected presence value
     * parsed by DeviceHelper wins. Otherwise the auto program is searched, starting from now.
     */
    public String getNextExpectedPresence() {
        if (getCurrentDeviceMode() == DeviceMode.AUTO) {
            String expected = getExpectedPresence();
            if (expected != null && !expected.trim().isEmpty()) {
                String nextPresence = DeviceHelper.INSTANCE.parseExpectedPresence(expected);
                if (nextPresence != null && !nextPresence.trim().isEmpty())
                    return nextPresence;
            }
            // Fallback search over the auto program, from the current day and time. Days use
            // Calendar.DAY_OF_WEEK numbering, where Sunday is 1 and Saturday is 7.
            Date now = new Date();
            Calendar todayCalendar = new GregorianCalendar();
            todayCalendar.setTime(now);
            int today = todayCalendar.get(Calendar.DAY_OF_WEEK);

            int hour = todayCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = todayCalendar.get(Calendar.MINUTE);

            List<TimeSlot> slots;
            int day = today;
            do {
                slots = getAutoProgramForDay(day);
                // Today is only examined when its slot list is non-null, and then the method
                // always returns from inside this block. So the loop moves on to later days only
                // when today's list is null.
                if (day == today && slots != null) {
                    for (TimeSlot slot : slots) {
                        // Returns the first slot of today that isAfter reports as later than the
                        // current hour and minute.
                        if (slot.isAfter(hour, minute)) {
                            return DeviceHelper.INSTANCE.timeslotToString(slot);
                        }
                    }
                    // Reached when today's list exists but no slot is later than now, including an
                    // empty list. No later day is read in that case.
                    return Atlantic.APP_RESOURCES.getString(R.string.next_presence_expected_tomorrow);
                }
                // Adds one real day, which rolls the week over. Saturday (7) is followed by Sunday
                // (1). The loop stops at the first day with a non-empty list, or when it wraps
                // back to today, in which case the result is null.
                todayCalendar.add(Calendar.DAY_OF_WEEK, 1);
                day = todayCalendar.get(Calendar.DAY_OF_WEEK);
            } while ((slots == null || slots.isEmpty()) && day != today);
            if (slots == null || slots.isEmpty())
                return null;
            else {
                // The loop advanced the calendar once more after finding the day, so it steps back
                // one day. Trace: today Monday (2) with a null list, Tuesday empty, Wednesday with
                // slots. After reading Wednesday the calendar is on Thursday; stepping back gives
                // Wednesday plus its first slot.
                todayCalendar.add(Calendar.DAY_OF_WEEK, -1);
                String nextDay = DeviceHelper.INSTANCE.getDayStrFormCalendarDay(todayCalendar.get(Calendar.DAY_OF_WEEK), !Atlantic.isTablet());
                return nextDay + ", " + DeviceHelper.INSTANCE.timeslotToString(slots.get(0));
            }
        }
        return null;
    }

    /**
     * Builds a single expected-presence command for every heater in the room. The timeProg text is
     * also put into the action group label.
     */
    public ActionGroupWrapper getNextExpectedPresenceAction(String timeProg) {
        return new ActionGroupWrapper("I2G set next expected presence : " + timeProg,
                getI2GUrlsInSameRoom(),
                Collections.singletonList(DeviceCommandUtils.getCommandForExpectedPresence(timeProg)));
    }

    /**
     * Returns null when the window detection state already matches the request, so callers get
     * nothing to run. Otherwise one command goes to every heater in the room.
     */
    public ActionGroupWrapper getWindowProtectionAction(boolean active) {
        if (getOpenWindowDetectionActivationState() != active) {
            return new ActionGroupWrapper("I2G Set window detection " + active, getI2GUrlsInSameRoom(), Collections.singletonList(DeviceCommandUtils.getCommandForOpenWindowDetectionActivationState(active)));
        }

        return null;
    }

    public ActionGroupWrapper getPresenceDetectionAction(boolean active) {
        // Wifi devices in manual mode use the boost instead of the occupancy detection
        boolean needsChange = isWifi() && getCurrentDeviceMode() == DeviceMode.MANUAL
                ? getBoostActivation() != (active ? EPOSDevicesStates.BoostActivationState.ACTIVE : EPOSDevicesStates.BoostActivationState.INACTIVE)
                : getOccupancyActivation() != active;
        // needsChange compares against the boost state in the Wi-Fi manual case and against the
        // occupancy flag otherwise. With no difference, null is returned.
        if (needsChange) {
            Command command = DeviceCommandUtils.getCommandForOccupancyActivation(active);

            // The occupancy command is swapped for a boost command under the same condition that
            // chose the comparison above. The two must stay in step, or the state checked and the
            // command sent would disagree.
            if (isWifi() && getCurrentDeviceMode() == DeviceMode.MANUAL) {
                command = DeviceCommandUtils.getCommandForSetBoostActivation(active);
            }

            return new ActionGroupWrapper("I2G Set Occupancy " + active, getI2GUrlsInSameRoom(), Collections.singletonList(command));
        }

        return null;
    }

    /**
     * Applied at once rather than returned, with the demo-mode flag passed through. Used by
     * onProgSaveComplete after its delay.
     */
    public void refreshAllHeatingLevel() {
        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel());
        List<Action> actions = ActionHelper.getActionsFromCommands(commands, getI2GUrlsInSameRoom());
        ExecutionManager.getInstance().apply(actions, "Refresh Heating level", false, Atlantic.isInDemoMode());
    }

    /**
     * Eco is the comfort target minus the lowering offset in prog mode, then capped. For example,
     * a target of 21 with a lowering of 3 gives 18 before capping.
     */
    public float getEcoTemp() {
        return TemperatureHelper.capValue(getTargetTemperature() - this.getSetpointLoweringTemperatureInProgModeState(), TEMPERATURE_ECO_MIN, TEMPERATURE_ECO_MAX);
    }

    /**
     * Counts this device and each twin whose operating mode is EXTERNAL, and is true only when
     * every one of them is. Example: this device and one of two twins are EXTERNAL, so the count
     * is 2 against 2 + 1 and the result is false. With no twins, only this device decides.
     */
    public boolean allI2gAreInExternalProg() {
        List<AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> twins = getTwins();
        int externalCount = getOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.EXTERNAL ? 1 : 0;
        for (AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint twin : twins) {
            if (twin.getOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.EXTERNAL)
                externalCount++;
        }
        return externalCount == twins.size() + 1;
    }

    @Override
    public boolean showPlace() {
        return true;
    }

    @Override
    public String getHomeLabel() {
        // Falls back to an empty string when the place manager has no place for this id.
        // getProgrammationLabel, getSteeringLabel and getAbsenceLabel all reuse this label.
        Place place = EPPlaceManager.getInstance().getPlace(this.getPlaceOID());
        if (place != null)
            return place.getPlaceName();
        return "";
    }

    @Override
    public boolean shouldBeOnHome() {
        // Before the root place is loaded nothing is shown on home. After that, a device is shown
        // only when it sits in a place other than the root.
        if (EPPlaceManager.getInstance().getRootPlace() == null)
            return false;

        return !this.getPlaceOID().equals(EPPlaceManager.getInstance().getRootPlace().getPlaceOID());
    }

    @Override
    public DeviceMode getCurrentDeviceMode() {
        DeviceMode deviceMode;
        // Both PROG and EXTERNAL map to AUTO while an assisted rule exists for the place, and to
        // PROG otherwise. Operating modes not listed map to UNKNOWN.
        switch (getOperatingModeState()) {
            case BASIC:
                deviceMode = DeviceMode.BASIC;
                break;
            case PROG:
            case EXTERNAL:
                if (isInAssistedMode())
                    deviceMode = DeviceMode.AUTO;
                else
                    deviceMode = DeviceMode.PROG;
                break;
            case STANDBY:
                deviceMode = DeviceMode.OFF;
                break;
            case AUTO:
                deviceMode = DeviceMode.AUTO;
                break;
            case MANUAL:
                deviceMode = DeviceMode.MANUAL;
                break;
            default:
                deviceMode = DeviceMode.UNKNOWN;
                break;
        }
        // The AUTO constant's label resource is set each time AUTO is returned here, so the
        // mode_auto string is used when it is shown.
        if (deviceMode == DeviceMode.AUTO)
            deviceMode.setStringResource(R.string.mode_auto);
        return deviceMode;
    }

    @Override
    public int getHomeModeColor() {
        // Uses isHeating, so the STANDBY regulation mode also gets the primary color.
        if (this.isHeating()) {
            return R.color.colorPrimary;
        } else
            return R.color.home_disabled_mode_color;
    }

    @Override
    public boolean hasConso() {
        return false;
    }

    @Override
    public boolean hasWarning() {
        return false;
    }

    @Override
    public String getContentMode(Context context) {
        // EXTERNAL is reported as PROG_EXT here, even though getCurrentDeviceMode would map it to
        // PROG or AUTO.
        if (this.getOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.EXTERNAL) {
            return DeviceMode.PROG_EXT.getString(context);
        } else
            return getCurrentDeviceMode().getString(context);
    }

    @Override
    public boolean shouldDisplayConso() {
        return false;
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        // The layout root must be an I2GHomeView, or the cast throws ClassCastException. The view
        // is bound to this device before it is returned.
        View home = LayoutInflater.from(context).inflate(R.layout.i2g_home_item_view, parent, false);
        ((I2GHomeView) home).init(this);
        return home;
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup parent) {
        // The inflated root must be an I2GSteeringView. The same cast is used both to bind the
        // device and to return the view.
        View steering = LayoutInflater.from(context).inflate(R.layout.i2g_steering_view, parent, false);
        ((I2GSteeringView) steering).setDevice(this);
        return (I2GSteeringView) steering;
    }

    /**
     * Averages the ambient temperatures of the heaters in the room. temp starts at Float.MAX_VALUE
     * to mean no reading yet, and is reset to 0 at the first valid reading.
     */
    @Override
    public String getHomeAmbianceTemperature() {
        float temp = Float.MAX_VALUE;
        int count = 0;
        List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> twins = DeviceHelper.INSTANCE.getI2GInSameRoom(getPlaceOID());

        for (AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint twin : twins) {

            float twinTemp = twin.getAmbianceTemperature();

            // -1 and plus or minus Float.MAX_VALUE are treated as missing readings and are neither
            // summed nor counted.
            if (twinTemp == -1.0f || twinTemp == Float.MAX_VALUE || twinTemp == -Float.MAX_VALUE) {
                continue;
            }

            if (temp == Float.MAX_VALUE) {
                temp = 0.0f;
            }
            temp += twinTemp;

            // A heater that is not in standby but has a working rate of 0 adds one degree to its
            // reading. Example: readings of 19.0 and 20.0, where the second heater is idle, give
            // (19 + 21) / 2 = 20.0.
            if (twin.getOperatingModeState() != EPOSDevicesStates.AtlanticOperatingModeState.STANDBY && twin.getCurrentWorkingRateState() == 0.0f) {
                temp += 1;
            }

            count++;
        }

        // With no valid reading, temp stays Float.MAX_VALUE and is not divided.
        if(temp != Float.MAX_VALUE && count > 0){
            temp = temp / count;
        }

        // When this device is in standby, Float.MAX_VALUE is rounded instead of the average,
        // whatever the other heaters report.
        return TemperatureHelper.roundToHalf(getOperatingModeState() != EPOSDevicesStates.AtlanticOperatingModeState.STANDBY ? temp : Float.MAX_VALUE);
    }

    @Override
    public String getContentValue(Context context) {
        // In AUTO, Wi-Fi devices always show their temperature. Others show a fixed frost text for
        // frost protection, the upper-case eco label for any level other than comfort, and the
        // temperature for comfort.
        if (getCurrentDeviceMode() == DeviceMode.AUTO) {
            if (isWifi())
                return TemperatureHelper.convertToString(Float.valueOf(getTemperature()));

            if(getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION) {
                return "7,0\u00b0";
            }

            if (getCurrentTargetHeatingLevel() != EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT)
                return Atlantic.APP_RESOURCES.getString(R.string.mode_eco).toUpperCase();
            else
                return TemperatureHelper.convertToString(Float.valueOf(getTemperature()));
        } else {
            float temp = this.getTemperature();
            // Float.MAX_VALUE, which getTemperature returns for OFF and for levels with no
            // setpoint, is shown as a placeholder. The exact value compared next is shown as the
            // off label.
            if (temp == Float.MAX_VALUE) {
                return "- -";
            } else if (temp == 0.424242f) {
                return Atlantic.APP_RESOURCES.getString(R.string.mode_off);
            } else {
                // One decimal place, formatted with the default locale's decimal separator.
                return String.format(Locale.getDefault(), "%.1f\u00B0", temp);
            }
        }
    }

    @Override
    public boolean isPodDevice() {
        return false;
    }

    @Override
    public float getProgEcoTemperature() {
        return this.getEcoTemp();
    }

    @Override
    public float getProgComfortTemperature() {
        return this.getTargetTemperature();
    }

    @Override
    public boolean displayAbsenceTemperature() {
        return false;
    }

    @Override
    public boolean displayAmbianceTemperature() {
        return true;
    }

    /**
     * Only when this device and all its twins are in EXTERNAL mode is a confirmation action
     * returned. That action switches this device alone, not the room, to the INTERNAL operating
     * mode and scheduling type. Otherwise it returns null.
     */
    @Override
    public ATAction requiresProgAction() {
        if (allI2gAreInExternalProg()) {
            Action action = new Action(this.getDeviceUrl());
            action.addCommand(DeviceCommandUtils.getCommandForOperatingMode(EPOSDevicesStates.AtlanticOperatingModeState.INTERNAL, ""));
            action.addCommand(DeviceCommandUtils.getCommandForSchedulingType(EPOSDevicesStates.AtlanticSchedulingTypeState.INTERNAL));
            return new ATAction(R.string.external_mode_confirmation, "Set Internal mode", action);
        }
        return null;
    }

    @Override
    public String getProgEcoLabel() {
        if (getCurrentDeviceMode() == DeviceMode.AUTO)
            return Atlantic.APP_RESOURCES.getString(R.string.prog_eco) + " " + Atlantic.APP_RESOURCES.getString(R.string.mode_auto);
        return Atlantic.APP_RESOURCES.getString(R.string.prog_eco);
    }

    @Override
    public float getMinEcoTemperature() {
        return TEMPERATURE_ECO_MIN;
    }

    @Override
    public float getMaxEcoTemperature() {
        return TEMPERATURE_ECO_MAX;
    }

    @Override
    public float getMinComfortTemperature() {
        return TEMP_COMFORT_MIN;
    }

    @Override
    public float getMaxComfortTemperature() {
        float maxTemperature = getMaximumHeatingTargetTemperatureState();
        return maxTemperature == Float.MAX_VALUE ? TEMP_COMFORT_MAX : maxTemperature;
    }

    @Override
    public String getProgrammationLabel() {
        return getHomeLabel();
    }

    @Override
    public int getTimeSlotColor() {
        return R.color.programmation_comfort_color;
    }
    @Override
    public boolean isWeekViewRequired() {
        return true;
    }

    @Override
    public DeviceMode getProgrammationMode() {
        return getCurrentDeviceMode();
    }

    /**
     * Waits 30 000 ms on the main looper, then refreshes the heating level of every heater in the
     * room. No reference to the Handler is kept, so the delayed refresh cannot be cancelled from
     * here.
     */
    @Override
    public void onProgSaveComplete() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAllHeatingLevel();
            }
        }, 30000);
    }

    /**
     * Holds this device, then the first passio found in the same place, if any. The cast throws if
     * that element is not an IProgrammableDevice.
     */
    @Override
    public List<IProgrammableDevice> getProgDevicesInSameRoom() {
        List<IProgrammableDevice> devices = new ArrayList<>();
        devices.add(this);
        List<?> passios = DeviceHelper.INSTANCE.getPassiosInSameRoom(getPlaceOID());
        if (!passios.isEmpty()) {
            devices.add((IProgrammableDevice) passios.get(0));
        }
        return devices;
    }

    @Override
    public int getProgInterval() {
        return 30;
    }

    /**
     * canAddSlot compares the current slot count against this limit of three slots per day.
     */
    @Override
    public int getMaxTimeSlots() {
        return 3;
    }

    @Override
    public String getMessageForProgUnavailable() {
        return null;
    }

    /**
     * The slot source follows the operating mode: the auto program for AUTO, the time program for
     * PROG. Any other operating mode, EXTERNAL included, yields an empty list.
     */
    @Override
    public List<AtlanticTimeSlot> getTimeSlots(int day) {
        List<AtlanticTimeSlot> timeSlots = new ArrayList<>();
        List<TimeSlot> slots = new ArrayList<>();

        float comfort = getProgComfortTemperature();
        String label = TemperatureHelper.convertToString(comfort);

        String description = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort);
        if (getOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.AUTO) {
            slots = getAutoProgramForDay(day);
            description = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort) + " " + Atlantic.APP_RESOURCES.getString(R.string.mode_auto);
        } else if (getOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.PROG) {
            slots = getTimeProgramForDay(day);
        }
        if (slots != null) {
            for (TimeSlot slot : slots) {
                // Each slot is labelled with the comfort temperature text unless comfort is
                // Float.MAX_VALUE. Its description is comfort, with the auto suffix added in AUTO
                // or when an assisted rule exists.
                if (comfort != Float.MAX_VALUE) {
                    slot.setLabel(label);
                }
                if (isInAssistedMode())
                    description = Atlantic.APP_RESOURCES.getString(R.string.prog_comfort) + " " + Atlantic.APP_RESOURCES.getString(R.string.mode_auto);
                slot.setDescription(description);
            }

            // Every slot is wrapped with the same comfort color from getTimeSlotColor.
            for (TimeSlot slot : slots)
                timeSlots.add(new AtlanticTimeSlot(slot, getTimeSlotColor()));
        }
        return timeSlots;
    }

    /**
     * Adding is allowed only under the three-slot limit and outside AUTO. Example: two PROG slots
     * allow one more, while three do not.
     */
    @Override
    public boolean canAddSlot(int day) {
        int size = getTimeSlots(day).size();
        return size < getMaxTimeSlots() && getCurrentDeviceMode() != DeviceMode.AUTO;
    }

    @Override
    public boolean canEditSlot() {
        return getCurrentDeviceMode() != DeviceMode.AUTO;
    }

    @Override
    public boolean canEditProg() {
        if (getProgrammationMode() == null)
            return false;

        // Editing is allowed when the default operating mode is INTERNAL, or when the derived mode
        // is AUTO.
        return getDefaultOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.INTERNAL || getProgrammationMode() == DeviceMode.AUTO;
    }

    /**
     * Copies the slots of the source day over each target day in the time program array. It then
     * sends the whole array as one program command, plus a heating level refresh, to every heater
     * in the room.
     */
    @Override
    public List<Action> getActionsForCopyProgrammation(int day, List<Integer> days) {
        List<TimeSlot> slots = getTimeProgramForDay(day);
        JSONArray json = getTimeProgram();
        List<Action> actions = new ArrayList<>();
        try {
            for (int dayToCopy : days) {
                JSONObject sameDayProgJson = TimeProgramHelper.generateProgJsonObject(dayToCopy, slots);
                // The array is indexed from Monday, while days use Calendar numbering. Calendar
                // days 2 to 7 go to indexes 0 to 5, and Sunday (1) goes to index 6. Example:
                // copying to days 3 and 4 replaces indexes 1 and 2. Values outside 1 to 7 change
                // nothing.
                switch (dayToCopy) {
                    case 1:
                        json.put(6, sameDayProgJson);
                        break;
                    case 2:
                        json.put(0, sameDayProgJson);
                        break;
                    case 3:
                        json.put(1, sameDayProgJson);
                        break;
                    case 4:
                        json.put(2, sameDayProgJson);
                        break;
                    case 5:
                        json.put(3, sameDayProgJson);
                        break;
                    case 6:
                        json.put(4, sameDayProgJson);
                        break;
                    case 7:
                        json.put(5, sameDayProgJson);
                        break;
                }

            }

            // The commands are built only after every day has been written, so all copies reach
            // the devices in a single program state.
            List<Command> commands = new ArrayList<>();
            commands.add(DeviceCommandUtils.getCommandForTimeProgramState(json.toString()));
            commands.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel());

            actions = ActionHelper.getActionsFromCommands(commands, getI2GUrlsInSameRoom());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return actions;
    }

    /**
     * Converts the edited slots back to TimeSlots, merges them into the current program for that
     * day, and applies the program plus a heating level refresh to the room. It returns the string
     * from ExecutionManager.apply, or null without sending anything when the merge gives null.
     */
    @Override
    public String saveTimeSlotsForDay(int day, List<AtlanticTimeSlot> timeSlots) {
        List<TimeSlot> slots = new ArrayList<>();
        for (AtlanticTimeSlot ats : timeSlots) {
            slots.add(new TimeSlot(ats.getStartHour(), ats.getStartMin(), ats.getStopHour(), ats.getStopMin(), ats.getLabel(), ats.getDescription()));
        }
        JSONArray json = TimeProgramHelper.generateNewProgJSONObject(getTimeProgram(), day, slots);
        if (json != null) {
            List<Command> commands = new ArrayList<>();
            commands.add(DeviceCommandUtils.getCommandForTimeProgramState(json.toString()));
            commands.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel());

            List<Action> actions = ActionHelper.getActionsFromCommands(commands, getI2GUrlsInSameRoom());
            return ExecutionManager.getInstance().apply(actions, "Set timeprogram in place " + getPlaceOID(), false, Atlantic.isInDemoMode());
        }

        return null;
    }

    @Override
    public List<Command> getScheduledCommandsToExecute(Date startDate, Date endDate) {
        return null;
    }

    @Override
    public boolean shouldUpdateAbsenceCommands() {
        return false;
    }

    @Override
    public boolean isDeviceAvailable() {
        // Available only when the device is both enabled and reported available. canBeMoved
        // follows this result.
        return isEnabled() && isAvailable();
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
    public String getDeviceName(boolean isForMetricLog) {
        // The name comes from the SOAP-side lookup by device URL, for both uses of the flag.
        DeviceSoapManager soapManager = DeviceSoapManager.getInstance();
        return soapManager.getNameForDeviceUrl(getDeviceUrl());
    }

    @Override
    public String getDevicePlace() {
        Place place = EPPlaceManager.getInstance().getPlace(getPlaceOID());
        if (place != null) {
            return place.getPlaceName();
        }
        return "";
    }

    @Override
    public boolean isWinkableDevice() {
        return true;
    }

    @Override
    public boolean isProgAllowed() {
        return true;
    }

    @Override
    public float getRssiLevelState() {
        // A Float.MAX_VALUE conversion result, meaning no usable RSSI state, is reported as 0.
        float percentage = DeviceStateExtKt.toFloat(StringExtKt.state("core:RSSILevelState", this));
        if (percentage == Float.MAX_VALUE)
            return 0.0f;
        return percentage;
    }

    @Override
    public boolean hasToBeAssociatedToPlace() {
        return true;
    }

    @Override
    public boolean showInSettings() {
        return true;
    }

    @Override
    public boolean canBeMoved() {
        return isDeviceAvailable();
    }

    /**
     * In assisted mode, the device is first removed from the place's rule, and deletion continues
     * only if that step reports success. The listener is unregistered after its first callback,
     * whether it succeeded or not.
     */
    @Override
    public void deleteDevice() {
        if (isInAssistedMode()) {
            // The listener is registered before removeDeviceFromRule is called, so the step result
            // reaches it even if it is reported during that call.
            AssistedTimeProgramManager.getInstance().registerListener(new AssistedTimeProgramManager.AssistedTimeProgramListener() {
                @Override
                public void onAssistedTimeProgramStep(boolean success, AssistedTimeProgramManager.AssistedTimeProgramStep step) {
                    if (success) {
                        startDeleteDevice();
                    }
                    AssistedTimeProgramManager.getInstance().unregisterListener();
                }
            });
            AssistedTimeProgramManager.getInstance().removeDeviceFromRule(getDeviceUrl(), getPlaceOID());
        } else {
            startDeleteDevice();
        }
    }

    /**
     * Sends a twinning exit command to this device only, not the room. The device is then removed
     * from the local device manager when that execution completes and also when it fails, so the
     * removal does not depend on the device answering.
     */
    private void startDeleteDevice() {
        List<Command> commands = new ArrayList<>();
        List<Action> actions = new ArrayList<>();

        commands.add(DeviceCommandUtils.getCommandForTwinningExit(1));

        Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        actions.add(action);

        String actionGroupToken = ExecutionManager.getInstance().apply(actions, "Twinning exit on device " + this.getDeviceUrl(), false);

        // The listener is tied to the token returned by apply. Intermediate state changes are
        // ignored on purpose, as the empty method notes.
        ExecutionManager.getInstance().registerListener(new ExecutionManagerListener() {
            @Override
            public void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError error) {
                DeviceManager.getInstance().deleteDevice(getDeviceUrl(), true, true);
            }

            @Override
            public void onExecutionChangeState(String uuid, String execId, EPExecutionState state) {
                // We don't want any behaviour
            }

            @Override
            public void onExecutionCompleted(String uuid, String execId) {
                DeviceManager.getInstance().deleteDevice(getDeviceUrl(), true, true);
            }
        }, actionGroupToken);
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.IO;
    }

    @Override
    public boolean isAssociatedToPlace() {
        // A null place or the root place both count as not associated, and so does any place
        // before the root place is loaded.
        if (EPPlaceManager.getInstance().getRootPlace() == null)
            return false;
        return this.getPlaceOID() != null && !this.getPlaceOID().equals(EPPlaceManager.getInstance().getRootPlace().getPlaceOID());
    }

    /**
     * With more than one heater in the room, the count is put into the i2g_steering_label string
     * through its "number" placeholder and appended to the place name, for example "3" for three
     * heaters. Any formatting exception falls back to the plain place name.
     */
    @Override
    public String getSteeringLabel() {
        List<String> devices = getI2GUrlsInSameRoom();
        if (devices.size() > 1) {
            try {
                return getHomeLabel() + " " + StringUtils.formatString(R.string.i2g_steering_label, Collections.singletonList(new Pair<String, String>("number", String.valueOf(devices.size()))));
            } catch (Exception e) {
                return getHomeLabel();
            }
        }
        return getHomeLabel();
    }

    /**
     * Steering shows this heater first, then at most one dimmer light and one passio from the same
     * place. The cast throws if the passio element is not an ISteeringDevice.
     */
    @Override
    public List<ISteeringDevice> getDevicesInRoom() {
        List<ISteeringDevice> steeringDevices = new ArrayList<>();
        steeringDevices.add(this);

        List<AtlanticDimmerLight> lightsInSameRoom = DeviceHelper.INSTANCE.getLightInSameRoom(getPlaceOID());
        if (!lightsInSameRoom.isEmpty())
            steeringDevices.add(lightsInSameRoom.get(0));

        List<?> passios = DeviceHelper.INSTANCE.getPassiosInSameRoom(getPlaceOID());
        if (!passios.isEmpty()) {
            steeringDevices.add((ISteeringDevice) passios.get(0));
        }

        return steeringDevices;
    }

    /**
     * Returns the first associated device that is an AtlanticDimmerLight, or null when there is
     * none.
     */
    public AtlanticDimmerLight getLight() {
        for (Device device : getAssociatedDevice()) {
            if (device instanceof AtlanticDimmerLight)
                return (AtlanticDimmerLight) device;
        }
        return null;
    }

    /**
     * OFF, BASIC and PROG are always offered. AUTO is added, with its mode_auto label, only when
     * the highest I2G type in the place is TOP. MANUAL is not in this list, although setDeviceMode
     * handles it.
     */
    @Override
    public List<DeviceMode> getDeviceModes() {
        List<DeviceMode> modes = new ArrayList<>();

        modes.add(DeviceMode.OFF);
        modes.add(DeviceMode.BASIC);
        modes.add(DeviceMode.PROG);

        if (getHigherI2GType() == I2GType.TOP) {
            DeviceMode deviceMode = DeviceMode.AUTO;
            deviceMode.setStringResource(R.string.mode_auto);
            modes.add(deviceMode);
        }

        return modes;
    }

    /**
     * Falls back to this device's own type when DeviceAreaManager has no place for its id.
     */
    public I2GType getHigherI2GType() {
        Place place = DeviceAreaManager.getInstance().getPlaceById(getPlaceOID());
        if (place == null) {
            return getType();
        }

        return DeviceHelper.INSTANCE.getHigherI2GType(place.getPlaceOID());
    }

    /**
     * Picks the setpoint to display for the derived mode, with Float.MAX_VALUE meaning there is
     * none to show. Modes not listed in the switch leave that value, unless frost protection
     * applies.
     */
    @Override
    public float getTemperature() {
        float temp = Float.MAX_VALUE;
        EPOSDevicesStates.AtlanticElectricalHeaterModeState target = this.getCurrentTargetHeatingLevel();
        DeviceMode mode = this.getCurrentDeviceMode();

        switch (mode) {
            case BASIC:
            case MANUAL:
                temp = getTargetTemperature();
                break;

            // Non-Wi-Fi devices in AUTO show a value only at comfort or frost levels. Other levels
            // return at once, and getContentValue shows the eco label instead.
            case AUTO:
                if (isWifi()) {
                    temp = getTargetTemperature();
                } else if (target == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT || target == EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION) {
                    temp = getTargetTemperature();
                } else {
                    return Float.MAX_VALUE;
                }
                break;

            case OFF:
                return Float.MAX_VALUE;

            case PROG:
                // In PROG, an occupied room seen by active presence detection shows the comfort
                // target, unless the level is frost protection.
                if (target != EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION && getOccupancyActivation() && hasDetectedPerson()) {
                    temp = getTargetTemperature();
                }
                else {
                    // Otherwise comfort shows the target and other levels show the eco value. A
                    // non-Wi-Fi device shows its derogated target when that is higher. Example:
                    // target 21 and lowering 3 give 18, and a derogated target of 20 raises the
                    // display to 20.
                    temp = (target == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT) ? getTargetTemperature() : getEcoTemp();
                    if(!isWifi() && getCurrentDerogatedTargetTemperature() > temp && target != EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION)
                        temp = getCurrentDerogatedTargetTemperature();
                }
                break;
        }

        // This applies only to branches that reach the end of the switch. OFF and the AUTO levels
        // that return early never get here, so OFF still returns Float.MAX_VALUE at frost level.
        if (target == EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION) {
            return TEMPERATURE_FROST;
        }

        return temp;
    }

    @Override
    public int getHomeBackgroundColor() {
        return R.color.white;
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {
        View toolbar = LayoutInflater.from(context).inflate(R.layout.i2g_toolbar_action_view, parent, false);
        ((I2GToolbarActionView) toolbar).setDevice(this);
        return (I2GToolbarActionView) toolbar;
    }

    public boolean isHeating() {
        // The STANDBY regulation mode counts as heating, as INCREASE does.
        return getRegulationMode() == EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode.INCREASE || getRegulationMode() == EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode.STANDBY;
    }

    @Override
    public boolean isInAbsence() {
        // Absence is read from the target heating level being frost protection, not from any
        // absence dates, which are null here.
        return getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION;
    }

    @Override
    public float getDeviceMinTargetTemperature() {
        return TEMPERATURE_FROST;
    }

    @Override
    public float getDeviceMaxTargetTemperature() {
        // The device's own maximum wins, unless it is Float.MAX_VALUE, in which case
        // TEMPERATURE_MAX is used.
        return getMaximumHeatingTargetTemperatureState() != Float.MAX_VALUE ? getMaximumHeatingTargetTemperatureState() : TEMPERATURE_MAX;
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
     * Builds, without running them, the commands needed to move every heater in the room to the
     * requested mode. The comparison is against the derived mode, so PROG with an assisted rule
     * counts as AUTO. When nothing differs, the wrapper holds an empty command list.
     */
    public ActionGroupWrapper setDeviceMode(DeviceMode mode, boolean windowDetectionActive, boolean occupancyActivityActive) {
        int strId = -1;
        List<Command> commands = new ArrayList<>();
        DeviceMode currentI2GMode = getSteeringCurrentMode();

        switch (mode) {
            case BASIC:
                if (currentI2GMode != DeviceMode.BASIC) {
                    commands.add(DeviceCommandUtils.getCommandForOperatingMode(EPOSDevicesStates.AtlanticOperatingModeState.BASIC, getInternalExternalSchedulingTypeState().toString()));
                }
                strId = R.string.snackbar_i2g_basic;
                break;

            case AUTO:
                // Wi-Fi devices are switched on before the operating mode changes. The current
                // scheduling type is passed along unchanged.
                if (currentI2GMode != DeviceMode.AUTO) {
                    if (isWifi()) commands.add(DeviceCommandUtils.getCommandForOnOffState(EPOSDevicesStates.OnOffState.ON));
                    commands.add(DeviceCommandUtils.getCommandForOperatingMode(EPOSDevicesStates.AtlanticOperatingModeState.AUTO, getInternalExternalSchedulingTypeState().toString()));
                }

                // Window and occupancy settings are sent only for AUTO and PROG, and only when
                // they differ from the device state.
                if (windowDetectionActive != getOpenWindowDetectionActivationState()) {
                    commands.add(DeviceCommandUtils.getCommandForOpenWindowDetectionActivationState(windowDetectionActive));
                }
                if (occupancyActivityActive != getOccupancyActivation()) {
                    commands.add(DeviceCommandUtils.getCommandForOccupancyActivation(occupancyActivityActive));
                }
                strId = R.string.snackbar_i2g_auto;
                break;

            case MANUAL:
                if (currentI2GMode != DeviceMode.MANUAL) {
                    if (isWifi()) commands.add(DeviceCommandUtils.getCommandForOnOffState(EPOSDevicesStates.OnOffState.ON));
                    commands.add(DeviceCommandUtils.getCommandForOperatingMode(EPOSDevicesStates.AtlanticOperatingModeState.MANUAL, getInternalExternalSchedulingTypeState().toString()));
                }
                // MANUAL reuses the basic mode message.
                strId = R.string.snackbar_i2g_basic;
                break;

            case OFF:
                if (currentI2GMode != DeviceMode.OFF) {
                    // Wi-Fi devices are turned off through the on/off state. Other devices use the
                    // STANDBY operating mode.
                    if (isWifi()) commands.add(DeviceCommandUtils.getCommandForOnOffState(EPOSDevicesStates.OnOffState.OFF));
                    else commands.add(DeviceCommandUtils.getCommandForOperatingMode(EPOSDevicesStates.AtlanticOperatingModeState.STANDBY, getInternalExternalSchedulingTypeState().toString()));
                }
                strId = R.string.snackbar_i2g_off;
                break;

            case PROG:
                if (currentI2GMode != DeviceMode.PROG) {
                    if (isWifi()) commands.add(DeviceCommandUtils.getCommandForOnOffState(EPOSDevicesStates.OnOffState.ON));
                    // Entering PROG sets the PROG scheduling type on Wi-Fi and INTERNAL otherwise,
                    // then asks for a heating level refresh so the new level is reported.
                    commands.add(DeviceCommandUtils.getCommandForOperatingMode(EPOSDevicesStates.AtlanticOperatingModeState.PROG, (isWifi() ? EPOSDevicesStates.AtlanticSchedulingTypeState.PROG : EPOSDevicesStates.AtlanticSchedulingTypeState.INTERNAL).toString()));
                    commands.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel());
                }

                if (windowDetectionActive != getOpenWindowDetectionActivationState()) {
                    commands.add(DeviceCommandUtils.getCommandForOpenWindowDetectionActivationState(windowDetectionActive));
                }

                if (occupancyActivityActive != getOccupancyActivation()) {
                    commands.add(DeviceCommandUtils.getCommandForOccupancyActivation(occupancyActivityActive));
                }

                strId = R.string.snackbar_i2g_prog;
                break;
            default:
        }

        CustomSnackBar snackBar = null;
        // Modes without a case leave strId at -1, so no snackbar is attached.
        if (strId != -1) {
            if (isInAssistedMode()) {
                strId = R.string.assisted_time_program_change_mode;
            }

            // The key combines the device URL and the mode. In assisted mode the message becomes
            // the assisted warning, and its action removes the device from the place's rule.
            snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + mode.toString(), strId, new CustomSnackBar.OnCustomSnackBarActionListener() {
                @Override
                public void onSnackBarActionClick(View v, boolean revertEnabled) {
                    if (isInAssistedMode()) {
                        AssistedTimeProgramManager.getInstance().removeDeviceFromRule(getDeviceUrl(), getPlaceOID());
                    }
                }

                @Override
                public void onSnackBarCancelClick(View v) {

                }
            });
        }

        return new ActionGroupWrapper("Set device mode : " + mode.toString(), getI2GUrlsInSameRoom(), commands).snackBar(snackBar);
    }

    /**
     * After updating itself, the device forwards each non-null state to every twin. The three
     * address and identity states named below are never copied, so each twin keeps its own value.
     * The twins' updates run while this device's lock is held.
     */
    @Override
    public synchronized void addState(DeviceState deviceState) {
        super.addState(deviceState);

        List<AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> twins = getTwins();
        for (AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint twin : twins) {
            if (deviceState != null &&
                    !deviceState.getName().equals("io:ControllerAddressState") &&
                    !deviceState.getName().equals("core:IdentifierState") &&
                    !deviceState.getName().equals("io:NativeFunctionalLevelState")
                    ) {
                twin.updateState(deviceState);
            }
        }
    }

    @Override
    public List<Command> getCommandsForEndAwayMode(Date endDate) {
        List<Command> commands = new ArrayList<Command>();
        commands.add(DeviceCommandUtils.getCommandForComfortTemperature("previous"));
        commands.add(DeviceCommandUtils.getCommandForRefreshHeatingLevel());
        commands.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());
        return commands;
    }

    @Override
    public List<Command> getCommandsForAwayMode(Date startDate, Date endDate, boolean isScheduled) {
        // Saves the current target as the previous temperature before setting frost.
        // getCommandsForEndAwayMode relies on that saved value to restore comfort.
        List<Command> commands = new ArrayList<Command>();
        commands.add(DeviceCommandUtils.getCommandForSetPreviousTargetTemperature((getTargetTemperature())));
        commands.add(DeviceCommandUtils.getCommandForTargetTemperature((TEMPERATURE_FROST)));
        return commands;
    }

    @Override
    public String getAbsenceTemperature() {
        return getHomeAmbianceTemperature();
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
    public String getAbsenceLabel() {
        return getHomeLabel();
    }

    @Override
    public Fragment getTemperatureFragment() {
        I2GTemperatureFragment fragment = new I2GTemperatureFragment();
        fragment.setDevice(this);
        return fragment;
    }

    /**
     * Sends the comfort target and the lowering offset to every heater in the room, and returns
     * the string from ExecutionManager.apply. Wi-Fi devices also get refresh commands for both
     * values. Example: target 20 with lowering 3 makes getEcoTemp report 17 once the values come
     * back.
     */
    public String changeRoomTemperatureInRoom(float targetTemperature, float loweringTemperature) {
        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForTargetTemperature(targetTemperature));
        commands.add(DeviceCommandUtils.getCommandForSetPointLoweringTemperature(loweringTemperature));
        if (isWifi()) {
            commands.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());
            commands.add(DeviceCommandUtils.getCommandForRefreshSetpointLoweringTemperatureInProgMode());
        }

        List<Action> actions = ActionHelper.getActionsFromCommands(commands, getI2GUrlsInSameRoom());
        return ExecutionManager.getInstance().apply(actions, "Change temperatures in room " + getPlaceOID(), false, Atlantic.isInDemoMode());
    }

    @Override
    public boolean isInLocalAbsence() {
        return false;
    }

    /**
     * An assisted rule for the place is the only test. Mode mapping, slot labels, snackbar text
     * and deletion all read this result.
     */
    @Override
    public boolean isInAssistedMode() {
        return AssistedTimeProgramManager.getInstance().getRuleForPlace(getPlaceOID()) != null;
    }
}
