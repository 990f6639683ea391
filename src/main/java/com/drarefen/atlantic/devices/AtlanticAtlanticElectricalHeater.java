/*
 * Adapts a heater device, built from its JSON description, to the app's home, programming,
 * settings, steering and absence screens. Most answers come from the current target heating level,
 * from named device states, or from the place the heater sits in. Weekly programming is read, not
 * written: triggers in weekly calendar rules that target this heater's place become comfort or eco
 * slots. The value in each trigger's action group decides the slot's mode. The same slots decide
 * which level to restore when an absence ends. Mode changes go through PassioManager, and
 * heating-level commands are wrapped so that they reach every heater in the room.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.ScenarioHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.managers.PassioManager;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.PassioHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.PassioSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.PassioToolbarActionView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeater;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.DeviceAreaManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.CalendarDayActionTrigger;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.PassioTimeSlot;
import com.drarefen.epos.models.Place;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Atlantic electrical heater (Passio) with home, programming, settings, steering and absence support
 */
public class AtlanticAtlanticElectricalHeater extends AtlanticElectricalHeater implements IHomeDevice, IProgrammableDevice, ISettingsDevice, ISteeringDevice, IAbsenceDevice {

    /**
     * Matched case-insensitively against the first parameter value of a trigger's action group to
     * make a comfort slot; METADATA_ECO makes an eco slot, and any other value drops the trigger.
     */
    private static final String METADATA_COMFORT = "comfort";
    private static final String METADATA_ECO = "eco";

    /**
     * The JSON description is handed unchanged to the superclass, which owns the device's URL,
     * place and states.
     */
    public AtlanticAtlanticElectricalHeater(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Collects the device URLs of the heaters that DeviceHelper finds in this heater's place.
     * Returns an empty list when the helper returns null, so callers can test isEmpty() or size()
     * without a null check.
     */
    public List<String> getPassiosInSameRoom() {
        List<String> passios = new ArrayList<>();
        List<AtlanticElectricalHeater> passiosInSameRoom = DeviceHelper.INSTANCE.getPassiosInSameRoom(getPlaceOID());
        if (passiosInSameRoom != null) {
            for (Device device : passiosInSameRoom) {
                passios.add(device.getDeviceUrl());
            }
        }
        return passios;
    }

    /**
     * Reads the value of the first parameter of the first command of the first action in the
     * trigger's action group. Returns an empty string when the group, an action, a command or a
     * parameter is missing, so the caller's equalsIgnoreCase checks never meet null from these
     * gaps.
     */
    private String getParameterValueFromAction(CalendarDayActionTrigger actionTrigger) {
        //Looking for AtlanticAtlanticElectricalHeater associated commands executed
        ActionGroup actionGroup = ActionGroupManager.getInstance().getActionGroupById(actionTrigger.getActionGroupOid());

        if (actionGroup == null)
            return "";

        List<Action> actions = actionGroup.getActions();
        if (actions == null || actions.isEmpty() || actions.get(0) == null) {
            return "";
        }

        List<Command> commands = actions.get(0).getCommands();

        if (actions.get(0) == null || commands == null || commands.isEmpty() || commands.get(0).getParameters() == null || commands.get(0).getParameters().isEmpty() || commands.get(0).getParameters().get(0) == null)
            return "";

        return commands.get(0).getParameters().get(0).getValue();
    }

    @Override
    public boolean shouldBeOnHome() {
        //May be on home if not in the root place
        if (EPPlaceManager.getInstance().getRootPlace() == null) {
            // Before the root place is known, the heater is kept off the home screen.
            return false;
        }
        return !getPlaceOID().equals(EPPlaceManager.getInstance().getRootPlace().getPlaceOID());
    }

    @Override
    public DeviceMode getCurrentDeviceMode() {
        // A PROG mode from PassioManager wins over the device state, so a heater in programming
        // shows PROG even while its target level is OFF.
        if (PassioManager.getInstance().getCurrentMode(getPlaceOID()) == DeviceMode.PROG) {
            return DeviceMode.PROG;
        }

        //From device state
        if (getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.OFF) {
            return DeviceMode.OFF;
        }

        //Default
        return PassioManager.getInstance().getCurrentMode(getPlaceOID());
    }

    @Override
    public String getContentMode(Context context) {
        return getCurrentDeviceMode().getString(context);
    }

    @Override
    public int getHomeModeColor() {
        // Gives a highlighted colour only while isHeating() holds, meaning a comfort level is
        // targeted; eco, frost protection, off and unknown all use the disabled colour.
        return isHeating() ? R.color.colorPrimary : R.color.home_disabled_mode_color;
    }

    @Override
    public String getHomeLabel() {
        // The place name doubles as the home, programming and steering label, so a heater with an
        // unknown place shows an empty label.
        Place place = EPPlaceManager.getInstance().getPlace(getPlaceOID());
        if (place != null) {
            return place.getPlaceName();
        } else {
            return "";
        }
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        // The inflated layout's root must be a PassioHomeView, or the cast fails; init binds it to
        // this heater.
        PassioHomeView view = (PassioHomeView) LayoutInflater.from(context).inflate(R.layout.passio_home_item_view, parent, false);
        view.init(this);
        return view;
    }

    /**
     * Maps the target heating level to a label with its first letter in upper case. UNKNOWN leaves
     * the empty string, so the home item shows no value text.
     */
    @Override
    public String getContentValue(Context context) {
        String value = "";
        switch (getCurrentTargetHeatingLevel()) {
            case UNKNOWN:
                break;
            case OFF:
                value = StringUtils.firstLetterToUppercase(Atlantic.APP_RESOURCES.getString(R.string.mode_off));
                break;
            case ECO:
                value = StringUtils.firstLetterToUppercase(Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_eco));
                break;
            case COMFORT:
                value = StringUtils.firstLetterToUppercase(Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_comfort));
                break;
            case COMFORT_1:
                value = StringUtils.firstLetterToUppercase(Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_comfort_1));
                break;
            case COMFORT_2:
                value = StringUtils.firstLetterToUppercase(Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_comfort_2));
                break;
            case FROST_PROTECTION:
                value = StringUtils.firstLetterToUppercase(Atlantic.APP_RESOURCES.getString(R.string.atlantic_heater_mode_frost));
                break;
        }
        return value;
    }

    @Override
    public ATAction requiresProgAction() {
        return null;
    }

    @Override
    public boolean isProgAllowed() {
        return true;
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
    public String getProgEcoLabel() {
        return Atlantic.APP_RESOURCES.getString(R.string.prog_eco);
    }

    @Override
    public String getProgrammationLabel() {
        return getHomeLabel();
    }

    @Override
    public DeviceMode getProgrammationMode() {
        return getCurrentDeviceMode();
    }

    @Override
    public List<AtlanticTimeSlot> getTimeSlots(int day) {
        // Builds the sorted raw slots for the day, then lets DeviceHelper turn them into the
        // AtlanticTimeSlot list the screens use. The day is a Calendar day-of-week constant, as
        // passed by getHeatingLevelForDate.
        List<PassioTimeSlot> passioTimeSlots = getPassioSlots(day);
        return DeviceHelper.INSTANCE.cleanPassioSlotsList(passioTimeSlots);
    }

    /**
     * Scans every weekly calendar rule whose day mask matches the given day, and keeps the
     * triggers aimed at this heater's place. Each one becomes a slot that starts at the trigger's
     * hour and minute. The loop walks a new ArrayList built from the manager's list, so changes to
     * that list during the scan do not disturb the iteration.
     */
    private List<PassioTimeSlot> getPassioSlots(int day) {
        List<PassioTimeSlot> timeSlots = new ArrayList<>();
        for (CalendarRuleWeekly calendarRuleWeekly : new ArrayList<>(CalendarRuleManager.getInstance().getAllCalendarRuleWeekly())) {
            // Day masks are compared with ==, so only a rule whose mask equals the single-day
            // value for this day counts.
            if (calendarRuleWeekly.getDayMask() == CalendarRuleWeekly.DayMask.fromCalendarDay(day)) {
                CalendarDay calendarDay = calendarRuleWeekly.getLocalCalendarDay();
                if (calendarDay != null) {
                    for (CalendarDayActionTrigger actionTrigger : calendarDay.getListActions()) {
                        if (ScenarioHelper.triggerIsForPlace(actionTrigger, getPlaceOID())) {
                            PassioTimeSlot newTimeSlot = new PassioTimeSlot();
                            newTimeSlot.setStartHour(actionTrigger.getHours());
                            newTimeSlot.setStartMinute(actionTrigger.getMinutes());
                            String modeCommand = getParameterValueFromAction(actionTrigger);
                            // A trigger whose value is "ECO", "eco" or "Eco" still gives an eco
                            // slot, because of equalsIgnoreCase. An empty value from a broken
                            // action group matches neither constant and is skipped by the
                            // continue.
                            if (modeCommand.equalsIgnoreCase(METADATA_COMFORT)) {
                                newTimeSlot.setMode(PassioTimeSlot.PassioProgMode.COMFORT);
                                newTimeSlot.setLabel(PassioTimeSlot.PassioProgMode.COMFORT.getValue());
                            } else if (modeCommand.equalsIgnoreCase(METADATA_ECO)) {
                                newTimeSlot.setMode(PassioTimeSlot.PassioProgMode.ECO);
                                newTimeSlot.setLabel(PassioTimeSlot.PassioProgMode.ECO.getValue());
                            } else
                                continue;
                            timeSlots.add(newTimeSlot);
                        }
                    }
                }
            }
        }

        // Triggers arrive in rule order, not time order. Sorting by start time lets later code
        // treat the list as a timeline, for example 18:00 comfort after 07:00 eco.
        Collections.sort(timeSlots, new SlotComparator());
        return timeSlots;
    }

    @Override
    public String saveTimeSlotsForDay(int day, List<AtlanticTimeSlot> timeSlots) {
        return null;
    }

    @Override
    public void onProgSaveComplete() {
    }

    @Override
    public boolean canAddSlot(int day) {
        // Counts the cleaned slots rather than the raw triggers. Example: with 48 slots already on
        // the day, 48 < 48 is false and no slot can be added.
        List<AtlanticTimeSlot> timeSlots = getTimeSlots(day);
        return timeSlots.size() < getMaxTimeSlots();
    }

    @Override
    public int getMaxTimeSlots() {
        // 48 slots at the 30-minute interval from getProgInterval add up to 1440 minutes, one full
        // day.
        return 48;
    }

    @Override
    public boolean isWeekViewRequired() {
        return true;
    }

    @Override
    public boolean canEditProg() {
        // Editing is allowed only while the mode reported by getCurrentDeviceMode is PROG or AUTO.
        return getProgrammationMode() == DeviceMode.PROG || getProgrammationMode() == DeviceMode.AUTO;
    }

    @Override
    public String getMessageForProgUnavailable() {
        return null;
    }

    @Override
    public List<IProgrammableDevice> getProgDevicesInSameRoom() {
        // Only this heater is offered for programming, even when the room holds several heaters.
        List<IProgrammableDevice> passios = new ArrayList<>();
        passios.add(this);
        return passios;
    }

    @Override
    public String getDeviceName(boolean shorted) {
        return DeviceSoapManager.getInstance().getNameForDeviceUrl(getDeviceUrl());
    }

    @Override
    public boolean isWinkableDevice() {
        return true;
    }

    @Override
    public boolean canBeMoved() {
        // A heater can be moved to another place only while it is both enabled and available.
        return isDeviceAvailable();
    }

    @Override
    public String getModelState() {
        return getValueForDeviceStateName("io:ModelState");
    }

    @Override
    public boolean showInSettings() {
        return true;
    }

    @Override
    public boolean isPodDevice() {
        return false;
    }

    @Override
    public String getPowerState() {
        return getValueForDeviceStateName("io:PowerState");
    }

    @Override
    public String getDevicePlace() {
        Place place = EPPlaceManager.getInstance().getPlace(getPlaceOID());
        if (place != null) {
            return place.getPlaceName();
        } else {
            return "";
        }
    }

    @Override
    public float getRssiLevelState() {
        // A missing or empty RSSI state reads as 0; any other value goes to Float.parseFloat,
        // which throws NumberFormatException on non-numeric text.
        String value = getValueForDeviceStateName("core:RSSILevelState");
        return TextUtils.isEmpty(value) ? 0 : Float.parseFloat(value);
    }

    @Override
    public boolean isDeviceAvailable() {
        return isEnabled() && isAvailable();
    }

    @Override
    public void deleteDevice() {
        DeviceManager.getInstance().deleteDevice(getDeviceUrl());
    }

    @Override
    public boolean isAssociatedToPlace() {
        // A device still in the root place, or any device before the root place is loaded,
        // counts as not associated with a place.
        if (DeviceAreaManager.getInstance().getRootPlace() == null)
            return false;
        // Compares place OIDs from DeviceAreaManager, while shouldBeOnHome asks EPPlaceManager for
        // the root place.
        return !getPlaceOID().equals(DeviceAreaManager.getInstance().getRootPlace().getPlaceOID());
    }

    @Override
    public boolean hasWarning() {
        return false;
    }

    @Override
    public boolean hasToBeAssociatedToPlace() {
        return true;
    }

    @Override
    public boolean showPlace() {
        return true;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.IO;
    }

    @Override
    public float getTemperature() {
        return 0;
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
    public String getHomeAmbianceTemperature() {
        return "--";
    }

    @Override
    public String getSteeringAmbianceTemperature() {
        return "--";
    }

    @Override
    public String getSteeringLabel() {
        // With two or more heaters in the room, a formatted count such as "Living room 3" style
        // text is appended. If formatting throws, the plain place name is kept.
        String steeringLabel = getHomeLabel();
        if (getPassiosInSameRoom().size() > 1) {
            try {
                steeringLabel = steeringLabel + " " + StringUtils.formatString(R.string.passio_steering_label, Collections.singletonList(new Pair<>("number", String.valueOf(getPassiosInSameRoom().size()))));
            } catch (Exception ignored) {
            }
        }
        return steeringLabel;
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {
        // The layout root must be a PassioToolbarActionView, or the cast fails.
        PassioToolbarActionView passioToolbarActionView = (PassioToolbarActionView) LayoutInflater.from(context).inflate(R.layout.passio_toolbar_action_view, parent, false);
        passioToolbarActionView.setDevice(this);
        return passioToolbarActionView;
    }

    public boolean isHeating() {
        // Counts COMFORT, COMFORT_1 and COMFORT_2 as heating; this drives the home colour.
        return getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT || getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT_1 || getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT_2;
    }

    @Override
    public List<ISteeringDevice> getDevicesInRoom() {
        // This heater always comes first in the room list. The device DeviceHelper returns for the
        // place is added second, only when there is one.
        List<ISteeringDevice> devices = new ArrayList<>();

        devices.add(this);
        if (DeviceHelper.INSTANCE.getI2GForPlace(getPlaceOID()) != null) {
            devices.add(DeviceHelper.INSTANCE.getI2GForPlace(getPlaceOID()));
        }
        return devices;
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup parent) {
        PassioSteeringView passioSteeringView = (PassioSteeringView) LayoutInflater.from(context).inflate(R.layout.passio_steering_view, parent, false);
        passioSteeringView.setDevice(this);
        return passioSteeringView;
    }

    @Override
    public int getTimeSlotColor() {
        return 0;
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        // Offers the modes in the order OFF, MANUAL, PROG.
        List<DeviceMode> deviceMode = new ArrayList();
        deviceMode.add(DeviceMode.OFF);
        deviceMode.add(DeviceMode.MANUAL);
        deviceMode.add(DeviceMode.PROG);
        return deviceMode;
    }

    @Override
    public DeviceMode getSteeringCurrentMode() {
        return getCurrentDeviceMode();
    }

    public void setDeviceMode(DeviceMode deviceMode) {
        // Mode changes are delegated to PassioManager, which receives this heater and the
        // requested mode.
        PassioManager.getInstance().startSetMode(this, deviceMode);
    }

    /**
     * Builds one heating-mode command for the level and wraps it so that it targets every heater
     * URL found in this place. Returns null when no heaters are found, so callers must check
     * before running it.
     */
    public ActionGroupWrapper setHeatingLevel(EPOSDevicesStates.AtlanticElectricalHeaterModeState modeState, DeviceMode deviceMode) {
        if (getPassiosInSameRoom().isEmpty()) {
            return null;
        }
        //Preparing list of commands to execute
        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForHeatingMode(modeState, false));

        CustomSnackBar customSnackBar = null;
        if (deviceMode != null) {
            // The snack bar id joins this heater's URL and the mode's string with "#", so each
            // heater and mode pair gets its own hideable message.
            String id = getDeviceUrl() + "#" + deviceMode.toString();
            // Only OFF, MANUAL and PROG have a message; other modes leave the snack bar null.
            switch (deviceMode) {
                case OFF:
                    customSnackBar = SnackBarHelper.getHideableSnackBar(id, R.string.snackbar_passio_off);
                    break;
                case MANUAL:
                    customSnackBar = SnackBarHelper.getHideableSnackBar(id, R.string.snackbar_passio_manual);
                    break;
                case PROG:
                    customSnackBar = SnackBarHelper.getHideableSnackBar(id, R.string.snackbar_passio_prog);
                    break;
                default:
                    break;
            }
        }

        ActionGroupWrapper actionGroupWrapper = new ActionGroupWrapper("Set heating level in room " + this.getPlaceOID(), getPassiosInSameRoom(), commands);
        // With a null deviceMode, no snack bar is attached and the command runs without a message.
        if (deviceMode != null) {
            actionGroupWrapper.snackBar(customSnackBar);
        }
        return actionGroupWrapper;
    }

    @Override
    public List<Command> getCommandsForAwayMode(Date startDate, Date endDate, boolean isScheduled) {
        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForHeatingMode(EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION, false));
        return commands;
    }

    @Override
    public List<Command> getCommandsForEndAwayMode(Date modificationDate) {
        // Frost protection is cancelled first, and then the level that programming gives for the
        // modification date is applied. A null date makes that level UNKNOWN.
        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForCancelHeatingMode(EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION));
        commands.add(DeviceCommandUtils.getCommandForHeatingMode(getHeatingLevelForDate(modificationDate), false));
        return commands;
    }

    /**
     * Finds the programmed level at the given moment by scanning that day's slots for one whose
     * start is at or before the time and whose stop is after it. Example: Tuesday 07:45 with a
     * slot from 06:00 to 08:00 described as comfort gives COMFORT. A time covered by no slot falls
     * back to ECO.
     */
    public EPOSDevicesStates.AtlanticElectricalHeaterModeState getHeatingLevelForDate(Date modificationDate) {
        if (modificationDate == null) {
            return EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN;
        }

        Calendar modificationCal = Calendar.getInstance();
        modificationCal.setTime(modificationDate);
        int hours = modificationCal.get(Calendar.HOUR_OF_DAY);
        int minutes = modificationCal.get(Calendar.MINUTE);
        // DAY_OF_WEEK gives Calendar's day constant (Sunday through Saturday), which getTimeSlots
        // passes on to the day-mask lookup.
        int day = modificationCal.get(Calendar.DAY_OF_WEEK);

        List<AtlanticTimeSlot> slots = getTimeSlots(day);
        for (AtlanticTimeSlot slot : slots) {
            int startHour = slot.getStartHour();
            int startMinutes = slot.getStartMinute();
            int stopHour = slot.getStopHour();
            // A stop of 00:xx is read as 24:xx, so a slot from 22:00 to 00:00 still covers 23:10,
            // because 23 < 24.
            if (stopHour == 0) {
                stopHour = 24;
            }
            int stopMinutes = slot.getStopMinute();

            if (hours > startHour || (hours == startHour && minutes >= startMinutes)) {
                if (hours < stopHour || (hours == stopHour && stopMinutes > minutes)) {
                    // Comfort is recognised by comparing the slot description with the localised
                    // comfort label; any other description counts as eco.
                    if (slot.getDescription().equals(Atlantic.APP_RESOURCES.getString(R.string.prog_comfort))) {
                        return EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT;
                    }
                    return EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO;
                }
            }
        }
        return EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO;
    }

    @Override
    public boolean isInAbsence() {
        // The heater counts as absent exactly while its target level is frost protection, the
        // level set by getCommandsForAwayMode.
        return getCurrentTargetHeatingLevel() == EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION;
    }

    @Override
    public boolean shouldUpdateAbsenceCommands() {
        return false;
    }

    @Override
    public String getAbsenceTemperature() {
        return "--";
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
    public List<Command> getScheduledCommandsToExecute(Date startDate, Date endDate) {
        return null;
    }

    @Override
    public String getAbsenceLabel() {
        return null;
    }

    @Override
    public boolean displayAmbianceTemperature() {
        return false;
    }

    @Override
    public boolean displayAbsenceTemperature() {
        return false;
    }

    @Override
    public boolean isInLocalAbsence() {
        return false;
    }

    @Override
    public List<Action> getActionsForCopyProgrammation(final int fromDay, final List<Integer> toDays) {
        return null;
    }

    @Override
    public int getProgInterval() {
        // Slot times are edited in 30-minute steps, the interval behind the 48-slot limit.
        return 30;
    }

    @Override
    public int getHomeBackgroundColor() {
        return R.color.white;
    }

    @Override
    public boolean canEditSlot() {
        return true;
    }

    /**
     * Orders slots by start time. Each slot asks isAfter about the other's start, and 0 is
     * returned when neither reports being after the other, as with two slots both starting at
     * 07:00.
     */
    public class SlotComparator implements Comparator<PassioTimeSlot> {

        @Override
        public int compare(PassioTimeSlot slotA, PassioTimeSlot slotB) {
            if (slotA.isAfter(slotB.getStartHour(), slotB.getStartMinute())) {
                return 1;
            }
            return slotB.isAfter(slotA.getStartHour(), slotA.getStartMinute()) ? -1 : 0;
        }
    }

}
