package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A [SetupTrigger] that runs a command at the times it schedules.
 */
class GenericCommandSchedulingTrigger : SetupTrigger {
    constructor() : super()

    constructor(json: JSONObject) : super(json)

    override val type: String get() = TYPE

    companion object {
        const val TYPE = "genericCommandScheduling"
    }
}
