/*
 * Holds one consumption breakdown row: a name pair, percentage, cost, consumed amount and type.
 */
package com.drarefen.atlantic.models.conso

import com.drarefen.atlantic.middleware.model.output.ConsumptionType

data class ConsoDetails(
    val name : Pair<String, Int>,
    var percentage : Float,
    var cost : Float,
    var consumed : Float,
    val type : ConsumptionType)
