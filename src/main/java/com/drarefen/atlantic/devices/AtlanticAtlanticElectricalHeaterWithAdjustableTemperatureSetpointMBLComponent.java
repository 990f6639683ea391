/*
 * Models a Wi-Fi electric heater on top of the base adjustable-setpoint heater, turning its device
 * states into app modes, limits and command lists. Mode handling reads the on/off, operating-mode
 * and occupancy states through inherited getters, so the offered modes and the current mode change
 * with the last states received. The two states listed for checking feed the mode list and the
 * maximum-temperature cap. Program editing builds a per-day JSON program and wraps it in a
 * day-specific set command. Absence support builds ordered date-then-mode command lists and
 * reports dates only while absence is active.
 */
package com.drarefen.atlantic.devices;

import androidx.fragment.app.Fragment;

import com.drarefen.atlantic.fragments.prog.temperature.I2GWifiTemperatureFragment;
import com.drarefen.atlantic.helpers.ActionHelper;
import com.drarefen.atlantic.helpers.TimeProgramHelper;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.models.RssiLevelState;
import com.drarefen.atlantic.models.WifiProductType;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.TimeSlot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent extends AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint implements IWifiDevice, IRefreshStatesDevice {

    public AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent() {
    }

    public AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public float getMinEcoTemperature() {
        return 6;
    }

    @Override
    public DeviceMode getCurrentDeviceMode() {
        // OFF is checked first, so a switched-off heater reports OFF whatever its operating mode;
        // only otherwise does MANUAL win, and every remaining case falls back to the inherited
        // mapping.
        if (getOnOffState() == EPOSDevicesStates.OnOffState.OFF)
            return DeviceMode.OFF;
        else if (getOperatingModeState() == EPOSDevicesStates.AtlanticOperatingModeState.MANUAL)
            return DeviceMode.MANUAL;
        else
            return super.getCurrentDeviceMode();
    }

    @Override
    public int getProgInterval() {
        return 15;
    }

    @Override
    public String getDeviceName(boolean b) {
        return DeviceSoapManager.getInstance().getNameForDeviceUrl(this.getDeviceUrl());
    }

    @Override
    public float getEcoTemp() {
        return getSetpointLoweringTemperatureInProgModeState();
    }

    @Override
    public boolean canEditProg() {
        // Because this depends on the current mode, the program can be edited only while the
        // heater is in PROG, not in OFF, MANUAL or AUTO.
        return getCurrentDeviceMode() == DeviceMode.PROG;
    }

    @Override
    public Fragment getTemperatureFragment() {
        Fragment fragment = new I2GWifiTemperatureFragment();
        ((I2GWifiTemperatureFragment)fragment).setDevice(this);
        return fragment;
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        List<DeviceMode> modes = new ArrayList<>();
        modes.add(DeviceMode.OFF);
        modes.add(DeviceMode.MANUAL);
        modes.add(DeviceMode.PROG);
        // AUTO is offered only while the occupancy sensor reports ACTIVE, so the list has three or
        // four entries.
        if (getOccupancySensorStatus() == EPOSDevicesStates.OccupancySensorStatusState.ACTIVE)
            modes.add(DeviceMode.AUTO);
        return modes;
    }

    @Override
    public boolean isHeating() {
        // Both conditions are needed: a COMFORT or BOOST target counts as heating only when the
        // target temperature differs from the frost value.
        return (getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT || getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.BOOST) && getTargetTemperature() != TEMPERATURE_FROST;
    }

    @Override
    public boolean shouldBeOnHome() {
        return true;
    }

    @Override
    public float getRssiLevelState() {
        return RssiLevelState.getValueFromState(getRSSIQuality());
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.WIFI;
    }

    @Override
    public WifiProductType getWifiProductType() {
        return WifiProductType.heater;
    }

    @Override
    public List<String> getDeviceStatesToCheck() {
        // These are the states whose values drive getDeviceModes (occupancy) and getMaxTemperature
        // (maximum heating target).
        List<String> list = new ArrayList<>();
        list.add("core:MaximumHeatingTargetTemperatureState");
        list.add("core:OccupancySensorStatusState");
        return list;
    }

    @Override
    public List<Action> getActionsForCopyProgrammation(int programmationDay, List<Integer> selectedDays) {
        // The source day's slots are read once and reused for every target day.
        List<TimeSlot> timeSlots = getTimeProgramForDay(programmationDay);
        List<Action> actions = new ArrayList<>();
        try {
            for (Integer day : selectedDays) {
                List<Command> commands = new ArrayList<>();
                // Each target day gets its own JSON program built from the same slots.
                JSONObject program = TimeProgramHelper.generateProgJsonObject(day, timeSlots);
                AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TimeProgramState timeProgramState = AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TimeProgramState.fromDay(day);
                // A day with no matching program state adds no command, so an empty list goes to
                // the helper for that day.
                if (timeProgramState != null) {
                    Command command = DeviceCommandUtils.getCommandForSetTimeProgramForDay(timeProgramState.getCommandName(), program);
                    commands.add(command);
                }
                // Commands are expanded into actions for the I2G device URLs in the same room, so
                // one copy can reach several heaters.
                actions.addAll(ActionHelper.getActionsFromCommands(commands, getI2GUrlsInSameRoom()));
            }
        } catch (JSONException e) {
            // A JSON error ends the loop, and the actions built for earlier days are still
            // returned.
            e.printStackTrace();
        }
        return actions;
    }

    @Override
    public String saveTimeSlotsForDay(int selectedDay, List<AtlanticTimeSlot> timeSlots) {
        List<TimeSlot> converted = new ArrayList<>();
        // Slots are copied field by field into the generic TimeSlot type that the program helper
        // expects.
        for (AtlanticTimeSlot timeSlot : timeSlots)
            converted.add(new TimeSlot(timeSlot.getStartHour(), timeSlot.getStartMin(), timeSlot.getStopHour(), timeSlot.getStopMin(), timeSlot.getLabel(), timeSlot.getDescription()));
        try {
            JSONObject jsonObject = TimeProgramHelper.generateProgJsonObject(selectedDay, converted);
            AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TimeProgramState timeProgramState = AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.TimeProgramState.getTimeProgramStateFromDay(selectedDay);
            // The result of setTimeProgramForState is returned only when both the JSON and the
            // day's program state exist; otherwise, or after a JSON error, the method returns
            // null.
            if (jsonObject != null && timeProgramState != null) {
                return setTimeProgramForState(timeProgramState, jsonObject, "set time program : " + timeProgramState.getCommandName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Command> getCommandsForAwayMode(Date absenceStartDate, Date absenceEndDate, boolean isScheduled) {
        return null;
    }

    @Override
    public List<Command> getCommandsForEndAwayMode(Date date) {
        List<Command> commands = new ArrayList<>();
        // Ending absence is a single command that sets absence mode to OFF; the date argument is
        // not used.
        Command offAbsenceModeCommand = DeviceCommandUtils.getCommandForSetAbsenceMode(EPOSDevicesStates.AbsenceModeState.OFF);
        commands.add(offAbsenceModeCommand);
        return commands;
    }

    @Override
    public boolean isInAbsence() {
        // Absence counts as current only when the mode is PROG or ON and a start date exists that
        // is already in the past, so a future scheduled absence returns false.
        return (getAbsenceModeState() == EPOSDevicesStates.AbsenceModeState.PROG || getAbsenceModeState() == EPOSDevicesStates.AbsenceModeState.ON)
                && getAbsenceStartDate() != null && getAbsenceStartDate().before(new Date());
    }

    @Override
    public List<Command> getScheduledCommandsToExecute(Date absenceStartDate, Date absenceEndDate) {
        List<Command> commands = new ArrayList<>();
        // The start date and end date commands are added before the PROG mode command, so the
        // dates are set before absence is enabled.
        Command absenceStartCommand = DeviceCommandUtils.getCommandForSetAbsenceDate(true, absenceStartDate);
        Command absenceEndCommand = DeviceCommandUtils.getCommandForSetAbsenceDate(false, absenceEndDate);
        Command absenceEnableCommand = DeviceCommandUtils.getCommandForSetAbsenceMode(EPOSDevicesStates.AbsenceModeState.PROG);
        commands.add(absenceStartCommand);
        commands.add(absenceEndCommand);
        commands.add(absenceEnableCommand);
        return commands;
    }

    @Override
    public Date getDeviceAbsenceStartDate() {
        // Dates are reported only while absence mode is PROG or ON; in any other mode null is
        // returned even if dates are stored.
        return  (getAbsenceModeState() == EPOSDevicesStates.AbsenceModeState.PROG || getAbsenceModeState() == EPOSDevicesStates.AbsenceModeState.ON) ? getAbsenceStartDate() : null;
    }

    @Override
    public Date getDeviceAbsenceEndDate() {
        return  (getAbsenceModeState() == EPOSDevicesStates.AbsenceModeState.PROG || getAbsenceModeState() == EPOSDevicesStates.AbsenceModeState.ON) ? getAbsenceEndDate() : null;
    }

    private float getMaxTemperature() {
        // Float.MAX_VALUE is treated as "no value": a state of 28 gives 28, while an unset state
        // gives 30.
        return getMaximumHeatingTargetTemperatureState() != Float.MAX_VALUE ? getMaximumHeatingTargetTemperatureState() : 30;
    }

    @Override
    public float getDeviceMaxTargetTemperature() {
        // The device maximum and the comfort maximum share the same cap.
        return getMaxTemperature();
    }

    @Override
    public float getMaxComfortTemperature() {
        return getMaxTemperature();
    }
}
