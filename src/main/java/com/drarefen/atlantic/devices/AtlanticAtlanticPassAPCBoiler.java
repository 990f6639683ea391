/*
 * Treats a Pass APC boiler as a variant of the heat pump model, keeping its behaviour but using
 * the boiler label, limiting modes to OFF and HEATING, and always reporting itself as advanced.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.models.DeviceMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AtlanticAtlanticPassAPCBoiler extends AtlanticAtlanticPassAPCHeatPump {

    public AtlanticAtlanticPassAPCBoiler(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String getHomeLabel() {
        return Atlantic.APP_RESOURCES.getString(R.string.device_type_boiler);
    }

    @Override
    public List<DeviceMode> getDeviceModes() {
        List<DeviceMode> modes = new ArrayList<>();
        modes.add(DeviceMode.OFF);
        modes.add(DeviceMode.HEATING);
        return modes;
    }

    @Override
    public boolean isAdvanced() {
        return true;
    }
}
