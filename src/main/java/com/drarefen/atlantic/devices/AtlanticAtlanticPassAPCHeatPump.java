/*
 * Adapts a Pass APC heat pump device model to the app's home, steering, programming, settings,
 * absence and consumption interfaces. Much of its state comes from the devices returned by
 * getAssociatedDevice(). Zone devices supply scheduling availability, absence modes, eco
 * durations, the heating-only flag and copy commands, and a DHW device supplies an on/off action.
 * Mode changes go through setDeviceMode, which builds pump commands, an optional DHW action and a
 * delayed zone refresh, then wraps them in an ActionGroupWrapper to be run elsewhere. Absence
 * temperatures are applied at once through ExecutionManager, while many interface methods return
 * fixed values such as 0, null, false or "--".
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.ActionHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.middleware.manager.FuelQuantityManager;
import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.PACHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.heatpump.PACSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.PACToolbarActionView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump;
import com.drarefen.epos.extension.device.DeviceStateExtKt;
import com.drarefen.epos.extension.device.StringExtKt;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AtlanticAtlanticPassAPCHeatPump extends AtlanticPassAPCHeatPump
        implements IHomeDevice, IProgrammableDevice, ISettingsDevice, ISteeringDevice, IAbsenceDevice, IConsumptionDevice {

    /**
     * Absence target bounds: heating may range from 4 to 16 and cooling from 18 to 40.
     */
    public static final float ABSENCE_HEATING_TEMPERATURE_MIN = 4f;
    public static final float ABSENCE_COOLING_TEMPERATURE_MIN = 18f;
    public static final float ABSENCE_HEATING_TEMPERATURE_MAX = 16f;
    public static final float ABSENCE_COOLING_TEMPERATURE_MAX = 40f;

    public AtlanticAtlanticPassAPCHeatPump(JSONObject json) {
        super(json);
    }

    /**
     * Returns false at the first zone that lacks the scheduling availability for the current
     * operating mode. Cooling scheduling is checked for COOLING and DRYING, and heating scheduling
     * for every other state, including STOP and AUTO. With no zones associated, the result is
     * true.
     */
    public boolean isProgAvailable() {
        for (Device device : getAssociatedDevice()) {
            if (device instanceof AtlanticPassAPCZone) {
                if (getPassAPCOperatingModeState() != EPOSDevicesStates.PassAPCOperatingModeState.COOLING
                        && getPassAPCOperatingModeState() != EPOSDevicesStates.PassAPCOperatingModeState.DRYING) {
                    if (((AtlanticPassAPCZone) device).getHeatingInternalSchedulingAvailabilityState()
                            != EPOSDevicesStates.AvailabilityState.AVAILABLE) {
                        return false;
                    }
                } else {
                    if (((AtlanticPassAPCZone) device).getCoolingInternalSchedulingAvailabilityState()
                            != EPOSDevicesStates.AvailabilityState.AVAILABLE) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Advanced features depend only on the pump's absence-scheduling availability, not on any
     * zone.
     */
    public boolean isAdvanced() {
        return getAbsenceSchedulingAvailabilityState() == EPOSDevicesStates.AvailabilityState.AVAILABLE;
    }

    @Override
    public float getTemperature() {
        return 0;
    }

    @Override
    public String getHomeLabel() {
        // The steering and absence labels also reuse this label, so changing it affects all three
        // screens.
        if (isHybrid()) {
            return Atlantic.APP_RESOURCES.getString(R.string.device_type_heatpump_hybrid);
        }

        return Atlantic.APP_RESOURCES.getString(R.string.device_type_pass_apc);
    }

    /**
     * Ambient temperature is not tracked for the pump, so a fixed dash is shown and
     * displayAmbianceTemperature reports false.
     */
    @Override
    public String getHomeAmbianceTemperature() {
        return "--";
    }

    @Override
    public int getHomeBackgroundColor() {
        return R.color.home_background_grey;
    }

    @Override
    public boolean displayAmbianceTemperature() {
        return false;
    }

    @Override
    public boolean isPodDevice() {
        return false;
    }

    @Override
    public boolean shouldDisplayConso() {
        return false;
    }

    @Override
    public View getHomeView(Context context, ViewGroup parent) {
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the view to the caller.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PACHomeView view = (PACHomeView) inflater.inflate(R.layout.pac_home_item_view, parent, false);
        view.init(this);
        return view;
    }

    @Override
    public DeviceMode getCurrentDeviceMode() {
        DeviceMode mode = null;
        EPOSDevicesStates.PassAPCOperatingModeState state = getPassAPCOperatingModeState();
        // A state without a case here leaves mode as null.
        switch (state) {
            case COOLING:
                mode = DeviceMode.COOLING;
                break;
            case DRYING:
                mode = DeviceMode.DRYING;
                break;
            case HEATING:
                mode = DeviceMode.HEATING;
                break;
            case AUTO:
                mode = DeviceMode.AUTO;
                break;
            case STOP:
                mode = DeviceMode.OFF;
                break;
            case UNKNOWN:
                mode = DeviceMode.UNKNOWN;
                break;
        }

        // Under zone control, an active mode is reported as AUTO whenever the heating/cooling auto
        // switch is ON. For example, state HEATING with the switch ON yields AUTO, while STOP
        // still yields OFF.
        if (isZoneControl() && mode != DeviceMode.UNKNOWN && mode != DeviceMode.OFF
                && getHeatingCoolingAutoSwitchState() == EPOSDevicesStates.OnOffState.ON) {
            mode = DeviceMode.AUTO;
        }

        return mode;
    }

    @Override
    public int getHomeModeColor() {
        // Only STOP uses the disabled colour; cooling, drying, heating and auto all use the
        // primary colour.
        return getPassAPCOperatingModeState() == EPOSDevicesStates.PassAPCOperatingModeState.STOP ? R.color.home_disabled_mode_color : R.color.colorPrimary;
    }

    @Override
    public boolean hasConso() {
        return false;
    }

    @Override
    public boolean hasWarning() {
        boolean hasWarning = false;
        // Only hybrids can warn.
        if (isHybrid()) {
            // Remaining fuel is read from the shared FuelQuantityManager instance, not from this
            // device's states.
            int fuel = FuelQuantityManager.getInstance().getRemainingQuantity();
            // The accepted range is 20 to 100 inclusive: 19 or 101 raises a warning, while 20 and
            // 100 do not.
            if (fuel < 20 || fuel > 100) {
                hasWarning = true;
            }
        }

        return hasWarning;
    }

    @Override
    public boolean isWinkableDevice() {
        return false;
    }

    @Override
    public boolean shouldBeOnHome() {
        return true;
    }

    @Override
    public boolean showInSettings() {
        return true;
    }

    @Override
    public String getContentMode(Context context) {
        // Uses the mode from getCurrentDeviceMode, so the zone-control AUTO override shows here
        // too.
        return getCurrentDeviceMode().getString(context);
    }

    @Override
    public String getContentValue(Context pContext) {
        return null;
    }

    @Override
    public List<Action> getActionsForCopyProgrammation(int fromDay, List<Integer> toDays) {
        List<Action> actions = new ArrayList<>();
        List<Command> commands = new ArrayList<>();

        List<Device> devices = getAssociatedDevice();
        if (devices == null) {
            return actions;
        }

        // Reuse the copy commands of the first zone on the heat pump itself
        for (Device device : devices) {
            if (device instanceof AtlanticPassAPCZone) {
                // Only the zone's first action is used; any further actions it returns are
                // dropped.
                Action actionFromZone = ((AtlanticPassAPCZone) device).getActionsForCopyProgrammation(fromDay,
                        toDays).get(0);
                commands.addAll(actionFromZone.getCommands());
                break;
            }
        }

        final Action action = new Action(getDeviceUrl());
        action.setCommands(commands);
        actions.add(action);

        return actions;
    }

    @Override
    public boolean isProgAllowed() {
        return false;
    }

    @Override
    public boolean canEditProg() {
        return false;
    }

    @Override
    public void onProgSaveComplete() {

    }

    @Override
    public String getProgrammationLabel() {
        return null;
    }

    @Override
    public ATAction requiresProgAction() {
        return null;
    }

    @Override
    public List<IProgrammableDevice> getProgDevicesInSameRoom() {
        // Programming scope is this pump alone, never other devices in the room.
        return Collections.singletonList((IProgrammableDevice) this);
    }

    @Override
    public int getMaxTimeSlots() {
        return 0;
    }

    @Override
    public boolean canAddSlot(int dayOfWeekCode) {
        return false;
    }

    @Override
    public int getProgInterval() {
        return 0;
    }

    @Override
    public boolean canBeMoved() {
        return false;
    }

    @Override
    public float getProgComfortTemperature() {
        return 0;
    }

    @Override
    public float getProgEcoTemperature() {
        return 0;
    }

    @Override
    public String getProgEcoLabel() {
        return null;
    }

    @Override
    public int getTimeSlotColor() {
        return 0;
    }

    @Override
    public List<AtlanticTimeSlot> getTimeSlots(int dayOfWeekCode) {
        return null;
    }

    @Override
    public String saveTimeSlotsForDay(int dayOfWeekCode, List<AtlanticTimeSlot> timeSlots) {
        return null;
    }

    @Override
    public DeviceMode getProgrammationMode() {
        return null;
    }

    @Override
    public String getMessageForProgUnavailable() {
        return null;
    }

    @Override
    public boolean canEditSlot() {
        return false;
    }

    @Override
    public boolean showPlace() {
        return false;
    }

    @Override
    public String getDeviceName(boolean checkWrapper) {
        return DeviceSoapManager.getInstance().getNameForDeviceUrl(getDeviceUrl());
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
        // Returns an empty string when no place matches the device's place OID.
        Place place = EPPlaceManager.getInstance().getPlace(getPlaceOID());
        return place != null ? place.getPlaceName() : "";
    }

    @Override
    public float getRssiLevelState() {
        // The RSSI state string is parsed to a float, and a result of Float.MAX_VALUE is reported
        // as 0.
        float rssiFloat = DeviceStateExtKt.toFloat(StringExtKt.state("core:RSSILevelState", this));
        return rssiFloat == Float.MAX_VALUE ? 0.0f : rssiFloat;
    }

    @Override
    public void deleteDevice() {
        DeviceManager.getInstance().deleteDevice(this.getDeviceUrl(), true, true);
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.IO;
    }

    @Override
    public boolean isInLocalAbsence() {
        return false;
    }

    @Override
    public boolean hasToBeAssociatedToPlace() {
        return false;
    }

    @Override
    public boolean isAssociatedToPlace() {
        return false;
    }

    @Override
    public boolean isDeviceAvailable() {
        // Requires both flags, so an enabled device that is unavailable counts as unavailable.
        return this.isEnabled() && this.isAvailable();
    }

    @Override
    public String getSteeringLabel() {
        return getHomeLabel();
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup parent) {
        PACSteeringView view = (PACSteeringView) LayoutInflater.from(context).inflate(R.layout.pac_steering_view, parent, false);
        view.setDevice(this);
        return view;
    }

    @Override
    public List<ISteeringDevice> getDevicesInRoom() {
        return Collections.singletonList((ISteeringDevice)this);
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {
        PACToolbarActionView view = (PACToolbarActionView) LayoutInflater.from(context).inflate(R.layout.pac_toolbar_action_view, parent, false);
        view.setDevice(this);
        return view;
    }

    /**
     * True for every state except STOP, so cooling, drying and auto also count as heating here.
     */
    public boolean isHeating() {
        return getPassAPCOperatingModeState() != EPOSDevicesStates.PassAPCOperatingModeState.STOP;
    }

    @Override
    public String getSteeringAmbianceTemperature() {
        return getHomeAmbianceTemperature();
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        // OFF and HEATING are always offered. COOLING is offered unless the first zone reports a
        // heating-only installation. AUTO and DRYING are never listed here, although setDeviceMode
        // handles them.
        List<DeviceMode> modes = new ArrayList<>();
        modes.add(DeviceMode.OFF);
        modes.add(DeviceMode.HEATING);
        if (!isInstallationHeatingOnly()) {
            modes.add(DeviceMode.COOLING);
        }
        return modes;
    }

    @Override
    public DeviceMode getSteeringCurrentMode() {
        return getCurrentDeviceMode();
    }

    @Override
    public float getDeviceMinTargetTemperature() {
        return 0.0f;
    }

    @Override
    public float getDeviceMaxTargetTemperature() {
        return 0.0f;
    }

    public ActionGroupWrapper setDeviceMode(DeviceMode mode) {
        // Returns null when the mode is unchanged, so callers must handle null. For example, with
        // zone control and the auto switch ON, the current mode reads as AUTO, so requesting AUTO
        // returns null.
        if (mode == getSteeringCurrentMode()) {
            return null;
        }

        List<Action> actions = new ArrayList<>();
        List<Command> commands = new ArrayList<>();

        // Under zone control, the auto-switch command comes first: ON only for AUTO and OFF for
        // every other mode, which clears auto before a fixed mode is set.
        if (isZoneControl()) {
            commands.add(DeviceCommandUtils.getCommandForSetHeatingCoolingAutoSwitch(mode == DeviceMode.AUTO ? EPOSDevicesStates.OnOffState.ON : EPOSDevicesStates.OnOffState.OFF));
        }

        CustomSnackBar snackBar = null;
        // Combines the device URL and mode name, for example url#HEATING, and passes it with the
        // message resource to SnackBarHelper.
        String url = getDeviceUrl() + "#" + mode.toString();

        switch (mode) {
            case HEATING:
                commands.add(DeviceCommandUtils.getCommandForSetPassAPCOperatingMode(EPOSDevicesStates.PassAPCOperatingModeState.HEATING));
                // Zone control takes precedence; otherwise a boiler gets the boiler message and
                // other installations get the heat pump message.
                snackBar = SnackBarHelper.getHideableSnackBar(
                        url,
                        !isZoneControl() ?
                                (isBoiler() ? R.string.snackbar_boiler_heating : R.string.snackbar_pac_heating)
                                : R.string.snackbar_zc_heating);
                break;
            case COOLING:
                commands.add(DeviceCommandUtils.getCommandForSetPassAPCOperatingMode(EPOSDevicesStates.PassAPCOperatingModeState.COOLING));
                snackBar = SnackBarHelper.getHideableSnackBar(
                        url,
                        !isZoneControl() ? R.string.snackbar_pac_cooling : R.string.snackbar_zc_cooling);
                break;
            case OFF:
                commands.add(DeviceCommandUtils.getCommandForSetPassAPCOperatingMode(EPOSDevicesStates.PassAPCOperatingModeState.STOP));
                // Zone control wins over boiler when choosing the stop message.
                int stopCommandResource = R.string.snackbar_pac_off;
                if (isZoneControl()) {
                    stopCommandResource = R.string.snackbar_zc_off;
                }
                else if (isBoiler()) {
                    stopCommandResource = R.string.snackbar_boiler_off;
                }

                snackBar = SnackBarHelper.getHideableSnackBar(url, stopCommandResource);
                break;
            case AUTO:
                // AUTO sets no operating mode and only requests an operating-mode refresh. Under
                // zone control, the auto-switch ON command added above carries the change.
                commands.add(DeviceCommandUtils.getCommandForRefreshOperatingMode());
                snackBar = SnackBarHelper.getHideableSnackBar(
                        url,
                        !isZoneControl() ? R.string.snackbar_pac_heating : R.string.snackbar_zc_heating);
                break;
            case DRYING:
                // Drying reuses the cooling messages.
                commands.add(DeviceCommandUtils.getCommandForSetPassAPCOperatingMode(EPOSDevicesStates.PassAPCOperatingModeState.DRYING));
                snackBar = SnackBarHelper.getHideableSnackBar(
                        url,
                        !isZoneControl() ? R.string.snackbar_pac_cooling : R.string.snackbar_zc_cooling);
                break;
        }

        // Without zone control, a DHW on/off action is added ahead of the pump's action: OFF when
        // the mode is OFF and ON for any other mode. If no suitable DHW device exists, nothing is
        // added.
        if (!isZoneControl()) {
            EPOSDevicesStates.OnOffState state = mode == DeviceMode.OFF ? EPOSDevicesStates.OnOffState.OFF : EPOSDevicesStates.OnOffState.ON;
            Action action = getDHWOnOffAction(state);
            if (action != null) {
                actions.add(action);
            }
        }

        Action mainAction = new Action(getDeviceUrl());
        mainAction.setCommands(commands);
        actions.add(mainAction);

        List<String> devicesUrlsToRefresh = new ArrayList<>();
        List<Command> commandsToRefresh = new ArrayList<>();
        List<Device> devices = getAssociatedDevice();

        // Only HEATING, COOLING and DRYING schedule a refresh; OFF and AUTO get no delayed action.
        if (mode == DeviceMode.HEATING || mode == DeviceMode.COOLING || mode == DeviceMode.DRYING) {
            if (isZoneControl()) {
                // The profile refresh flag is true only for HEATING, so cooling and drying pass
                // false. No device URLs are collected in this branch, so the delayed action below
                // targets the pump's own URL.
                commandsToRefresh.add(DeviceCommandUtils.getCommandForRefreshZonesPassAPCProfile(mode == DeviceMode.HEATING));
                commandsToRefresh.add(DeviceCommandUtils.getCommandForRefreshZonesTargetTemperatures());
            }
            else {
                // Every zone's URL is collected, but the refresh commands come only from the first
                // zone, and that one set is shared by all the URLs.
                for (Device device : devices) {
                    if (device instanceof AtlanticPassAPCZone) {
                        devicesUrlsToRefresh.add(device.getDeviceUrl());

                        if (commandsToRefresh.isEmpty()) {
                            AtlanticPassAPCZone deviceZone = (AtlanticPassAPCZone) device;
                            commandsToRefresh.addAll(deviceZone.getRefreshStatesCommands(mode));
                        }
                    }
                }
            }
        }

        ActionGroupWrapper.DelayedAction delayedAction = null;
        // Collected zone URLs take priority. Otherwise, leftover commands go to the pump's URL.
        // The delay constant depends on zone control.
        if (!devicesUrlsToRefresh.isEmpty()) {
            delayedAction = new ActionGroupWrapper.DelayedAction("refresh states",
                    devicesUrlsToRefresh,
                    commandsToRefresh,
                    !isZoneControl() ? AtlanticPassAPCZone.PASS_APC_REFRESH_DELAY : AtlanticPassAPCZone.ZONE_CONTROL_REFRESH_DELAY);
        } else if (!commandsToRefresh.isEmpty()) {
            delayedAction = new ActionGroupWrapper.DelayedAction(getDeviceUrl(),
                    commandsToRefresh,
                    !isZoneControl() ? AtlanticPassAPCZone.PASS_APC_REFRESH_DELAY : AtlanticPassAPCZone.ZONE_CONTROL_REFRESH_DELAY);
        }

        // The snack bar is attached even when it is null, for example when the mode had no case.
        ActionGroupWrapper actionGroupWrapper = new ActionGroupWrapper("Set device mode : " + mode.toString(), actions)
                .snackBar(snackBar);

        if (delayedAction != null) {
            actionGroupWrapper.delayedAction(delayedAction);
        }

        return actionGroupWrapper;
    }

    /**
     * Picks the first associated DHW device whose configuration is CUMULATED or SNAPSHOT and gives
     * it a single on/off command. DHW devices with any other configuration are skipped, and null
     * is returned when none match.
     */
    private Action getDHWOnOffAction(EPOSDevicesStates.OnOffState state) {
        Action action = null;
        List<Device> devices = getAssociatedDevice();
        for (Device device : devices) {
            if (device instanceof AtlanticAtlanticPassAPCDHW) {
                AtlanticAtlanticPassAPCDHW deviceDHW = (AtlanticAtlanticPassAPCDHW) device;
                if (deviceDHW.getPassAPCDHWConfigurationState()
                        != EPOSDevicesStates.PassAPCDHWConfigurationState.CUMULATED
                        && deviceDHW.getPassAPCDHWConfigurationState()
                        != EPOSDevicesStates.PassAPCDHWConfigurationState.SNAPSHOT) {
                    continue;
                }

                action = new Action(device.getDeviceUrl());
                action.addCommand(DeviceCommandUtils.getCommandForSetDHWOnOffState(state));
                break;
            }
        }

        return action;
    }

    @Override
    public boolean isWeekViewRequired() {
        return true;
    }

    @Override
    public boolean displayAbsenceTemperature() {
        return false;
    }

    @Override
    public String getAbsenceTemperature() {
        return "--";
    }

    @Override
    public String getAbsenceLabel() {
        return getHomeLabel();
    }

    @Override
    public boolean shouldUpdateAbsenceCommands() {
        return true;
    }

    @Override
    public List<Command> getCommandsForAwayMode(Date departureDate, Date returnDate, boolean isScheduled) {
        List<Command> commands = new ArrayList<>();

        if (getAbsenceSchedulingAvailabilityState() == EPOSDevicesStates.AvailabilityState.AVAILABLE
                && getAbsenceSchedulingModeState()
                == EPOSDevicesStates.AbsenceSchedulingModeState.DATE_SCHEDULING) {
            commands.add(DeviceCommandUtils.getCommandForSetAbsenceStartDateTimeState(departureDate.getTime()));
            commands.add(DeviceCommandUtils.getCommandForSetAbsenceEndDateTimeState(returnDate.getTime()));
        }

        return commands;
    }

    @Override
    public List<Command> getCommandsForEndAwayMode(Date returnDate) {
        List<Command> commands = new ArrayList<>();

        // Cancelling requires only availability, not the DATE_SCHEDULING mode that starting it
        // needs.
        if (getAbsenceSchedulingAvailabilityState() == EPOSDevicesStates.AvailabilityState.AVAILABLE) {
            commands.add(DeviceCommandUtils.getCommandForCancelPassAPCAbsence());
        }

        return commands;
    }

    @Override
    public List<Command> getScheduledCommandsToExecute(Date departureDate, Date returnDate) {
        return getCommandsForAwayMode(departureDate, returnDate, false);
    }

    @Override
    public boolean isInAbsence() {
        boolean isInAbsence = false;
        List<Device> devices = getAssociatedDevice();

        for (Device device : devices) {
            if (device instanceof AtlanticPassAPCZone) {
                EPOSDevicesStates.PassAPCOperatingModeState state = getPassAPCOperatingModeState();

                if (state == EPOSDevicesStates.PassAPCOperatingModeState.HEATING) {
                    isInAbsence = ((AtlanticPassAPCZone) device).getPassAPCHeatingMode() == EPOSDevicesStates.PassAPCModeState.ABSENCE;
                } else if (state == EPOSDevicesStates.PassAPCOperatingModeState.COOLING
                        || state == EPOSDevicesStates.PassAPCOperatingModeState.DRYING) {
                    isInAbsence = ((AtlanticPassAPCZone) device).getPassAPCCoolingMode() == EPOSDevicesStates.PassAPCModeState.ABSENCE;
                }
            }

            if (isInAbsence) {
                break;
            }
        }

        return isInAbsence;
    }

    @Override
    public Date getDeviceAbsenceStartDate() {
        return null;
    }

    @Override
    public Date getDeviceAbsenceEndDate() {
        return null;
    }

    /**
     * Expresses the average eco duration as a rounded percentage of 168. For example, an average
     * of 42 gives 42 / 168 × 100 = 25.
     */
    public float getPerformanceAverage() {
        float averageEcoDuration = getEcoDurationAverageFromTimeProgram();
        float maxEcoDuration = 168f;

        return Math.round(averageEcoDuration / maxEcoDuration * 100f);
    }

    /**
     * Combines at most two values. The first non-zero zone value fills ecoDuration1, and later
     * zones overwrite ecoDuration2. With zones of 10 and 20 the result is 15; a single zone's
     * value is returned as is, and no zones gives 0.
     */
    public float getEcoDurationAverageFromTimeProgram() {
        float ecoDuration1 = 0f;
        float ecoDuration2 = 0f;
        int averageCount = 0;

        List<Device> devices = getAssociatedDevice();
        for (Device device : devices) {
            if (device instanceof AtlanticPassAPCZone) {
                AtlanticPassAPCZone zone = (AtlanticPassAPCZone) device;
                if (ecoDuration1 == 0f) {
                    ecoDuration1 = zone.getEcoDurationFromTimeProgram();
                } else {
                    ecoDuration2 = zone.getEcoDurationFromTimeProgram();
                }
                averageCount++;
            }
        }

        return averageCount > 1 ? (ecoDuration1 + ecoDuration2) / averageCount : ecoDuration1;
    }

    /**
     * The heating absence target is always sent, and the cooling target only when the installation
     * is not heating-only. The actions run immediately through ExecutionManager with the demo-mode
     * flag, and apply's String result is returned.
     */
    public String changeAbsenceTemperature(float absenceTemperatureHeating, float absenceTemperatureCooling) {

        List<Command> commands = new ArrayList<>();
        commands.add(DeviceCommandUtils.getCommandForSetAbsenceHeatingTargetTemperature(absenceTemperatureHeating));

        if (!isInstallationHeatingOnly()) {
            commands.add(DeviceCommandUtils.getCommandForSetAbsenceCoolingTargetTemperature(absenceTemperatureCooling));
        }

        List<Action> actions = ActionHelper.getActionsFromCommands(commands, getDeviceUrl());
        return ExecutionManager.getInstance().apply(actions, "PassAPCHeatPump - Change absence temperatures", false, Atlantic.isInDemoMode());
    }

    /**
     * The flag comes from the first zone found; without zones, the installation is treated as able
     * to cool.
     */
    public boolean isInstallationHeatingOnly() {
        List<Device> devices = getAssociatedDevice();
        for (Device device : devices) {
            if (device instanceof AtlanticPassAPCZone) {
                return ((AtlanticPassAPCZone)device).isInstallationHeatingOnly();
            }
        }

        return false;
    }
}
