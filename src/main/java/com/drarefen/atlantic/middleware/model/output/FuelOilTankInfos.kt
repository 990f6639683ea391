/*
 * Carries three fuel oil tank figures read from the JSON keys named in SerializedName, each
 * defaulting to -1.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class FuelOilTankInfos(
        @SerializedName("LastTotalFillingValue")
        val lastTotalFillingValue: Int = -1,
        @SerializedName("LastConsumption")
        val lastConsumption: Int = -1,
        @SerializedName("Capacity")
        val capacity: Int = -1
)
