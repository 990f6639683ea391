/*
 * Wraps device JSON in OGPDevice and adds no members of its own.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import org.json.JSONObject

class Untyped(json: JSONObject) : OGPDevice(json)
