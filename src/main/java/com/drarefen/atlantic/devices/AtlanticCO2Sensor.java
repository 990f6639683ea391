/*
 * A CO2 sensor built from JSON, with nothing added to its parent.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.epos.device.overkiz.CO2Sensor;

import org.json.JSONObject;

public class AtlanticCO2Sensor extends CO2Sensor {


    public AtlanticCO2Sensor(JSONObject json) {
        super(json);
    }
}
