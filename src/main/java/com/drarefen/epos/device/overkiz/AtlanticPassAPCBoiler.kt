package com.drarefen.epos.device.overkiz

import org.json.JSONObject

/**
 * [AtlanticPassAPCHeatPump] that is a boiler: its zones only heat.
 *
 * @param json The data returned from the server
 */
open class AtlanticPassAPCBoiler(json: JSONObject) : AtlanticPassAPCHeatPump(json)
