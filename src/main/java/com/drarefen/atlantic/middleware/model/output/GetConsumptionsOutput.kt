/*
 * Maps the Consumptions JSON array, which may be null, so callers must check.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class GetConsumptionsOutput(
    @SerializedName("Consumptions")
    val consumptions: List<Consumption>?
)
