package com.drarefen.epos.provider.place

import com.drarefen.epos.models.Place

/**
 * Requests on the places of the setup. Every method has a default that returns -1 and sends
 * nothing.
 */
interface IPlaceRequest {

    fun createPlace(parentPlaceOID: String?, placeType: String?, label: String?, metadata: String?): Int = -1

    fun updatePlace(place: Place): Int = -1

    fun deletePlace(placeOID: String): Int = -1
}
