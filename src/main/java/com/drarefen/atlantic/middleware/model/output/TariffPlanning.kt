/*
 * Ties one weekday to its list of tariff time slots from JSON.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class TariffPlanning(
    @SerializedName("Day")
    val day: TariffDay,
    @SerializedName("TimeSlots")
    val slots: List<TariffTimeSlot>
)
