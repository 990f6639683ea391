/*
 * Zone subclass whose behaviour is entirely inherited from AtlanticPassAPCZone, unchanged.
 */
package com.drarefen.atlantic.devices;

import org.json.JSONObject;

public class AtlanticAtlanticPassAPCHeatingAndCoolingZone extends AtlanticPassAPCZone {

    public AtlanticAtlanticPassAPCHeatingAndCoolingZone(JSONObject json) {
        super(json);
    }

}
