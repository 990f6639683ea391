/*
 * Models the domestic hot water part of a Pass APC system for the home list and the steering
 * screens. The DHW on/off and DHW mode states are turned into app modes, with extra branches when
 * the main component is a boiler. isBoiler and isZoneControl read the main component and return
 * false when it is null. Mode, boost and DHW-mode changes are returned as ActionGroupWrapper
 * objects that hold the commands, and mode changes also carry a snack bar.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.home.PACDHWHomeView;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.heatpump.BoilerDHWSteeringView;
import com.drarefen.atlantic.views.devices.steering.heatpump.PACDHWSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.atlantic.views.devices.steering.toolbar.PACDHWToolbarActionView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticPassAPCDHW;
import com.drarefen.epos.models.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AtlanticAtlanticPassAPCDHW extends AtlanticPassAPCDHW implements IHomeDevice, ISteeringDevice {

    public AtlanticAtlanticPassAPCDHW(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String getHomeLabel() {
        return Atlantic.APP_RESOURCES.getString(R.string.atlantic_water_heating);
    }

    @Override
    public boolean shouldBeOnHome() {
        // The tile appears on home only when an associated zone reports itself as advanced.
        return isAdvanced();
    }

    @Override
    public float getTemperature() {
        // Zero is returned for the temperature and both target limits.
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
    public boolean displayAmbianceTemperature() {
        return false;
    }

    @Override
    public String getHomeAmbianceTemperature() {
        return "--";
    }

    @Override
    public int getHomeBackgroundColor() {
        return R.color.home_background_grey;
    }

    @Override
    public boolean hasWarning() {
        return false;
    }

    @Override
    public View getHomeView(Context context, ViewGroup root) {
        // The inflated layout is cast to PACDHWHomeView, so its root view must be of that type for
        // init to succeed.
        View pacDHWHomeView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pac_dhw_home_item_view, root, false);
        ((PACDHWHomeView)pacDHWHomeView).init(this);
        return pacDHWHomeView;
    }

    @Override
    public DeviceMode getCurrentDeviceMode() {
        // ON maps to PROG unless the system is a boiler in COMFORT mode, which maps to MANUAL; OFF
        // maps to OFF; any other on/off value gives UNKNOWN.
        switch (getDhwOnOffState()){
            case ON:
                if (isBoiler()) {
                    if (getPassAPCDHWModeState() == EPOSDevicesStates.PassAPCDHWModeState.COMFORT)
                        return DeviceMode.MANUAL;
                    else if (getPassAPCDHWModeState() == EPOSDevicesStates.PassAPCDHWModeState.INTERNAL_SCHEDULING)
                        return DeviceMode.PROG;
                    else
                        return DeviceMode.PROG;
                }
                else
                    return DeviceMode.PROG;
            case OFF:
                return DeviceMode.OFF;
        }
        return DeviceMode.UNKNOWN;
    }

    @Override
    public int getHomeModeColor() {
        return isHeating() ? R.color.colorPrimary : R.color.home_disabled_mode_color;
    }

    @Override
    public String getContentValue(Context context) {
         // Float.MAX_VALUE marks a missing target and is shown as "- -"; a target of 50 is shown
         // as "50.0°".
         return getTargetTemperature() == Float.MAX_VALUE ? "- -" : (String.valueOf(getTargetTemperature()) + "°");
    }

    @Override
    public String getContentMode(Context context) {
        return getCurrentDeviceMode().getString(context);
    }

    @Override
    public String getSteeringLabel() {
        return getHomeLabel();
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup root) {
        // A boiler main component selects the boiler layout, and any other case selects the
        // heat-pump layout; each root is cast to its view class.
        if (isBoiler()) {
            BoilerDHWSteeringView boilerDHWSteeringView = (BoilerDHWSteeringView) LayoutInflater.from(context).inflate(R.layout.boiler_dhw_steering_view, root, false);
            boilerDHWSteeringView.setDevice(this);
            return boilerDHWSteeringView;
        }
        else {
            PACDHWSteeringView pacDHWSteeringView = (PACDHWSteeringView) LayoutInflater.from(context).inflate(R.layout.pac_dhw_steering_view, root, false);
            pacDHWSteeringView.setDevice(this);
            return pacDHWSteeringView;
        }
    }

    @Override
    public List<ISteeringDevice> getDevicesInRoom() {
        // The room holds only this device.
        return Collections.singletonList((ISteeringDevice)this);
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup root) {
        PACDHWToolbarActionView actionView = (PACDHWToolbarActionView) LayoutInflater.from(context).inflate(R.layout.pac_dhw_toolbar_action_view, root, false);
        actionView.setDevice(this);
        return actionView;
    }

    public boolean isHeating() {
        // Heating here means only that DHW is switched on, whatever the mode.
        return getDhwOnOffState() == EPOSDevicesStates.OnOffState.ON;
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        List<DeviceMode> modes = new ArrayList<>();
        modes.add(DeviceMode.OFF);
        // MANUAL is offered only for a boiler whose DHW configuration is SNAPSHOT, so the list is
        // OFF, MANUAL, PROG or just OFF, PROG.
        if (isBoiler() && getPassAPCDHWConfigurationState() == EPOSDevicesStates.PassAPCDHWConfigurationState.SNAPSHOT) {
            modes.add(DeviceMode.MANUAL);
        }
        modes.add(DeviceMode.PROG);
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

    public ActionGroupWrapper setDeviceMode(DeviceMode mode) {
        List<Command> commands = new ArrayList<>();
        int snackMessage = -1;
        switch (mode) {
            case MANUAL: //comfort on
                // When DHW is off, the ON command is placed before the mode command so the unit is
                // powered before its mode changes.
                if (getDhwOnOffState() == EPOSDevicesStates.OnOffState.OFF) {
                    Command commandOn = DeviceCommandUtils.getCommandForSetDHWOnOffState(EPOSDevicesStates.OnOffState.ON);
                    commands.add(commandOn);
                }
                Command commandComfort = DeviceCommandUtils.getCommandForSetPassAPCDHWMode(EPOSDevicesStates.PassAPCDHWModeState.COMFORT);
                commands.add(commandComfort);
                snackMessage = R.string.snackbar_pac_water_manual;
                break;
            case PROG: //timetable
                if (getDhwOnOffState() == EPOSDevicesStates.OnOffState.OFF) {
                    Command commandOn = DeviceCommandUtils.getCommandForSetDHWOnOffState(EPOSDevicesStates.OnOffState.ON);
                    commands.add(commandOn);
                }
                // Only a boiler gets an explicit INTERNAL_SCHEDULING command; for a heat pump PROG
                // may contain just the ON command, or no commands if DHW is already on.
                if (isBoiler()) {
                    Command commandTimetableMode = DeviceCommandUtils.getCommandForSetPassAPCDHWMode(EPOSDevicesStates.PassAPCDHWModeState.INTERNAL_SCHEDULING);
                    commands.add(commandTimetableMode);
                }
                snackMessage = R.string.snackbar_pac_water_prog;
                break;
            // OFF sends only the on/off command and leaves the DHW mode unchanged.
            case OFF:
                Command commandOff = DeviceCommandUtils.getCommandForSetDHWOnOffState(EPOSDevicesStates.OnOffState.OFF);
                commands.add(commandOff);
                snackMessage = R.string.snackbar_i2g_off;
                break;
        }
        // The snack bar key joins the device URL and the mode, so each mode change on each device
        // has its own hideable message; a mode not handled above leaves the command list empty and
        // the message id at -1.
        CustomSnackBar customSnackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + mode.toString(), snackMessage);
        return new ActionGroupWrapper("PAC DHW Set device mode", getDeviceUrl(), commands).snackBar(customSnackBar);
    }

    public ActionGroupWrapper setBoost(boolean on) {
        // The boolean is mapped directly to the boost on/off state.
        return new ActionGroupWrapper("PAC DHW Set boost", getDeviceUrl(), DeviceCommandUtils.getCommandForSetBoostOnOffState(on ? EPOSDevicesStates.OnOffState.ON : EPOSDevicesStates.OnOffState.OFF));
    }

    public ActionGroupWrapper setPassAPCDHWMode(EPOSDevicesStates.PassAPCDHWModeState modeState) {
        return new ActionGroupWrapper("PAC DHW Set mode", getDeviceUrl(), DeviceCommandUtils.getCommandForSetPassAPCDHWMode(modeState));
    }

    public float getPerformance() {
        // Targets below 55 give 100; above that the value is 100 × 45 / (target − 10), so 60 gives
        // 100 × 45 / 50 = 90, and 55 gives exactly 100.
        return Math.round(getTargetTemperature() < 55 ? 100 : 100 * (45 / (getTargetTemperature() - 10)));
    }

    public boolean isBoiler() {
        return getMainComponent() != null && getMainComponent().isBoiler();
    }

    public boolean isZoneControl() {
        return getMainComponent() != null && getMainComponent().isZoneControl();
    }

    public boolean isAdvanced() {
        // The first associated AtlanticPassAPCZone decides the result; later zones are not
        // checked, and with no zone the result is false.
        for (Device device : getAssociatedDevice()) {
            if (device instanceof AtlanticPassAPCZone) {
                return ((AtlanticPassAPCZone)device).isAdvanced();
            }
        }
        return false;
    }
}
