package com.drarefen.atlantic.devices;

import com.drarefen.epos.device.overkiz.CumulativeFossilEnergyConsumptionSensor;

import org.json.JSONObject;

/**
 * Sensor measuring cumulative fossil energy consumption.
 * <p/>
 * Widget type: CumulativeFossilEnergyConsumptionSensor
 */
public class AtlanticCumulativeFossilEnergyConsumptionSensor
        extends CumulativeFossilEnergyConsumptionSensor {

    /**
     * AtlanticDeviceFactory finds this class as "Atlantic" + widget and calls this constructor by
     * reflection.
     */
    public AtlanticCumulativeFossilEnergyConsumptionSensor(JSONObject json) {
        super(json);
    }
}
