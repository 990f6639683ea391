/*
 * Describes a pricing setup read from JSON: its tariff mode, consumption type, active flag and a
 * list of tariffs.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class Pricing (
    @SerializedName("Mode")
    val mode: TariffMode,
    @SerializedName("Type")
    val type: ConsumptionType,
    @SerializedName("Tariffs")
    val tariffs: List<Tariff> = mutableListOf(),
    @SerializedName("Active")
    val active: Boolean
)
