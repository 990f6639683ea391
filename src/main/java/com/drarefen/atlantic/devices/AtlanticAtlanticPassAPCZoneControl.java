/*
 * Describes a zone control of a heat pump, built from its JSON description on top of the Pass APC
 * heat-pump parent. It changes how the device is shown and steered: a fixed home label, no content
 * value, always flagged as advanced, and a display name looked up in the SOAP device manager by
 * device URL. Steering offers five modes.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager;
import com.drarefen.atlantic.models.DeviceMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Zone control of a Pass APC heat pump
 * <p/>
 * Widget type: AtlanticPassAPCZoneControl
 */
public class AtlanticAtlanticPassAPCZoneControl
        extends AtlanticAtlanticPassAPCHeatPump
        implements IHomeDevice {

    public AtlanticAtlanticPassAPCZoneControl(JSONObject json) {
        super(json);
    }

    /**
     * TRUE when the zone control is reached through an OZW web server: its controllable names it,
     * e.g. "io:AtlanticPassAPCZoneControlOZWComponent"
     */
    public boolean isLinkedToOzw() {
        // This is a case-sensitive substring test on the controllable name, so "ozw" in lower case
        // would not match.
        return getControllable().contains("OZW");
    }

    @Override
    public String getContentValue(Context context) {
        // No content value is shown for a zone control, whatever the context.
        return null;
    }

    @Override
    public String getHomeLabel() {
        return Atlantic.APP_RESOURCES.getString(R.string.device_type_zone_control);
    }

    @Override
    public boolean isAdvanced() {
        return true;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    ///////// Steering /////////////////////////////////////////////////////////////////////////

    @Override
    public String getDeviceName(boolean shortName) {
        // shortName is ignored, so short and long names are the same manager-provided name.
        return DeviceSoapManager.getInstance().getNameForDeviceUrl(getDeviceUrl());
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        // A new list is built on each call, so a caller may change it freely; the order here is
        // the order of the modes offered.
        List<DeviceMode> deviceModes = new ArrayList<>();
        deviceModes.add(DeviceMode.OFF);
        deviceModes.add(DeviceMode.HEATING);
        deviceModes.add(DeviceMode.COOLING);
        deviceModes.add(DeviceMode.DRYING);
        deviceModes.add(DeviceMode.AUTO);
        return deviceModes;
    }
}
