package com.drarefen.epos.provider.place

import com.drarefen.epos.models.Place
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

/**
 * Each call builds and sends one request under "setup/places" and returns what send() gives back.
 */
object PlaceRequestOnline : IPlaceRequest {

    /**
     * The answer is {"oid": new place OID}. Null values are left out of the body.
     */
    override fun createPlace(parentPlaceOID: String?, placeType: String?, label: String?, metadata: String?): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("setup", "places")
            .setPostData(placeJson(parentPlaceOID, placeType, label, metadata))
            .send()

    override fun updatePlace(place: Place): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("setup", "places", place.placeOID ?: "")
        .setPostData(placeJson(place.parentPlaceOID, place.placeType, place.label, place.metadata))
        .send()

    override fun deletePlace(placeOID: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("setup", "places", placeOID)
        .send()

    private fun placeJson(parentPlaceOID: String?, placeType: String?, label: String?, metadata: String?): JSONObject =
        JSONObject()
            .putOpt("parentPlaceOID", parentPlaceOID)
            .putOpt("type", placeType)
            .putOpt("label", label)
            .putOpt("metadata", metadata)
}
