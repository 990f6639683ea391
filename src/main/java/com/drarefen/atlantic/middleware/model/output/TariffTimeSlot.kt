/*
 * Holds one tariff slot's start time, read from the JSON key "StartTime" through Gson.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class TariffTimeSlot(
    @SerializedName("StartTime")
    val startTime: String)
