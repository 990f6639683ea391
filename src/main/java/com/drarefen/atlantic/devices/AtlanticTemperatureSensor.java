/*
 * Atlantic temperature sensor type that adds nothing to TemperatureSensor beyond passing the
 * device JSON.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.epos.device.overkiz.TemperatureSensor;

import org.json.JSONObject;

public class AtlanticTemperatureSensor extends TemperatureSensor {

    public AtlanticTemperatureSensor(JSONObject deviceJSON) {
        super(deviceJSON);
    }

}
