/*
 * Records a new current value for one quota of one setup, and can be built from a JSON object.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class SetupQuotaUpdatedEvent(timestamp: Long, name: String, val setupOID: String, val quotaId: String, val currentValue: Int) : Event(timestamp, name) {

    /**
     * A missing key does not throw: optLong and optInt give 0, and optString gives an empty
     * string.
     */
    constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            quotaId = json.optString("quotaId"),
            currentValue = json.optInt("currentValue")
    )

}
