/*
 * Setup response for one gateway, mapped by Gson from capitalised JSON keys; the gateway id is
 * required, and the tank, geolocation and place details are optional.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * Both info objects default to null and the place list defaults to empty.
 */
data class GetSetupOutput(
    @SerializedName("GatewayId")
    val gatewayId: String,
    @SerializedName("FuelOilTankInfos")
    val fuelOilTankInfos: FuelOilTankInfos? = null,
    @SerializedName("GeoLocInfos")
    val geolocInfos: GeolocInfos? = null,
    @SerializedName("PlaceInfos")
    val placeInfos: List<PlaceInfos> = emptyList()
)
