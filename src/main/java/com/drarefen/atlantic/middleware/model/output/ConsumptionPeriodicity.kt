package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * details may be null when the JSON omits ConsumptionDetails; check before iterating.
 */
data class ConsumptionPeriodicity(
    @SerializedName("ConsumptionDetails")
    val details: List<ConsumptionDetail>?,
    /**
     * Temps Unix sur la date correspondante à la période de mesure
     */
    @SerializedName("TimeStampUTC")
    val timestamp: Long
)
