/*
 * Zone subclass adding nothing beyond its JSON constructor; behaviour is inherited.
 */
package com.drarefen.atlantic.devices;

import org.json.JSONObject;

public class AtlanticAtlanticPassAPCHeatingZone extends AtlanticPassAPCZone {

    public AtlanticAtlanticPassAPCHeatingZone(JSONObject json) {
        super(json);
    }

}
