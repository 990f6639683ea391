package com.drarefen.atlantic.devices;

import com.drarefen.epos.device.overkiz.ContactSensor;

import org.json.JSONObject;

/**
 * Sensor measuring contact Open / Closed.
 * Extends ContactSensor
 *
 * <p/>
 * Widget type: ContactSensor
 */
public class AtlanticContactSensor extends ContactSensor {

    /**
     * AtlanticDeviceFactory looks up this constructor by reflection; removing it breaks creation.
     */
    public AtlanticContactSensor(JSONObject json) {
        super(json);
    }
}
