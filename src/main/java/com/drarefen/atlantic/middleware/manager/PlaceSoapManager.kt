/*
 * Sends place creation and removal requests to the server through ASoapManager, passing each
 * request together with the caller's callback and the output class the reply is read into. Callers
 * reach one shared, lazily built instance through getInstance or the instance property, and the
 * private constructor keeps them on that path.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.output.AddPlaceOutput
import com.drarefen.atlantic.middleware.model.output.ResultOutput
import com.drarefen.atlantic.middleware.request.soap.setup.AddPlaceRequest
import com.drarefen.atlantic.middleware.request.soap.setup.RemovePlaceRequest

class PlaceSoapManager private constructor() {
    companion object {

        /**
         * The lazy delegate builds the instance on first access; renaming the getter for Java
         * keeps it from clashing with the explicit getInstance function below.
         */
        @JvmStatic
        @get:JvmName("getInstanceProp")
        val instance: PlaceSoapManager by lazy { PlaceSoapManager() }
        @JvmStatic
        fun getInstance(): PlaceSoapManager = instance
    }

    fun createPlace(
        userId: String,
        gatewayId: String,
        name: String,
        type: Int,
        callback: SoapCallback<AddPlaceOutput>?
    ) {
        ASoapManager.getInstance().startRequest(
            AddPlaceRequest(
                userId,
                gatewayId,
                name,
                type,
            ), callback, AddPlaceOutput::class.java
        )
    }

    fun deletePlace(
        userId: String,
        gatewayId: String,
        placeOID: String,
        callback: SoapCallback<ResultOutput>?
    ) {
        ASoapManager.getInstance().startRequest(
            RemovePlaceRequest(
                userId,
                gatewayId,
                placeOID
            ), callback, ResultOutput::class.java
        )
    }
}
