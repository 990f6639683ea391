package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.setup.SetupSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.UpdateSetupData
import com.drarefen.atlantic.middleware.model.output.ResultOutput

/**
 * Setup updates for the signed-in user's gateway, with the outcome reported to two lambdas.
 */
class AtlanticDrarefenManager private constructor() {

    /**
     * Sends the geolocation settings of the setup (position, radii, places) through
     * SetupSoapManager. Without middleware credentials nothing is sent and neither lambda runs.
     */
    fun updateGeolocSetup(data: UpdateSetupData, onSuccess: () -> Unit, onError: (MiddlewareError?) -> Unit) {
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            SetupSoapManager.getInstance().startUpdateSetupData(userId, gatewayId, data, object : SoapCallback<ResultOutput> {
                override fun onSuccess(response: ResultOutput?) {
                    onSuccess()
                }

                override fun onError(error: MiddlewareError?) {
                    onError(error)
                }
            })
        }
    }

    companion object {
        @get:JvmName("lazyInstance")
        private val instance: AtlanticDrarefenManager by lazy { AtlanticDrarefenManager() }

        @JvmStatic
        fun getInstance(): AtlanticDrarefenManager = instance
    }
}
