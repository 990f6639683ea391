package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A [SetupTrigger] that runs commands once, after a delay.
 */
class DelayedCommandsSchedulingTrigger : SetupTrigger {
    constructor() : super()

    constructor(json: JSONObject) : super(json)

    override val type: String get() = TYPE

    companion object {
        const val TYPE = "delayedCommandsScheduling"
    }
}
