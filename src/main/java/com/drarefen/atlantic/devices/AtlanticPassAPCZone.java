/*
 * Models one heating/cooling zone of a heat-pump installation for the Android screens, and handles
 * three variants: zone-control zones, boiler zones and plain PAC zones, chosen through
 * isZoneControl() and isBoiler(). Display mode, labels and allowed temperature ranges are derived
 * from the zone's device states and from its main heat-pump component. Changes are sent as command
 * lists, either applied directly through ExecutionManager or wrapped in ActionGroupWrapper objects
 * that carry a delayed refresh of the changed states. Weekly time programs live on the main
 * component as JSON arrays indexed by program number. They are read, cleaned, parsed into slots
 * and written back per day, and the program index comes from the operating mode chosen in the
 * programming UI.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.prog.temperature.PACTemperatureFragment;
import com.drarefen.atlantic.helpers.ActionHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.helpers.TimeProgramHelper;
import com.drarefen.atlantic.managers.AwayModeManager;
import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.PACZoneHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.heatpump.BoilerZoneSteeringView;
import com.drarefen.atlantic.views.devices.steering.heatpump.PACZoneSteeringView;
import com.drarefen.atlantic.views.devices.steering.heatpump.ZCZoneSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.ZoneToolbarActionView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPConstant;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump;
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatingAndCoolingZone;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.TimeSlot;
import com.drarefen.epos.parsers.JSONTimeProgramParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many methods of the absence and consumption interfaces return fixed values here, so the zone
 * reports no consumption, no absence and no warning. Each variant check calls isZoneControl() or
 * isBoiler() on the superclass state at the time of the call, and nothing is cached.
 */
public class AtlanticPassAPCZone extends AtlanticPassAPCHeatingAndCoolingZone implements IHomeDevice, IProgrammableDevice, ISteeringDevice, IConsumptionDevice, IAbsenceDevice, IProgTemperatureDevice {

    /**
     * Boiler bounds are returned whenever isBoiler() is true, and they take precedence over every
     * zone-control and PAC bound. The heating getters further down also fall back to the BOILER_*
     * comfort and eco values for any zone that is not zone control.
     */
    public static final float BOILER_TEMPERATURE_ABSENCE_MAX = 16.0F;
    public static final float BOILER_TEMPERATURE_ABSENCE_MIN = 5.0F;
    public static final float BOILER_TEMPERATURE_COMFORT_MAX = 35.0F;
    public static final float BOILER_TEMPERATURE_COMFORT_MIN = 10.0F;
    public static final float BOILER_TEMPERATURE_ECO_MAX = 30.0F;
    public static final float BOILER_TEMPERATURE_ECO_MIN = 7.0F;
    /**
     * Delay for the follow-up refresh of non-zone-control zones. refreshTargetTemperatureWithDelay
     * passes it to Handler.postDelayed, where it means 1000 ms.
     */
    public static final int PASS_APC_REFRESH_DELAY = 1000;
    /**
     * Cooling bounds for zones that are not zone control. The comfort cooling max also serves as
     * the last-resort value of getDeviceMaxTargetTemperature when no profile matches.
     */
    public static final float PASS_APC_ZONE_COMFORT_COOLING_TEMPERATURE_MAX = 30.0F;
    public static final float PASS_APC_ZONE_COMFORT_COOLING_TEMPERATURE_MIN = 7.0F;
    public static final float PASS_APC_ZONE_COMFORT_HEATING_TEMPERATURE_MAX = 35.0F;
    public static final float PASS_APC_ZONE_COMFORT_HEATING_TEMPERATURE_MIN = 10.0F;
    public static final float PASS_APC_ZONE_ECO_COOLING_TEMPERATURE_MAX = 30.0F;
    public static final float PASS_APC_ZONE_ECO_COOLING_TEMPERATURE_MIN = 7.0F;
    public static final float PASS_APC_ZONE_ECO_HEATING_TEMPERATURE_MAX = 30.0F;
    public static final float PASS_APC_ZONE_ECO_HEATING_TEMPERATURE_MIN = 7.0F;
    /**
     * Zone-control defaults, used only when the device reports the EPConstant sentinel instead of
     * a real limit (see getMaxZoneControlTemperature).
     */
    public static final float ZONE_CONTROL_COMFORT_COOLING_TEMPERATURE_MAX = 29.5F;
    public static final float ZONE_CONTROL_COMFORT_COOLING_TEMPERATURE_MIN = 16.0F;
    public static final float ZONE_CONTROL_COMFORT_HEATING_TEMPERATURE_MAX = 30.0F;
    public static final float ZONE_CONTROL_COMFORT_HEATING_TEMPERATURE_MIN = 16.5F;
    public static final float ZONE_CONTROL_ECO_COOLING_TEMPERATURE_MAX = 30.0F;
    public static final float ZONE_CONTROL_ECO_COOLING_TEMPERATURE_MIN = 16.5F;
    public static final float ZONE_CONTROL_ECO_HEATING_TEMPERATURE_MAX = 29.5F;
    public static final float ZONE_CONTROL_ECO_HEATING_TEMPERATURE_MIN = 16.0F;
    public static final float ZONE_CONTROL_MANUAL_COOLING_TEMPERATURE_MAX = 30.0F;
    public static final float ZONE_CONTROL_MANUAL_COOLING_TEMPERATURE_MIN = 18.0F;
    public static final float ZONE_CONTROL_MANUAL_HEATING_TEMPERATURE_MAX = 30.0F;
    public static final float ZONE_CONTROL_MANUAL_HEATING_TEMPERATURE_MIN = 16.0F;
    /**
     * Refresh delay for zone-control zones, 30 times PASS_APC_REFRESH_DELAY in the same unit,
     * passed to DelayedAction wherever isZoneControl() is true.
     */
    public static final int ZONE_CONTROL_REFRESH_DELAY = 30000;

    /**
     * Operating mode picked in the time-program screen. It stays null until set, and
     * getSelectedMode then falls back to the live operating mode.
     */
    private EPOSDevicesStates.PassAPCOperatingModeState mSelectedTimeProgramOperatingModeState;

    /**
     * No-argument constructor. All state comes from the superclass defaults until it is filled in
     * elsewhere.
     */
    public AtlanticPassAPCZone() {
    }

    /**
     * Builds the zone from its JSON description by handing it to the superclass constructor.
     */
    public AtlanticPassAPCZone(JSONObject json) {
        super(json);
    }

    /**
     * @return the operating mode selected for the time program, or the current one if none is selected
     */
    public EPOSDevicesStates.PassAPCOperatingModeState getSelectedMode() {
        if (mSelectedTimeProgramOperatingModeState == null) {
            return getPassAPCOperatingMode();
        }
        return mSelectedTimeProgramOperatingModeState;
    }

    /**
     * Passing null makes getSelectedMode, and with it getActiveProgramIndex and getTimeSlotColor,
     * follow the live operating mode again.
     */
    public void setSelectedTimeProgramMode(EPOSDevicesStates.PassAPCOperatingModeState state) {
        mSelectedTimeProgramOperatingModeState = state;
    }

    /**
     * Builds the list of state refreshes for the given mode. The heating branch is used for
     * HEATING and for every boiler, whatever mode is passed. Zone-control zones skip the mode
     * refresh and get only the profile refresh. Example: a zone-control zone in COOLING gets two
     * commands, the cooling profile refresh and the target temperature refresh, while a plain PAC
     * zone in COOLING gets three.
     */
    public List<Command> getRefreshStatesCommands(DeviceMode currentDeviceMode) {
        final List<Command> commands = new ArrayList<>();

        if (currentDeviceMode == DeviceMode.HEATING || isBoiler()) {
            if (!isZoneControl()) {
                commands.add(DeviceCommandUtils.getCommandForRefreshPassAPCHeatingMode());
            }
            commands.add(DeviceCommandUtils.getCommandForRefreshPassAPCHeatingProfile());
        }
        else {
            if (!isZoneControl()) {
                commands.add(DeviceCommandUtils.getCommandForRefreshPassAPCCoolingMode());
            }
            commands.add(DeviceCommandUtils.getCommandForRefreshPassAPCCoolingProfile());
        }

        // The target temperature refresh is appended in every branch, so the list is never empty.
        commands.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());

        return commands;
    }

    /**
     * Chooses which program slot of the main component's time programs is read and written. Zone
     * control always uses the heating program. Otherwise the selected mode picks heating or
     * cooling, and common scheduling overrides that with the heating index. Example: selected
     * COOLING, active cooling program 2, active heating program 1 and common scheduling on gives
     * 1.
     */
    public int getActiveProgramIndex() {
        if(isZoneControl()) return getActiveHeatingTimeProgram();
        int index = 0;
        // Any selected mode other than HEATING, including STOP and DRYING, selects the cooling
        // program index.
        if(getSelectedMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING){
            index = getActiveHeatingTimeProgram();
        }
        else {
            index = getActiveCoolingTimeProgram();
        }
        if(isCommonScheduling()) index = getActiveHeatingTimeProgram();
        return index;
    }

    /**
     * False when the zone has no main component. Otherwise it is true only for the
     * HEATING_AND_COOLING_COMMON_SCHEDULING thermal scheduling state.
     */
    public boolean isCommonScheduling() {
        return getMainComponent() != null
                && getMainComponent().getThermalSchedulingModeState() == EPOSDevicesStates.ThermalSchedulingModeState.HEATING_AND_COOLING_COMMON_SCHEDULING;
    }

    /**
     * Picks the heating or cooling mode state according to the home operating mode. STOP, DRYING
     * and any other operating mode give UNKNOWN, which the min/max temperature methods treat as
     * not manual unless the operating mode is DRYING.
     */
    private EPOSDevicesStates.PassAPCModeState getPassAPCStateForCurrentMode() {
        if (getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            return getPassAPCHeatingMode();
        }
        else if (getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.COOLING) {
            return getPassAPCCoolingMode();
        }
        return EPOSDevicesStates.PassAPCModeState.UNKNOWN;
    }

    /**
     * Only the ON state counts. Unknown on/off states read as off here, unlike isActive.
     */
    public boolean isCoolingOn() {
        return getCoolingOnOffState() == EPOSDevicesStates.OnOffState.ON;
    }

    public boolean isHeatingOn() {
        return getHeatingOnOffState() == EPOSDevicesStates.OnOffState.ON;
    }

    /**
     * Defaults to true. The one exception is a boiler zone whose main component reports exactly 2
     * zones, where the answer depends on whether getTemperatureSensor() returns a sensor.
     */
    public boolean hasAmbianceSensor() {
        if(isBoiler() && getMainComponent() != null && getMainComponent().getZonesNumberState() == 2){
            // a two-zone boiler only has an ambiance sensor when a temperature sensor is attached
            return getTemperatureSensor() != null;
        }
        return true;
    }

    // region IHomeDevice

    @Override
    public DeviceMode getCurrentDeviceMode() {
        if(isZoneControl()){
            return getCurrentModeForZoneControl();
        }
        else if(isBoiler()){
            return getCurrentModeForBoiler();
        } else {
            return getCurrentModeForPAC();
        }
    }

    /**
     * STOP gives OFF. HEATING uses the heating on/off state and COOLING or DRYING the cooling one,
     * where off gives OFF. When on, advanced installations without programming give ON and all
     * others give PROG. Any other operating mode leaves UNKNOWN. Example: HEATING, heating on,
     * advanced and programming available gives PROG.
     */
    private DeviceMode getCurrentModeForPAC() {

        DeviceMode mode = DeviceMode.UNKNOWN;
        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getHomePassAPCOperatingMode();

        if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.STOP) {
            mode = DeviceMode.OFF;
        }
        else {
            switch (passAPCModeState) {
                case HEATING:
                    mode = !isHeatingOn() ? DeviceMode.OFF : (isAdvanced() && !isProgAvailable() ?  DeviceMode.ON : DeviceMode.PROG);
                    break;
                case DRYING:
                case COOLING:
                    mode = !isCoolingOn() ? DeviceMode.OFF : (isAdvanced() && !isProgAvailable() ?  DeviceMode.ON : DeviceMode.PROG);
                    break;
                default:
                    break;
            }
        }
        return mode;
    }

    /**
     * Same on/off logic as the PAC variant, but when on the mode state decides instead:
     * INTERNAL_SCHEDULING maps to PROG and every other mode state to MANUAL.
     */
    private DeviceMode getCurrentModeForZoneControl() {
        DeviceMode mode = DeviceMode.UNKNOWN;
        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getHomePassAPCOperatingMode();

        if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.STOP) {
            mode = DeviceMode.OFF;
        }
        else {
            switch (passAPCModeState) {
                case HEATING:
                    mode = !isHeatingOn() ? DeviceMode.OFF :
                           (getPassAPCHeatingMode()==EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING ? DeviceMode.PROG:DeviceMode.MANUAL);
                    break;
                case DRYING:
                case COOLING:
                    mode = !isCoolingOn() ? DeviceMode.OFF :
                           (getPassAPCCoolingMode()==EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING ? DeviceMode.PROG:DeviceMode.MANUAL);
                    break;
                default:
                    break;
            }
        }
        return mode;
    }

    /**
     * A boiler with its heating state not ON is OFF even when the operating mode is not STOP.
     * Without an ambiance sensor an active boiler is shown as ON. With a sensor only HEATING maps
     * to PROG or MANUAL, so cooling or drying leaves UNKNOWN.
     */
    private DeviceMode getCurrentModeForBoiler() {
        DeviceMode mode = DeviceMode.UNKNOWN;
        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getHomePassAPCOperatingMode();

        if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.STOP || !isHeatingOn()) {
            mode = DeviceMode.OFF;
        }
        else if(!hasAmbianceSensor() && isHeatingOn()){
            mode = DeviceMode.ON;
        }
        else{
            switch (passAPCModeState) {
                case HEATING:
                    mode = (getPassAPCHeatingMode()==EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING ? DeviceMode.PROG:DeviceMode.MANUAL);
                    break;
                default:
                    break;
            }
        }
        return mode;
    }

    @Override
    public int getHomeModeColor() {
        return isActive() ? R.color.colorPrimary : R.color.home_disabled_mode_color;
    }

    /**
     * Compares against OFF rather than ON, so an unknown on/off state counts as active. STOP and
     * any other operating mode count as inactive.
     */
    private boolean isActive() {
        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getHomePassAPCOperatingMode();
        boolean isActive = false;

        switch (passAPCModeState) {
            case DRYING:
            case COOLING:
                isActive = getCoolingOnOffState() != EPOSDevicesStates.OnOffState.OFF;
                break;
            case HEATING:
                isActive = getHeatingOnOffState() != EPOSDevicesStates.OnOffState.OFF;
                break;
            default:
                break;
        }
        return isActive;
    }

    @Override
    public boolean shouldBeOnHome() {
        return !isZoneControl() && !isBoiler() ? isAdvanced() : true;
    }

    @Override
    public String getHomeLabel() {
        String deviceName = getValueForDeviceStateName("core:NameState");

        if (deviceName == null) {
            return "--";
        }

        return deviceName;
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        PACZoneHomeView pacZoneHomeView = (PACZoneHomeView) layoutInflater.inflate(R.layout.zone_home_view, parent, false);
        pacZoneHomeView.init(this);

        return pacZoneHomeView;
    }

    @Override
    public String getContentValue(Context context) {
        AtlanticPassAPCHeatPump passAPC = getMainComponent();
        String content = null;
        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getHomePassAPCOperatingMode();
        if(!hasAmbianceSensor()) return "";
        if (passAPC != null && passAPC.isAnyZoneInAbsence()) {
            content = String.format(Locale.getDefault(), "%.1f°", passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? passAPC.getAbsenceHeatingTargetTemperature() : passAPC.getAbsenceCoolingTargetTemperature());
        }

        float temperature = getTemperature();

        if (content == null) {
            if (temperature == Float.MAX_VALUE) {
                content = "- -";
            }
            else {
                content = String.format(Locale.getDefault(), "%.1f°", getTemperature());
            }
        }

        // This check runs after the string is built, so OFF wins over both the absence and the
        // target value.
        if(getCurrentDeviceMode() == DeviceMode.OFF){
            return "- -";
        }

        return content;
    }

    @Override
    public String getContentMode(Context context) {
        String mode = getCurrentDeviceMode() != null ? getCurrentDeviceMode().getString(context) : "";
        return isDerogOn() ? Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_derog) : mode;
    }

    @Override
    public String getHomeAmbianceTemperature() {
        // Rounds the ambiance temperature to one decimal for display.
        return TemperatureHelper.roundTo1Decimal(getAmbianceTemperature());
    }
    // endregion

    // region IProgrammableDevice
    @Override
    public String getProgrammationLabel() {
        // Returns the raw state value, which can be null, unlike getHomeLabel.
        return getValueForDeviceStateName("core:NameState");
    }

    @Override
    public float getProgEcoTemperature() {
        return getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? getEcoHeatingTargetTemperature() : getEcoCoolingTargetTemperature();
    }

    @Override
    public float getProgComfortTemperature() {
        return getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? getComfortHeatingTargetTemperature() : getComfortCoolingTargetTemperature();
    }

    @Override
    public int getProgInterval() {
        return isBoiler() ? 15 : 10;
    }

    @Override
    public String getProgEcoLabel() {
        return Atlantic.APP_RESOURCES.getString(R.string.prog_eco);
    }

    @Override
    public DeviceMode getProgrammationMode() {
        return getCurrentDeviceMode();
    }

    @Override
    public boolean isProgAllowed() {
        return !isZoneControl() && !isBoiler() ? isAdvanced():getProgrammationMode() == DeviceMode.PROG;
    }

    /**
     * False when there is no main component. Otherwise the answer comes from the main component
     * cast to AtlanticAtlanticPassAPCHeatPump.
     */
    public boolean isProgAvailable() {
        return getMainComponent() != null && ((AtlanticAtlanticPassAPCHeatPump) getMainComponent()).isProgAvailable();
    }

    /**
     * Same lookup as isProgAvailable, and it is also false without a main component.
     */
    public boolean isAdvanced() {
        return getMainComponent() != null && ((AtlanticAtlanticPassAPCHeatPump) getMainComponent()).isAdvanced();
    }

    @Override
    public boolean isWeekViewRequired() {
        return true;
    }

    @Override
    public int getTimeSlotColor() {
        if(getSelectedMode() == EPOSDevicesStates.PassAPCOperatingModeState.COOLING && !isHeatingOnly()){
            return R.color.blue_light_pac;
        }

        return R.color.programmation_comfort_color;
    }

    @Override
    public boolean canEditProg() {
        if(isZoneControl() || isBoiler()){
            return getCurrentDeviceMode() == DeviceMode.PROG;

        }
        if(isProgAvailable()){
            return getCurrentDeviceMode() == DeviceMode.PROG;
        }
        else{
            return false;
        }

    }

    @Override
    public boolean canEditSlot() {
        return canEditProg();
    }

    @Override
    public String getMessageForProgUnavailable() {
        if (isProgAvailable() || isZoneControl() || isBoiler()) return Atlantic.APP_RESOURCES.getString(R.string.prog_should_set_prog_mode);

        return Atlantic.APP_RESOURCES.getString(R.string.prog_should_set_advanced_mode);
    }
    // endregion


    @Override
    public List<AtlanticTimeSlot> getTimeSlots(int dayOfWeek) {
        return getTimeSlots(dayOfWeek, getActiveProgramIndex());
    }

    /**
     * Fetches the program by index, replaces unreadable times, parses the requested day (1 is
     * Sunday through 7 is Saturday) and turns the slots into labelled, coloured AtlanticTimeSlot
     * objects.
     */
    public List<AtlanticTimeSlot> getTimeSlots(int dayOfWeek, int indexOfProgram) {

        JSONArray progs = getTimeProgram(indexOfProgram);
        List<TimeSlot> timeSlots = getTimeProgramForDay(progs, dayOfWeek);

        return getSlots(timeSlots);
    }

    @Override
    public int getMaxTimeSlots() {
        return 3;
    }

    @Override
    public List<IProgrammableDevice> getProgDevicesInSameRoom() {
        List<IProgrammableDevice> progDevicesInSameRoom = new ArrayList<>();
        progDevicesInSameRoom.add(this);
        return progDevicesInSameRoom;
    }

    @Override
    public String saveTimeSlotsForDay(int dayOfWeek, List<AtlanticTimeSlot> timeSlots) {
        return saveTimeSlotsForDay(dayOfWeek, timeSlots, getActiveProgramIndex());
    }

    /**
     * Rebuilds the whole program with the day replaced and sends it as a single set-time-program
     * command. Returns what ExecutionManager.apply returns, or null when generateNewProg gives
     * null or the zone has no main component.
     */
    public String saveTimeSlotsForDay(int dayOfWeek, List<AtlanticTimeSlot> timeSlots, int indexOfProgram) {

        List<TimeSlot> programedTimeSlots = new ArrayList<>();
        for (AtlanticTimeSlot timeSlot : timeSlots) {
            programedTimeSlots.add(new TimeSlot(timeSlot.getStartHour(),
                    timeSlot.getStartMin(),
                    timeSlot.getStopHour(),
                    timeSlot.getStopMin(),
                    timeSlot.getLabel(),
                    timeSlot.getDescription()));
        }

        // The existing program is read through getTimeProgram, so unreadable times are already
        // reset to 00:00 before the new day is merged in.
        JSONArray newTimeProgram = TimeProgramHelper.generateNewProg(getTimeProgram(indexOfProgram), dayOfWeek, programedTimeSlots, this);

        if (newTimeProgram != null) {
            List<Command> commandList = new ArrayList<>();

            if (getMainComponent() != null) {
                // The program index is sent as a string identifier together with the full JSON
                // text of the rebuilt program.
                commandList.add(DeviceCommandUtils.getCommandForSetTimeProgramById(String.valueOf(indexOfProgram), newTimeProgram.toString()));

                // The action targets the main component's URL, not the zone's, because the
                // programs belong to the main component.
                final List<Action> actions = ActionHelper.getActionsFromCommands(commandList, getMainComponent().getDeviceUrl());
                return ExecutionManager.getInstance().apply(actions, "Set PassAPC Time program", false, Atlantic.isInDemoMode());
            }
        }

        return null;
    }

    @Override
    public boolean canAddSlot(int dayOfWeek) {
        // Re-reads and parses the active program for the day on every call. Example: with two
        // slots already stored, 2 < 3 allows one more.
        return getTimeSlots(dayOfWeek).size() < getMaxTimeSlots();
    }

    /**
     * Labels each slot with the comfort target of the current home mode and a comfort description,
     * then wraps it with the program color. The TimeSlot objects passed in are modified in place.
     * A null list gives an empty result.
     */
    private List<AtlanticTimeSlot> getSlots(List<TimeSlot> timeSlots) {
        List<AtlanticTimeSlot> slots = new ArrayList<>();

        if (timeSlots != null) {
            // HEATING reads the comfort heating target and any other home mode the cooling one.
            final float temp = getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? getComfortHeatingTargetTemperature() : getComfortCoolingTargetTemperature();

            for (TimeSlot timeSlot : timeSlots) {
                // Float.MAX_VALUE marks an unknown target, so in that case the label from the
                // parsed program is kept.
                if (temp != Float.MAX_VALUE) timeSlot.setLabel(TemperatureHelper.convertToString(temp));
                timeSlot.setDescription(Atlantic.APP_RESOURCES.getString(R.string.prog_comfort));
            }
        }

        if (timeSlots != null) {
            for (TimeSlot timeSlot : timeSlots) {
                // getTimeSlotColor is evaluated per slot and depends on getSelectedMode.
                slots.add(new AtlanticTimeSlot(timeSlot, getTimeSlotColor()));
            }
        }

        return slots;
    }

    /**
     * Without a main component an empty array is returned. An index missing from the main
     * component's map gives null, which getFormattedJSONArray also turns into an empty array.
     */
    private JSONArray getTimeProgram(int i) {
        if (getMainComponent() != null) {
            return getFormattedJSONArray(getMainComponent().getTimePrograms().get(i));
        }

        return new JSONArray();
    }

    // Replaces time slots holding unknown ("??") times by 00:00
    private JSONArray getFormattedJSONArray(JSONArray timeProgram) {
        // Positions 0 to 6 map to monday through sunday keys, and any later position is skipped
        // through the default branch.
        JSONArray formattedArray = new JSONArray();
        if (timeProgram != null) {
            try {
                for (int i = 0; i < timeProgram.length(); ++i) {
                    JSONObject dayProgram = timeProgram.optJSONObject(i);
                    if (dayProgram != null) {
                        String day;

                        switch (i) {
                            case 0:
                                day = "monday";
                                break;
                            case 1:
                                day = "tuesday";
                                break;
                            case 2:
                                day = "wednesday";
                                break;
                            case 3:
                                day = "thursday";
                                break;
                            case 4:
                                day = "friday";
                                break;
                            case 5:
                                day = "saturday";
                                break;
                            case 6:
                                day = "sunday";
                                break;
                            default:
                                continue;
                        }

                        // Each day object is expected to hold an array under its lower-case day
                        // name.
                        JSONArray jsonArray = dayProgram.optJSONArray(day);

                        for (int j = 0; j < jsonArray.length(); ++j) {
                            JSONObject object = jsonArray.optJSONObject(j);

                            if (object != null) {
                                String start = object.optString("start");
                                String end = object.optString("end");

                                // One unreadable bound resets both bounds. Example:
                                // {"start":"??:??","end":"08:00"} becomes
                                // {"start":"00:00","end":"00:00"}.
                                if (start != null && end != null && (start.contains("??") || end.contains("??"))) {
                                    object.put("start", "00:00");
                                    object.put("end", "00:00");
                                }
                                jsonArray.put(j, object);
                            }
                        }

                        dayProgram.put(day, jsonArray);
                        // Each day is stored at its original index, so a null entry in the input
                        // leaves a gap that org.json fills with null when a later index is
                        // written.
                        formattedArray.put(i, dayProgram);
                    }
                }
            } catch (JSONException e) {
                // A JSON error stops the loop, and the days formatted so far are still returned.
                e.printStackTrace();
            }
        }

        return formattedArray;
    }

    /**
     * The day number follows the Calendar convention of 1 for Sunday through 7 for Saturday,
     * unlike the Monday-first array. A failed parse or a day outside 1 to 7 gives an empty list.
     */
    private List<TimeSlot> getTimeProgramForDay(JSONArray timeProgramJSON, int dayRange) {
        JSONTimeProgramParser jsonTimeProgramParser = new JSONTimeProgramParser();
        if (jsonTimeProgramParser.parse(timeProgramJSON.toString())) {
            switch (dayRange) {
                case 1:
                    return jsonTimeProgramParser.getSundayTimeProgramSlots();
                case 2:
                    return jsonTimeProgramParser.getMondayTimeProgramSlots();
                case 3:
                    return jsonTimeProgramParser.getTuesdayTimeProgramSlots();
                case 4:
                    return jsonTimeProgramParser.getWednesdayTimeProgramSlots();
                case 5:
                    return jsonTimeProgramParser.getThursdayTimeProgramSlots();
                case 6:
                    return jsonTimeProgramParser.getFridayTimeProgramSlots();
                case 7:
                    return jsonTimeProgramParser.getSaturdayTimeProgramSlots();
            }
        }

        return new ArrayList<>();
    }


    @Override
    public List<Action> getActionsForCopyProgrammation(int fromDayOfTheWeek, List<Integer> toDayOfTheWeek) {

        if (getMainComponent() == null) {
            return new ArrayList<>();
        }

        HashMap<Integer, JSONArray> timePrograms = getMainComponent().getTimePrograms();
        List<Command> commands = new ArrayList<>();
        try {

            for (Map.Entry<Integer, JSONArray> timeProg : timePrograms.entrySet()) {
                int indexOfProg = timeProg.getKey();

                // The array taken from the map is written in place by the put calls below.
                JSONArray progs = timeProg.getValue();

                for (int index : toDayOfTheWeek) {
                    // The slots of the source day are read from the same array that is being
                    // changed, so copying a day onto itself or a later target re-reads its current
                    // content.
                    JSONObject dayRangeToSave = TimeProgramHelper.generateProg(index, getTimeProgramForDay(progs, fromDayOfTheWeek), this);

                    // Converts the Calendar day number to the Monday-first array index. Example: 1
                    // (Sunday) goes to 6 and 2 (Monday) goes to 0. Numbers outside 1 to 7 are
                    // ignored.
                    switch (index) {
                        case 1:
                            progs.put(6, dayRangeToSave);
                            break;
                        case 2:
                            progs.put(0, dayRangeToSave);
                            break;
                        case 3:
                            progs.put(1, dayRangeToSave);
                            break;
                        case 4:
                            progs.put(2, dayRangeToSave);
                            break;
                        case 5:
                            progs.put(3, dayRangeToSave);
                            break;
                        case 6:
                            progs.put(4, dayRangeToSave);
                            break;
                        case 7:
                            progs.put(5, dayRangeToSave);
                            break;
                        default:
                            break;
                    }
                }

                commands.add(DeviceCommandUtils.getCommandForSetTimeProgramById(String.valueOf(indexOfProg), progs.toString()));
            }
        } catch (JSONException e) {
            // On a JSON error the remaining programs are skipped, and commands already built are
            // still returned.
            e.printStackTrace();
        }

        // The actions target the main component's URL, where the programs are stored.
        return ActionHelper.getActionsFromCommands(commands, getMainComponent().getDeviceUrl());
    }

    // region ISteeringDevice
    @Override
    public String getSteeringLabel() {
        // The steering screen shows the same name as the home screen, including the "--" fallback.
        return getHomeLabel();
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {
        // Inflates the zone toolbar without attaching it to the parent, then binds this zone to
        // it.
        ZoneToolbarActionView zoneToolbarActionView = (ZoneToolbarActionView) LayoutInflater.from(context).inflate(R.layout.zone_toolbar_action_view, parent, false);
        zoneToolbarActionView.setDevice(this);
        return zoneToolbarActionView;
    }

    /**
     * True when the active direction is switched on, so a running cooling or drying zone also
     * returns true. The live operating mode is read here, not the home one.
     */
    public boolean isHeating() {
        EPOSDevicesStates.PassAPCOperatingModeState operatingModeState = getPassAPCOperatingMode();

        return (operatingModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING && getHeatingOnOffState() == EPOSDevicesStates.OnOffState.ON)
                || ((operatingModeState == EPOSDevicesStates.PassAPCOperatingModeState.COOLING || operatingModeState == EPOSDevicesStates.PassAPCOperatingModeState.DRYING) && getCoolingOnOffState() == EPOSDevicesStates.OnOffState.ON);
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(Context providedContext, ViewGroup parent) {
        LayoutInflater layoutInflater;

        DeviceSteeringView zoneSteeringView;
        if(isBoiler()){
            layoutInflater = LayoutInflater.from(providedContext);
            BoilerZoneSteeringView boilerZoneSteeringView = (BoilerZoneSteeringView) layoutInflater.inflate(R.layout.boiler_zone_steering_view, parent, false);
            boilerZoneSteeringView.setDevice(this);
            zoneSteeringView = boilerZoneSteeringView;
        }
        else if(isZoneControl()){
            layoutInflater = LayoutInflater.from(providedContext);
            ZCZoneSteeringView zcZoneSteeringView = (ZCZoneSteeringView) layoutInflater.inflate(R.layout.zone_control_zone_steering_view, parent, false);
            zcZoneSteeringView.setDevice(this);
            zoneSteeringView = zcZoneSteeringView;
        }
        else{
            layoutInflater = LayoutInflater.from(providedContext);
            PACZoneSteeringView pacZoneSteeringView = (PACZoneSteeringView) layoutInflater.inflate(R.layout.pac_zone_steering_view, parent, false);
            pacZoneSteeringView.setDevice(this);
            zoneSteeringView = pacZoneSteeringView;
        }
        return zoneSteeringView;
    }

    @Override
    public List<ISteeringDevice> getDevicesInRoom() {
        // Each zone steers alone, so the room holds only this zone.
        return Collections.singletonList((ISteeringDevice) this);
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        List<DeviceMode> modes = new ArrayList<>();
        if(isZoneControl()){
            modes.add(DeviceMode.OFF);
            modes.add(DeviceMode.MANUAL);
            if(getHomePassAPCOperatingMode() != EPOSDevicesStates.PassAPCOperatingModeState.DRYING){
                modes.add(DeviceMode.PROG);
            }
        }
        else if(isBoiler()){
            if(hasAmbianceSensor()) {
                modes.add(DeviceMode.OFF);
                modes.add(DeviceMode.MANUAL);
                modes.add(DeviceMode.PROG);
            }
            else{
                modes.add(DeviceMode.OFF);
                modes.add(DeviceMode.ON);
            }
        }
        else{
            modes.add(DeviceMode.OFF);
            if(isAdvanced()){
                if (isProgAvailable()) {
                    modes.add(DeviceMode.PROG);
                }
                else {
                    modes.add(DeviceMode.ON);
                }
            }
            else{
                modes.add(DeviceMode.ON);
            }

        }
        return modes;
    }

    @Override
    public String getSteeringAmbianceTemperature() {
        return getHomeAmbianceTemperature();
    }

    @Override
    public DeviceMode getSteeringCurrentMode() {
        return getCurrentDeviceMode();
    }

    @Override
    public float getTemperature() {
        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getPassAPCOperatingMode();
        EPOSDevicesStates.PassAPCProfileState modeProfileState;

        if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            modeProfileState = getPassAPCHeatingProfile();
        }
        else {
            modeProfileState = getPassAPCCoolingProfile();
        }

        float temperature = 0;

        if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.COOLING) {
            temperature = modeProfileState == EPOSDevicesStates.PassAPCProfileState.COMFORT ? getComfortCoolingTargetTemperature() : (modeProfileState == EPOSDevicesStates.PassAPCProfileState.ECO ? getEcoCoolingTargetTemperature() : getCoolingTargetTemperature());
        }
        else if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            temperature = modeProfileState == EPOSDevicesStates.PassAPCProfileState.COMFORT ? getComfortHeatingTargetTemperature() : (modeProfileState == EPOSDevicesStates.PassAPCProfileState.ECO ? getEcoHeatingTargetTemperature() : getHeatingTargetTemperature());
        }

        // Every non-zone-control zone takes its value from here. Boilers show their target, and
        // PAC zones show the derogated target only while in PROG with derogation on.
        if(!isZoneControl()) {
            if(isBoiler()){
                temperature = getTargetTemperature();
            }
            else{
                temperature = getCurrentDeviceMode() == DeviceMode.PROG && isDerogOn() ? getDerogatedTargetTemperature() : getTargetTemperature();
            }

            // Away mode, global or through the ABSENCE profile, replaces the value with the main
            // component's absence target, or with Float.MAX_VALUE when there is none, which
            // getContentValue shows as "- -".
            if (isInAwayMode()) {
                temperature = getMainComponentAbsenceTemperature();
            }
        }
        else if(isZoneControl()){
            temperature = getTargetTemperature();
        }

        return temperature;
    }

    public ActionGroupWrapper setDerogation(EPOSDevicesStates.OnOffState onOrOff) {
            // Float.MAX_VALUE and -1 are the markers that make the full method send only the
            // derogation state.
            return setDerogation(onOrOff, Float.MAX_VALUE, -1);
    }

    /**
     * Either marker value sends the state alone. Otherwise the derogated temperature, the duration
     * and the state are sent in that order. Example: (ON, 21.0, 2) yields those three commands and
     * a delayed refresh of the remaining time only.
     */
    public ActionGroupWrapper setDerogation(EPOSDevicesStates.OnOffState derogationOnState, float temp, int duration) {


        final List<Command> derogationCommands = new ArrayList<>();

        if(duration == -1 || temp==Float.MAX_VALUE) {
            // only the derogation state
            derogationCommands.add(DeviceCommandUtils.getCommandForSetDerogationOnOffState(derogationOnState));
        }
        else {
            // derogated temperature and duration along with the state
            derogationCommands.add(DeviceCommandUtils.getCommandForDerogatedTargetTemperature(temp));
            derogationCommands.add(DeviceCommandUtils.getCommandForSetDerogationTime(duration));
            derogationCommands.add(DeviceCommandUtils.getCommandForSetDerogationOnOffState(derogationOnState));

        }

        final ActionGroupWrapper actionGroupWrapper = new ActionGroupWrapper("Zone set derogation state", getDeviceUrl(), derogationCommands);


        // Zone-control zones register the derogation state they expect, built from the same state
        // command.
        if(isZoneControl()) {
            final List<Command> commandsForExpectedState = new ArrayList<>();
            commandsForExpectedState.add(DeviceCommandUtils.getCommandForSetDerogationOnOffState(derogationOnState));
            addExpectedState(getStateFromCommandList(commandsForExpectedState));
        }

        final List<Command> refreshCommands = new ArrayList<>();
        // Switching derogation off refreshes the target, which then goes back to the non-derogated
        // value.
        if (derogationOnState == EPOSDevicesStates.OnOffState.OFF) {
            refreshCommands.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());
        }

        // The remaining time is refreshed only when a duration was given.
        if(duration != -1){
            refreshCommands.add(DeviceCommandUtils.getCommandForRefreshDerogationRemainingtime());
        }

        // The refresh always uses PASS_APC_REFRESH_DELAY here, including for zone-control zones.
        actionGroupWrapper.delayedAction(new ActionGroupWrapper.DelayedAction(getDeviceUrl(), refreshCommands, PASS_APC_REFRESH_DELAY));

        return actionGroupWrapper;
    }


    public ActionGroupWrapper setManualTemperature(boolean isCooling, float temp) {
        // isCooling true writes the cooling target and false writes the heating target.
        final Command setTemperatureCommand = isCooling ? DeviceCommandUtils.getCommandForSetCoolingTargetTemperature(temp)
                : DeviceCommandUtils.getCommandForSetHeatingTargetTemperature(temp);

        // Zone-control zones register the temperature they expect from this command.
        if(isZoneControl()) {
            final List<Command> commandsForExpectedState = new ArrayList<>();
            commandsForExpectedState.add(setTemperatureCommand);
            addExpectedState(getStateFromCommandList(commandsForExpectedState));
        }

        // Zone-control zones wait 30000 before the target refresh and all others 1000.
        int refreshDelay = isZoneControl() ? ZONE_CONTROL_REFRESH_DELAY : PASS_APC_REFRESH_DELAY;
        return new ActionGroupWrapper("Set temperature", getDeviceUrl(), setTemperatureCommand).
                delayedAction(new ActionGroupWrapper.DelayedAction(getDeviceUrl(), DeviceCommandUtils.getCommandForRefreshTargetTemperature(), refreshDelay));
    }

    @Override
    public boolean isInAwayMode() {
        // True when the app-wide away manager reports away or when the zone's current profile is
        // ABSENCE.
        return AwayModeManager.getInstance().isAway() || getCurrentProfileState() == EPOSDevicesStates.PassAPCProfileState.ABSENCE;
    }

    public boolean isDerogOn() {
        // Only the ON state counts as an active derogation.
        return getDerogationOnOffState() == EPOSDevicesStates.OnOffState.ON;
    }

    private float getMainComponentAbsenceTemperature() {
        // The main component's own operating mode decides: COOLING reads the cooling absence
        // target and anything else the heating one. Float.MAX_VALUE comes back when there is no
        // main component.
        return getMainComponent() != null ? (getMainComponent().getPassAPCOperatingModeState() == EPOSDevicesStates.PassAPCOperatingModeState.COOLING ? getMainComponent().getAbsenceCoolingTargetTemperature() : getMainComponent().getAbsenceHeatingTargetTemperature()) : Float.MAX_VALUE;
    }

    /**
     * HEATING reads the heating profile and COOLING the cooling profile. STOP, DRYING and other
     * modes give UNKNOWN, which makes the min/max methods fall through to their defaults.
     */
    private EPOSDevicesStates.PassAPCProfileState getCurrentProfileState() {
        EPOSDevicesStates.PassAPCProfileState modeProfileState;

        if (getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            modeProfileState = getPassAPCHeatingProfile();
        }
        else if (getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.COOLING) {
            modeProfileState = getPassAPCCoolingProfile();
        }
        else {
            modeProfileState = EPOSDevicesStates.PassAPCProfileState.UNKNOWN;
        }

        return modeProfileState;
    }

    @Override
    public float getDeviceMaxTargetTemperature() {

        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getHomePassAPCOperatingMode();
        EPOSDevicesStates.PassAPCProfileState modeProfileState = getCurrentProfileState();

        if(isBoiler()){
            return modeProfileState == EPOSDevicesStates.PassAPCProfileState.COMFORT ? BOILER_TEMPERATURE_COMFORT_MAX : BOILER_TEMPERATURE_ECO_MAX;
        }
        else{
            // DRYING counts as manual by itself, because getPassAPCStateForCurrentMode gives
            // UNKNOWN for it.
            final boolean manual = getCurrentDeviceMode() != DeviceMode.OFF && (getPassAPCStateForCurrentMode() == EPOSDevicesStates.PassAPCModeState.MANU || passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.DRYING);

            if (isZoneControl() && manual) {
                return passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? getMaxHeatingManuTemperature() : getMaxCoolingManuTemperature();
            }

            if (modeProfileState == EPOSDevicesStates.PassAPCProfileState.COMFORT) {
                return getMaxComfortTemperature();
            }
            else if (modeProfileState == EPOSDevicesStates.PassAPCProfileState.ECO) {
                return getMaxEcoTemperature();
            }
        }

        return PASS_APC_ZONE_COMFORT_COOLING_TEMPERATURE_MAX;
    }


    @Override
    public float getMaxComfortTemperature() {
        if (getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            return getMaxHeatingComfortTemperature();
        }
        return getMaxCoolingComfortTemperature();
    }

    @Override
    public float getMinComfortTemperature() {
        if (getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            return getMinHeatingComfortTemperature();
        }
        return getMinCoolingComfortTemperature();
    }

    @Override
    public float getMaxEcoTemperature() {
        if (getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            return getMaxHeatingEcoTemperature();
        }
        return getMaxCoolingEcoTemperature();
    }

    @Override
    public float getMinEcoTemperature() {
        if (getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            return getMinHeatingEcoTemperature();
        }
        return getMinCoolingEcoTemperature();
    }

    @Override
    public float getDeviceMinTargetTemperature() {
        return getMinTemperature();
    }

    /**
     * Mirrors getDeviceMaxTargetTemperature. Boilers use 10 for COMFORT and 7 otherwise.
     * Zone-control manual uses the manual minimums. COMFORT and ECO pick the heating or cooling
     * minimum by operating mode, and anything left gives 16.0.
     */
    public float getMinTemperature() {

        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getHomePassAPCOperatingMode();
        EPOSDevicesStates.PassAPCProfileState modeProfileState = getCurrentProfileState();

        if(isBoiler()){
            return modeProfileState == EPOSDevicesStates.PassAPCProfileState.COMFORT ? BOILER_TEMPERATURE_COMFORT_MIN : BOILER_TEMPERATURE_ECO_MIN;
        }

        final boolean manual = getCurrentDeviceMode() != DeviceMode.OFF && (getPassAPCStateForCurrentMode() == EPOSDevicesStates.PassAPCModeState.MANU || passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.DRYING);

        if (isZoneControl() && manual) {
            return passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? getMinHeatingManuTemperature() : getMinCoolingManuTemperature();
        }

        if (modeProfileState == EPOSDevicesStates.PassAPCProfileState.COMFORT) {
            return passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? getMinHeatingComfortTemperature() : getMinCoolingComfortTemperature();
        }
        else if (modeProfileState == EPOSDevicesStates.PassAPCProfileState.ECO) {
            return passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ? getMinHeatingEcoTemperature() : getMinCoolingEcoTemperature();
        }

        return 16.0F;
    }

    /**
     * Picks the setter from the derogation state, then the mode state, then the operating mode.
     * HEATING writes heating targets and any other operating mode writes cooling targets. Mode
     * states other than MANU, COMFORT and ECO send nothing.
     */
    public void setTemperature(float temperature) {
        EPOSDevicesStates.PassAPCOperatingModeState passAPCModeState = getHomePassAPCOperatingMode();
        EPOSDevicesStates.PassAPCModeState modeState;

        if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            modeState = getPassAPCHeatingMode();
        }
        else {
            modeState = getPassAPCCoolingMode();
        }

        // For zone-control zones this method applies only a delayed target refresh and does not
        // use the temperature argument.
        if (isZoneControl()) {
            new ActionGroupWrapper.DelayedAction(getDeviceUrl(), DeviceCommandUtils.getCommandForRefreshTargetTemperature(), ZONE_CONTROL_REFRESH_DELAY).apply();
        }
        else {
            // An active derogation takes precedence, so the comfort and eco targets stay untouched
            // while it lasts.
            if (isDerogOn()) {
                setDerogatedTargetTemperature(temperature, "Set derogated temperature");
            }
            else if (modeState == EPOSDevicesStates.PassAPCModeState.MANU || modeState == EPOSDevicesStates.PassAPCModeState.COMFORT) {
                if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
                    setComfortHeatingTargetTemperature(temperature, "Set comfort heating temperature");
                }
                else {
                    setComfortCoolingTargetTemperature(temperature, "Set comfort cooling temperature");
                }
            }
            else if (modeState == EPOSDevicesStates.PassAPCModeState.ECO) {
                if (passAPCModeState == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
                    setEcoHeatingTargetTemperature(temperature, "Set eco heating temperature");
                }
                else {
                    setEcoCoolingTargetTemperature(temperature, "Set eco cooling temperature");
                }
            }
        }
    }

    /**
     * Sends the derogation state, then refreshes the target and the profile of the current live
     * direction after ZONE_CONTROL_REFRESH_DELAY. HEATING refreshes the heating profile and
     * anything else the cooling one.
     */
    public ActionGroupWrapper setZoneControlDerogation(boolean onOrOff) {
        final List<Command> commandsForRefresh = new ArrayList<>();
        commandsForRefresh.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());
        if (getPassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
            commandsForRefresh.add(DeviceCommandUtils.getCommandForRefreshPassAPCHeatingProfile());
        }
        else {
            commandsForRefresh.add(DeviceCommandUtils.getCommandForRefreshPassAPCCoolingProfile());
        }

        final ActionGroupWrapper.DelayedAction retryDerogAction =  new ActionGroupWrapper.DelayedAction(getDeviceUrl(), commandsForRefresh, ZONE_CONTROL_REFRESH_DELAY);
        final Command commandForSetDerogationOnOffState = DeviceCommandUtils.getCommandForSetDerogationOnOffState(onOrOff ? EPOSDevicesStates.OnOffState.ON : EPOSDevicesStates.OnOffState.OFF);
        // The expected state is registered only for zone-control zones, although the method is
        // built for them.
        if(isZoneControl()) {
            final List<Command> commandsForExpectedState = new ArrayList<>();
            commandsForExpectedState.add(commandForSetDerogationOnOffState);
            addExpectedState(getStateFromCommandList(commandsForExpectedState));
        }
        return new ActionGroupWrapper("", getDeviceUrl(), commandForSetDerogationOnOffState).delayedAction(retryDerogAction);
    }

    /**
     * Zone-control zones use the device-reported limit with a default. Every other zone uses the
     * boiler comfort maximum of 35.
     */
    public float getMaxHeatingComfortTemperature() {
        return isZoneControl() ? getMaxZoneControlTemperature(false, ZONE_CONTROL_COMFORT_HEATING_TEMPERATURE_MAX) : BOILER_TEMPERATURE_COMFORT_MAX;
    }

    /**
     * Zone-control zones use the reported minimum or 16.5. Every other zone uses 10.
     */
    public float getMinHeatingComfortTemperature() {
        return isZoneControl() ? getMinZoneControlTemperature(false, ZONE_CONTROL_COMFORT_HEATING_TEMPERATURE_MIN) : BOILER_TEMPERATURE_COMFORT_MIN ;
    }

    /**
     * Zone-control zones use the reported maximum or 29.5. Every other zone uses 30.
     */
    public float getMaxHeatingEcoTemperature() {
        return isZoneControl() ? getMaxZoneControlTemperature(false, ZONE_CONTROL_ECO_HEATING_TEMPERATURE_MAX) : BOILER_TEMPERATURE_ECO_MAX;
    }

    /**
     * Zone-control zones use the reported minimum or 16.0. Every other zone uses 7.
     */
    public float getMinHeatingEcoTemperature() {
        return isZoneControl() ? getMinZoneControlTemperature(false, ZONE_CONTROL_ECO_HEATING_TEMPERATURE_MIN) : BOILER_TEMPERATURE_ECO_MIN;
    }

    /**
     * Zone-control zones use the reported cooling maximum or 29.5. Every other zone uses 30.
     */
    private float getMaxCoolingComfortTemperature() {
        return isZoneControl() ? getMaxZoneControlTemperature(true, ZONE_CONTROL_COMFORT_COOLING_TEMPERATURE_MAX) : PASS_APC_ZONE_COMFORT_COOLING_TEMPERATURE_MAX;
    }

    /**
     * Zone-control zones use the reported cooling minimum or 16.0. Every other zone uses 7.
     */
    public float getMinCoolingComfortTemperature() {
        return isZoneControl() ? getMinZoneControlTemperature(true, ZONE_CONTROL_COMFORT_COOLING_TEMPERATURE_MIN) : PASS_APC_ZONE_COMFORT_COOLING_TEMPERATURE_MIN;
    }

    /**
     * Zone-control zones use the reported cooling maximum or 30. Every other zone uses 30 as well.
     */
    public float getMaxCoolingEcoTemperature() {
        return isZoneControl() ? getMaxZoneControlTemperature(true, ZONE_CONTROL_ECO_COOLING_TEMPERATURE_MAX) : PASS_APC_ZONE_ECO_COOLING_TEMPERATURE_MAX;
    }

    /**
     * Zone-control zones use the reported cooling minimum or 16.5. Every other zone uses 7.
     */
    private float getMinCoolingEcoTemperature() {
        return isZoneControl() ? getMinZoneControlTemperature(true, ZONE_CONTROL_ECO_COOLING_TEMPERATURE_MIN) : PASS_APC_ZONE_ECO_COOLING_TEMPERATURE_MIN;
    }

    /**
     * The manual limits exist only for zone control, so they always go through the reported-value
     * lookup with the manual defaults.
     */
    private float getMaxHeatingManuTemperature() {
        return getMaxZoneControlTemperature(false, ZONE_CONTROL_MANUAL_HEATING_TEMPERATURE_MAX);
    }

    private float getMinHeatingManuTemperature() {
        return getMinZoneControlTemperature(false, ZONE_CONTROL_MANUAL_HEATING_TEMPERATURE_MIN);
    }

    private float getMaxCoolingManuTemperature() {
        return getMaxZoneControlTemperature(true, ZONE_CONTROL_MANUAL_COOLING_TEMPERATURE_MAX);
    }

    private float getMinCoolingManuTemperature() {
        return getMinZoneControlTemperature(true, ZONE_CONTROL_MANUAL_COOLING_TEMPERATURE_MIN);
    }

    /**
     * Reads the reported cooling or heating maximum and keeps it unless it equals the EPConstant
     * sentinel exactly, in which case the default is used. Example: a reported 28.0 gives 28.0,
     * and the sentinel with a default of 30.0 gives 30.0.
     */
    private float getMaxZoneControlTemperature(boolean cool, float defaultMax) {
        float temperature = cool ? getMaxCoolingTargetTemperature() : getMaxHeatingTargetTemperature();
        return !(temperature == EPConstant.COMMON_FLOAT_OPERATION.INSTANCE.getValue().floatValue()) ? temperature : defaultMax;
    }

    /**
     * Same exact sentinel comparison as the maximum, applied to the reported minimum.
     */
    private float getMinZoneControlTemperature(boolean cool, float defaultMin) {
        float temperature = cool ? getMinCoolingTargetTemperature() : getMinHeatingTargetTemperature();
        return !(temperature == EPConstant.COMMON_FLOAT_OPERATION.INSTANCE.getValue().floatValue()) ? temperature : defaultMin;
    }

    /**
     * Boilers use a fixed 5. Other zones take the heating or cooling minimum constant of
     * AtlanticAtlanticPassAPCHeatPump.
     */
    public float getMinAbsenceTemperature(boolean isHeating) {
        if(isBoiler()) return BOILER_TEMPERATURE_ABSENCE_MIN;
        return isHeating ? AtlanticAtlanticPassAPCHeatPump.ABSENCE_HEATING_TEMPERATURE_MIN : AtlanticAtlanticPassAPCHeatPump.ABSENCE_COOLING_TEMPERATURE_MIN;
    }

    /**
     * Boilers use a fixed 16. Other zones take the heat pump's heating or cooling maximum
     * constant.
     */
    public float getMaxAbsenceTemperature(boolean isHeating) {
        if(isBoiler()) return BOILER_TEMPERATURE_ABSENCE_MAX;
        return isHeating ? AtlanticAtlanticPassAPCHeatPump.ABSENCE_HEATING_TEMPERATURE_MAX : AtlanticAtlanticPassAPCHeatPump.ABSENCE_COOLING_TEMPERATURE_MAX;
    }

    /**
     * Builds the commands for the requested mode in the current home direction, a snack bar
     * message and an optional delayed refresh. Commands go to the deviceUrl argument, while
     * refreshes and the snack bar key use this zone's URL. In STOP or any operating mode other
     * than heating, cooling or drying, no set commands are added.
     */
    public ActionGroupWrapper setDeviceMode(DeviceMode mode, String deviceUrl) {
        final List<Command> commandsToSet = new ArrayList<>();
        final List<Command> commandsToRefresh = new ArrayList<>();

        CustomSnackBar customSnackBar = null;
        EPOSDevicesStates.PassAPCOperatingModeState currentPACOperatingMode = getHomePassAPCOperatingMode();

        // The snack bar key combines the zone URL and the mode, for example "<url>#PROG", so each
        // zone and mode pair has its own hideable message.
        final String stringSnackBar = getDeviceUrl() + "#" + mode.toString();

        switch (mode) {
            case PROG: {
                // A switched-off direction is first turned on, so that the mode-state change
                // applies. The boolean argument selects heating (true) or cooling (false).
                if (currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
                    if(getHeatingOnOffState() == EPOSDevicesStates.OnOffState.OFF){
                        commandsToSet.add(DeviceCommandUtils.getCommandForSetHeatingCoolingOnOffState(true, EPOSDevicesStates.OnOffState.ON));
                    }
                    commandsToSet.add(DeviceCommandUtils.getCommandForSetPassAPCHeatingCoolingModeState(true, EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING));
                }
                else if (currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.COOLING || currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.DRYING) {
                    if(getCoolingOnOffState() == EPOSDevicesStates.OnOffState.OFF){
                        commandsToSet.add(DeviceCommandUtils.getCommandForSetHeatingCoolingOnOffState(false, EPOSDevicesStates.OnOffState.ON));
                    }
                    commandsToSet.add(DeviceCommandUtils.getCommandForSetPassAPCHeatingCoolingModeState(false, EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING));
                }

                int progModeMessageId = R.string.snackbar_pac_zone_prog;

                // Zone-control zones refresh their profile, and every other zone refreshes its
                // target temperature.
                if (isZoneControl()) {
                    progModeMessageId = R.string.snackbar_zc_prog;
                    commandsToRefresh.add(getRefreshProfileCommand());
                }else{
                    commandsToRefresh.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());

                }
                // The boiler message is set after the zone-control choice, so it wins for a zone
                // that reports both variants.
                if(isBoiler()) {
                    progModeMessageId = R.string.snackbar_boiler_zone_prog;
                }
                customSnackBar = SnackBarHelper.getHideableSnackBar(stringSnackBar, progModeMessageId);
                break;
            }

            case MANUAL: {
                int manualModeMessageId = R.string.snackbar_boiler_zone_manual;
                if (currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
                    if(getHeatingOnOffState() == EPOSDevicesStates.OnOffState.OFF){
                        commandsToSet.add(DeviceCommandUtils.getCommandForSetHeatingCoolingOnOffState(true, EPOSDevicesStates.OnOffState.ON));
                    }
                    // Boilers go to the COMFORT mode state for MANUAL heating, and other zones go
                    // to MANU. Cooling always uses MANU.
                    if(isBoiler()) commandsToSet.add(DeviceCommandUtils.getCommandForSetPassAPCHeatingCoolingModeState(true, EPOSDevicesStates.PassAPCModeState.COMFORT));
                    else commandsToSet.add(DeviceCommandUtils.getCommandForSetPassAPCHeatingCoolingModeState(true, EPOSDevicesStates.PassAPCModeState.MANU));

                }
                else if (currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.COOLING || currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.DRYING) {
                    if(getCoolingOnOffState() == EPOSDevicesStates.OnOffState.OFF){
                        commandsToSet.add(DeviceCommandUtils.getCommandForSetHeatingCoolingOnOffState(false, EPOSDevicesStates.OnOffState.ON));
                    }
                    commandsToSet.add(DeviceCommandUtils.getCommandForSetPassAPCHeatingCoolingModeState(false, EPOSDevicesStates.PassAPCModeState.MANU));
                }

                // Only zone-control zones get a refresh in MANUAL. Boilers keep the boiler manual
                // message and all others use the zone-control manual message.
                if (isZoneControl()) {
                    commandsToRefresh.add(DeviceCommandUtils.getCommandForRefreshTargetTemperature());
                    manualModeMessageId = R.string.snackbar_zc_manual;
                }
                else if(!isBoiler()) {
                    manualModeMessageId = R.string.snackbar_zc_manual;
                }
                customSnackBar = SnackBarHelper.getHideableSnackBar(stringSnackBar, manualModeMessageId);
                break;

            }

            case OFF: {
                // OFF only flips the on/off state of the active direction and leaves the mode
                // state as it is.
                if (currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
                    commandsToSet.add(DeviceCommandUtils.getCommandForSetHeatingCoolingOnOffState(true, EPOSDevicesStates.OnOffState.OFF));
                }
                else if (currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.COOLING || currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.DRYING) {
                    commandsToSet.add(DeviceCommandUtils.getCommandForSetHeatingCoolingOnOffState(false, EPOSDevicesStates.OnOffState.OFF));
                }

                int offModeMessageId = R.string.snackbar_pac_zone_off;
                if (isZoneControl()) {
                    offModeMessageId = R.string.snackbar_zc_off;
                    commandsToRefresh.add(getRefreshProfileCommand());
                }
                else if (isBoiler()) {
                    offModeMessageId = R.string.snackbar_boiler_zone_off;
                }
                customSnackBar = SnackBarHelper.getHideableSnackBar(stringSnackBar, offModeMessageId);
                break;
            }
            // ON sets the COMFORT mode state without touching the on/off state and adds no
            // refresh. It is the last case, so the missing break has no effect.
            case ON:{
                int onModeMessageId = R.string.snackbar_boiler_zone_manual;
                if (currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
                    commandsToSet.add(DeviceCommandUtils.getCommandForSetPassAPCHeatingCoolingModeState(true, EPOSDevicesStates.PassAPCModeState.COMFORT));
                }
                else if (currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.COOLING || currentPACOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.DRYING) {
                    commandsToSet.add(DeviceCommandUtils.getCommandForSetPassAPCHeatingCoolingModeState(false, EPOSDevicesStates.PassAPCModeState.COMFORT));
                }
                if (!isBoiler()) onModeMessageId = R.string.snackbar_zc_manual;

                customSnackBar = SnackBarHelper.getHideableSnackBar(stringSnackBar, onModeMessageId);
            }
        }

        List<String> deviceUrls = new ArrayList<>();
        deviceUrls.add(deviceUrl);

        ActionGroupWrapper.DelayedAction delayedAction = null;
        // A delayed action is attached only when the chosen mode added refreshes, so cooling and
        // ON changes of non-zone-control zones in MANUAL carry none.
        if (!commandsToRefresh.isEmpty()) {
            final int refreshDelay = isZoneControl() ? ZONE_CONTROL_REFRESH_DELAY : PASS_APC_REFRESH_DELAY;
            delayedAction = new ActionGroupWrapper.DelayedAction(getDeviceUrl(), commandsToRefresh, refreshDelay);
        }

        final ActionGroupWrapper actionGroupWrapper = new ActionGroupWrapper("Set device mode : " + mode.toString(), deviceUrls, commandsToSet).snackBar(customSnackBar);
        if (delayedAction != null) actionGroupWrapper.delayedAction(delayedAction);

        return actionGroupWrapper;
    }

    private Command getRefreshProfileCommand() {
        // HEATING refreshes the heating profile and any other home mode the cooling profile.
        return getHomePassAPCOperatingMode() == EPOSDevicesStates.PassAPCOperatingModeState.HEATING ?
                DeviceCommandUtils.getCommandForRefreshPassAPCHeatingProfile() : DeviceCommandUtils.getCommandForRefreshPassAPCCoolingProfile();
    }

    /**
     * Boiler zones are always heating-only.
     */
    public boolean isInstallationHeatingOnly() {
        if(isBoiler()){
            return true;
        }
        // When this zone is configured for cooling the result is false. Only when
        // it is not configured for cooling are the associated zones consulted.
        boolean isConfiguredForCooling = (getThermalConfigurationState() == EPOSDevicesStates.ThermalConfigurationState.COOLING || getThermalConfigurationState() == EPOSDevicesStates.ThermalConfigurationState.HEATING_AND_COOLING);

        // The associated devices are scanned in order, and the first zone with a cooling or
        // combined configuration gives false while the first with HEATING gives true. Devices that
        // are not zones, or zones with other states, are passed over. Example: zones configured
        // [HEATING, COOLING] give true. Without a main component, or when nothing decides, the
        // result is false.
        if(!isConfiguredForCooling && getMainComponent() != null){
            for (Device device : getMainComponent().getAssociatedDevice()) {
                if(device instanceof AtlanticPassAPCZone){
                    EPOSDevicesStates.ThermalConfigurationState thermalConfigurationState = ((AtlanticPassAPCZone) device).getThermalConfigurationState();
                    if (thermalConfigurationState == EPOSDevicesStates.ThermalConfigurationState.COOLING || thermalConfigurationState == EPOSDevicesStates.ThermalConfigurationState.HEATING_AND_COOLING) {
                        return false;
                    } else if (thermalConfigurationState == EPOSDevicesStates.ThermalConfigurationState.HEATING) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    // endregion

    private void refreshTargetTemperatureWithDelay(int delay) {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTargetTemperature("Zone refresh target temperature");
            }
        }, delay);
    }

    //en Heures
    float getEcoDurationFromTimeProgram() {
        float ecoDuration = 0;
        for (int dayOfWeek = 0; dayOfWeek <= 7; ++dayOfWeek) {
            List<AtlanticTimeSlot> timeSlots = getTimeSlots(dayOfWeek);
            for (AtlanticTimeSlot timeSlot : timeSlots) {
                ecoDuration += timeSlot.getStopHour() - timeSlot.getStartHour();
                if (timeSlot.getStartMin() < timeSlot.getStopMin()) {
                    ecoDuration += 0.5;
                }
                else if(timeSlot.getStartMin() > timeSlot.getStopMin()) {
                    ecoDuration -= 0.5;
                }
            }
        }
        return 24*7 - ecoDuration;
    }


    @Override
    public void onProgSaveComplete() {
    }

    @Override
    public ATAction requiresProgAction() {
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
    public List<Command> getCommandsForAwayMode(Date start, Date end, boolean isScheduled) {
        return null;
    }

    @Override
    public List<Command> getCommandsForEndAwayMode(Date date) {
        return null;
    }

    @Override
    public List<Command> getScheduledCommandsToExecute(Date start, Date end) {
        return null;
    }

    @Override
    public String getAbsenceTemperature() {
        return getHomeAmbianceTemperature();
    }

    @Override
    public String getAbsenceLabel() {
        return getHomeLabel();
    }

    @Override
    public Fragment getTemperatureFragment() {
        PACTemperatureFragment zoneTemperatureFragment = new PACTemperatureFragment();
        zoneTemperatureFragment.setDevice(this);
        return zoneTemperatureFragment;
    }

    @Override
    public boolean displayAmbianceTemperature() {
        return true;
    }

    @Override
    public boolean displayAbsenceTemperature() {
        return true;
    }

    /**
     * The four target setters go to this zone's URL, while the two absence values are handed to
     * the main component cast to AtlanticAtlanticPassAPCHeatPump, which handles them itself.
     * Without a main component the absence values are not sent. Returns what
     * ExecutionManager.apply returns for the zone commands.
     */
    public String changeTemperature(float comfortHeating, float ecoHeating, float comfortCooling, float ecoCooling, float tempAbsentHeating, float tempAbsentCooling) {
        List<Command> commandAbsentList = new ArrayList<>();

        // Heating comfort and eco targets are always sent, first in the list.
        commandAbsentList.add(DeviceCommandUtils.getCommandForSetComfortHeatingTargetTemperature(comfortHeating));
        commandAbsentList.add(DeviceCommandUtils.getCommandForSetEcoHeatingTargetTemperature(ecoHeating));
        // Cooling targets are sent only when the installation is not heating-only. The target
        // refresh is posted before the commands are applied and fires PASS_APC_REFRESH_DELAY later.
        if(!isInstallationHeatingOnly()){
            commandAbsentList.add(DeviceCommandUtils.getCommandForSetComfortCoolingTargetTemperature(comfortCooling));
            commandAbsentList.add(DeviceCommandUtils.getCommandForSetEcoCoolingTargetTemperature(ecoCooling));
        }
        refreshTargetTemperatureWithDelay(PASS_APC_REFRESH_DELAY);

        if(getMainComponent() != null){
            ((AtlanticAtlanticPassAPCHeatPump) getMainComponent()).changeAbsenceTemperature(tempAbsentHeating, tempAbsentCooling);
        }

        final List<Action> actions = ActionHelper.getActionsFromCommands(commandAbsentList, getDeviceUrl());

        return ExecutionManager.getInstance().apply(actions, "PassAPC zone - Change temperatures", false, Atlantic.isInDemoMode());
    }

    @Override
    public int getHomeBackgroundColor() {
        return R.color.white;
    }

    @Override
    public boolean hasConso() {
        return false;
    }

    @Override
    public boolean shouldDisplayConso() {
        return false;
    }

    @Override
    public boolean shouldUpdateAbsenceCommands() {
        return false;
    }

    @Override
    public boolean isInAbsence() {
        return false;
    }

    @Override
    public boolean isInLocalAbsence() {
        return false;
    }

    @Override
    public boolean hasWarning() {
        return false;
    }

}
