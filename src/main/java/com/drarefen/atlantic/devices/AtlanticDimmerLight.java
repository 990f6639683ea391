package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.helpers.DeviceHelper;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.I2GLightSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.epos.device.overkiz.DimmerLight;
import com.drarefen.epos.manager.EPPlaceManager;
import com.drarefen.epos.models.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Dimmer light
 * <p/>
 * Widget type: DimmerLight
 */
public class AtlanticDimmerLight extends DimmerLight implements ISteeringDevice {

    public AtlanticDimmerLight(JSONObject json) {
        super(json);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// STEERING //////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    // region ISteeringDevice implementation

    @Override
    public String getSteeringLabel() {
        // Gives "<place name> - <light string>", or "" when the place OID resolves to no place.
        Place place = EPPlaceManager.getInstance().getPlace(getPlaceOID());
        if (place != null) {
            return place.getPlaceName() + " - " + Atlantic.APP_RESOURCES.getString(R.string.light);
        }
        return "";
    }

    @Override
    public DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup rootView) {
        // The cast requires the layout's root to be an I2GLightSteeringView; attachToRoot is
        // false, so the caller adds the view itself.
        I2GLightSteeringView i2GLightSteeringView =
                (I2GLightSteeringView) LayoutInflater.from(context).inflate(R.layout.i2g_light_steering_view, rootView, false);
        i2GLightSteeringView.setDevice(this);
        return i2GLightSteeringView;
    }

    @Override
    public List<ISteeringDevice> getDevicesInRoom() {
        return null;
    }

    @Override
    public String getSteeringAmbianceTemperature() {
        return null;
    }

    /**
     * Collects the URLs of the dimmer lights that DeviceHelper reports for this light's place.
     * Every command built below targets this list rather than this light alone. With no lights
     * found, the list is empty.
     */
    private List<String> getLightsUrl() {
        List<String> urls = new ArrayList<>();

        List<AtlanticDimmerLight> lights = DeviceHelper.INSTANCE.getLightInSameRoom(getPlaceOID());
        for (AtlanticDimmerLight light : lights) {
            urls.add(light.getDeviceUrl());
        }
        return urls;
    }

    // region Steering custom commands

    @Override
    public List<DeviceMode> getDeviceModes() {
        // Only two modes are offered, in the order OFF then ON.
        List<DeviceMode> deviceModes = new ArrayList<>();
        deviceModes.add(DeviceMode.OFF);
        deviceModes.add(DeviceMode.ON);
        return deviceModes;
    }

    @Override
    public DeviceMode getSteeringCurrentMode() {
        // Any state other than ON or OFF, including null, maps to UNKNOWN.
        EPOSDevicesStates.OnOffState state = getLightState();
        if (state == EPOSDevicesStates.OnOffState.ON) {
            return DeviceMode.ON;
        } else if (state == EPOSDevicesStates.OnOffState.OFF) {
            return DeviceMode.OFF;
        }
        return DeviceMode.UNKNOWN;
    }

    /**
     * Indicate if occupancy sensor is activated on device
     *
     * @return true if occupancy is activated
     */
    public boolean isOccupancyActivated() {
        return getOccupancyActivationState() == EPOSDevicesStates.OccupancyActivationState.ACTIVE;
    }


    /**
     * Indicate if timer is enabled
     *
     * @return true if timer is enabled
     */
    public boolean isTimerEnabled() {
        // A remaining time of zero or below counts as no timer.
        return getRemainingTime() > 0;
    }


    /**
     * Build an action to set lights remaining time
     *
     * @param remainingTime new remaining time of devices
     * @return an action to set lights remaining time
     */
    public ActionGroupWrapper setTimer(String remainingTime) {
        // The delayed action, with delay argument 1000, asks the same lights to refresh their
        // remaining time after the main command sets it. getLightsUrl is evaluated separately for
        // each of the two actions.
        ActionGroupWrapper.DelayedAction delayedAction = new ActionGroupWrapper.DelayedAction("Set timer",
                getLightsUrl(),
                Collections.singletonList(DeviceCommandUtils.getCommandForRefreshRemainingtime()),
                1000);

        return new ActionGroupWrapper("Set timer : " + remainingTime,
                getLightsUrl(),
                Collections.singletonList(DeviceCommandUtils.getCommandForSetRemainingTime(remainingTime))).delayedAction(delayedAction);
    }


    /**
     * Build an action to set lights intensity
     *
     * @param lightIntensity new lights intensity
     * @return an action to set lights intensity
     */
    public ActionGroupWrapper setIntensity(int lightIntensity) {
        // The intensity is passed to the command unchanged; no range is enforced here.
        return new ActionGroupWrapper("Set light intensity " + lightIntensity,
                getLightsUrl(),
                Collections.singletonList(DeviceCommandUtils.getCommandForI2GLightIntensity(lightIntensity)));
    }


    /**
     * Build an action to set lights occupancy activation
     *
     * @param active if the occupancy sensor should be activated or not
     * @return an action to set lights occupancy activation
     */
    public ActionGroupWrapper setOccupancyActivation(boolean active) {
        return new ActionGroupWrapper("Set occupancy activation " + active,
                getLightsUrl(),
                Collections.singletonList(DeviceCommandUtils.getCommandForOccupancyActivation(active)));
    }


    /**
     * Only ON and OFF add a command and a snackbar. Any other mode returns a wrapper with an empty
     * command list and a null snackbar. The snackbar key is the device URL plus "#" plus the mode,
     * for example "<url>#OFF".
     */
    public ActionGroupWrapper setDeviceMode(DeviceMode mode) {
        List commandList = new ArrayList<>();
        CustomSnackBar snackBar = null;
        switch (mode) {
            case ON:
                commandList.add(DeviceCommandUtils.getCommandForOnOffLight(EPOSDevicesStates.OnOffState.ON));
                snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + mode.toString(), R.string.snackbar_i2g_light_on);
                break;
            case OFF:
                commandList.add(DeviceCommandUtils.getCommandForOnOffLight(EPOSDevicesStates.OnOffState.OFF));
                int lightOffMessage;
                // The OFF message depends on the associated heater: when its highest I2G type is
                // BASE, the base variant is used. getI2G is called twice, and each call scans the
                // associated devices again.
                if (getI2G() != null
                        && getI2G().getHigherI2GType() == AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint.I2GType.BASE)
                    lightOffMessage = R.string.snackbar_i2g_light_off_base;
                else
                    lightOffMessage = R.string.snackbar_i2g_light_off;
                snackBar = SnackBarHelper.getHideableSnackBar(getDeviceUrl() + "#" + mode.toString(), lightOffMessage);
                break;
        }

        return new ActionGroupWrapper("Set light state : " + mode.toString(),
                getLightsUrl(),
                commandList).snackBar(snackBar);
    }

    /**
     * Returns the first associated device of the heater class, or null when none is associated.
     */
    public AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint getI2G() {
        for (Device device : getAssociatedDevice()) {
            if (device instanceof AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
                return (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) device;
            }
        }
        return null;
    }

    @Override
    public DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent) {
        // The toolbar is taken from the associated heater; without one, no toolbar view is
        // returned.
        AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint i2g = getI2G();
        if (i2g != null) {
            return i2g.getSteeringToolbarActionView(context, parent);
        }

        return null;
    }

    // endregion

    // endregion

    //region Already implemented

    @Override
    public float getDeviceMaxTargetTemperature() {
        // These temperature getters return the constant 0, because a light has no temperature.
        return 0;
    }

    @Override
    public float getDeviceMinTargetTemperature() {
        return 0;
    }

    @Override
    public float getTemperature() {
        return 0;
    }
    //endregion

}
