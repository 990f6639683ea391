package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A [SetupTrigger] that fires when a device state reaches one of the values it watches.
 */
class DiscreteTrigger : SetupTrigger {
    constructor() : super()

    constructor(json: JSONObject) : super(json)

    override val type: String get() = TYPE

    companion object {
        const val TYPE = "discrete"
    }
}
