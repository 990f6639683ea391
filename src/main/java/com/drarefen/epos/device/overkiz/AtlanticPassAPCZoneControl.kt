package com.drarefen.epos.device.overkiz

import org.json.JSONObject

/**
 * [AtlanticPassAPCHeatPump] that is a zone control: it steers the zones of a heat pump, each with
 * its own thermostat, and may switch by itself between heating and cooling.
 *
 * @param json The data returned from the server
 */
open class AtlanticPassAPCZoneControl(json: JSONObject) : AtlanticPassAPCHeatPump(json)
