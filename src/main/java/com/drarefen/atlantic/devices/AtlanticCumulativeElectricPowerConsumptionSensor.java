/*
 * A total electricity consumption sensor built from JSON; it passes the description to its parent
 * and adds no behaviour of its own.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.epos.device.overkiz.CumulativeElectricPowerConsumptionSensor;

import org.json.JSONObject;

/**
 * Sensor measuring total electricity consumption
 * <p/>
 * Widget type: CumulativeElectricPowerConsumptionSensor
 */
public class AtlanticCumulativeElectricPowerConsumptionSensor
        extends CumulativeElectricPowerConsumptionSensor {

    public AtlanticCumulativeElectricPowerConsumptionSensor(JSONObject json) {
        super(json);
    }
}
