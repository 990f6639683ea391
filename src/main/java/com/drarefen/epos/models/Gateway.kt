package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A gateway of the setup, read from the setup's "gateways": its id ("gatewayId"), its type number
 * ("type"), whether it is connected ("alive") and the functions it runs ("functions", a
 * comma-separated list such as "SCENARIO_DOWNLOAD,SCENARIO_AUTO_LAUNCHING").
 */
class Gateway(json: JSONObject) {
    val gateWayId: String = json.optString("gatewayId")
    val type: Int = json.optInt("type")
    val isAlive: Boolean = json.optBoolean("alive")

    private val functions: MutableSet<String> = linkedSetOf()

    init {
        setFunctions(json.optString("functions"))
    }

    /**
     * Adds each function of the comma-separated list [functions]; blank entries are skipped.
     */
    fun setFunctions(functions: String) {
        functions.split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { this.functions.add(it) }
    }

    fun removeFunction(function: String) {
        functions.remove(function)
    }

    fun hasFunction(function: String): Boolean = functions.contains(function)

    override fun toString(): String = "Gateway($gateWayId, type=$type, alive=$isAlive, functions=$functions)"
}
