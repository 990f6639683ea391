package com.drarefen.epos.provider.place

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.Place
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IPlaceRequest] implementations.
 */
class EPPlaceRequest {

    companion object {

        /**
         * Creates a place under the place parentPlaceOID.
         */
        @JvmStatic
        fun createPlace(parentPlaceOID: String?, placeType: String?, label: String?, metadata: String?): Int =
            Factory.provide().createPlace(parentPlaceOID, placeType, label, metadata)

        /**
         * Sends the parent, type, label and metadata of the place.
         */
        @JvmStatic
        fun updatePlace(place: Place): Int = Factory.provide().updatePlace(place)

        @JvmStatic
        fun deletePlace(placeOID: String): Int = Factory.provide().deletePlace(placeOID)

        object Factory : IProvider<IPlaceRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IPlaceRequest =
                if (EPOSAgent.isOffLine()) PlaceRequestOffline else PlaceRequestOnline
        }
    }
}
