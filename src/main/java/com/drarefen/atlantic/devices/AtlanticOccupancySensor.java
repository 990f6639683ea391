/*
 * Atlantic occupancy sensor type that adds nothing to OccupancySensor beyond passing the device
 * JSON.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.epos.device.overkiz.OccupancySensor;

import org.json.JSONObject;

public class AtlanticOccupancySensor extends OccupancySensor {

    public AtlanticOccupancySensor(JSONObject device) {
        super(device);
    }

}
