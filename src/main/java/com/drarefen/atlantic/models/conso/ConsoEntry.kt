/*
 * Keeps running cost and consumption totals for one named consumption type; each add call
 * increases a total in place.
 */
package com.drarefen.atlantic.models.conso

import com.drarefen.atlantic.middleware.model.output.ConsumptionType

class ConsoEntry(val name: String, val type: ConsumptionType, var cost: Float, var consumed: Float) {
    fun addCost(cost: Float) { this.cost += cost }
    fun addConsumed(consumed: Float) { this.consumed += consumed }
}
