/*
 * Wraps each setup request in its request object and hands it to the shared ASoapManager with the
 * expected result class, so results come back through a SoapCallback. One instance, reached
 * through the companion, also caches the last fetched setup. A successful setup update chains a
 * GetSetup request, which refreshes that cache. Attach, detach and geolocation requests pass the
 * caller's callback straight through.
 */
package com.drarefen.atlantic.middleware.manager.setup

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.ASoapManager
import com.drarefen.atlantic.middleware.model.GeolocDirection
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.UpdateSetupData
import com.drarefen.atlantic.middleware.model.output.GetSetupOutput
import com.drarefen.atlantic.middleware.model.output.ResultOutput
import com.drarefen.atlantic.middleware.request.soap.setup.AttachGatewayRequest
import com.drarefen.atlantic.middleware.request.soap.setup.DetachGatewayRequest
import com.drarefen.atlantic.middleware.request.soap.setup.GetSetupRequest
import com.drarefen.atlantic.middleware.request.soap.setup.ProcessGeolocChangeRequest
import com.drarefen.atlantic.middleware.request.soap.setup.UpdateSetupDataRequest

class SetupSoapManager private constructor(): SetupSoapService {

    /**
     * Result of the last successful GetSetup request. It is null until one succeeds and is set to
     * null if a success carries no result. Only startGetSetup writes it.
     */
    var setup: GetSetupOutput? = null

    override fun startAttachGateway(
        userId: String,
        gatewayId: String,
        gatewayToAttach: String,
        callback: SoapCallback<String>
    ) {
        ASoapManager.getInstance()
            .startRequest(
                AttachGatewayRequest(
                    userId,
                    gatewayId,
                    gatewayToAttach
                ), callback, String::class.java
            )
    }

    override fun startDetachGateway(
        userId: String,
        gatewayId: String,
        gatewayToDetach: String,
        callback: SoapCallback<String>
    ) {
        ASoapManager.getInstance()
            .startRequest(
                DetachGatewayRequest(
                    userId,
                    gatewayId,
                    gatewayToDetach
                ), callback, String::class.java
            )
    }

    override fun startProcessGeolocChange(
        userId: String,
        gatewayId: String,
        guid: String,
        direction: GeolocDirection,
        callback: SoapCallback<ResultOutput>?
    ) {
        ASoapManager.getInstance()
            .startRequest(
                ProcessGeolocChangeRequest(userId, gatewayId, guid, direction),
                callback,
                ResultOutput::class.java
            )
    }

    override fun startUpdateSetupData(
        userId: String,
        gatewayId: String,
        updateSetupData: UpdateSetupData,
        callback: SoapCallback<ResultOutput>?
    ) {
        // The caller's callback is wrapped, not passed on, so a success can trigger the setup
        // refresh first. With a null callback the update and the refresh still run.
        ASoapManager.getInstance()
            .startRequest(
                UpdateSetupDataRequest(userId, gatewayId, updateSetupData),
                object: SoapCallback<ResultOutput> {
                    override fun onSuccess(result: ResultOutput?) {
                        // Refresh the cached setup after a successful update
                        startGetSetup(userId, gatewayId)
                        // The caller is notified once the refresh request has been handed off. The
                        // refresh passes no callback, so its errors reach no one and its result
                        // shows only through setup.
                        callback?.onSuccess(result)
                    }

                    override fun onError(error: MiddlewareError) {
                        callback?.onError(error)
                    }
                },
                ResultOutput::class.java
            )
    }

    override fun startGetSetup(
        userId: String,
        gatewayId: String,
        callback: SoapCallback<GetSetupOutput>?
    ) {
        ASoapManager.getInstance()
            .startRequest(
                GetSetupRequest(userId, gatewayId),
                object: SoapCallback<GetSetupOutput> {
                    override fun onSuccess(result: GetSetupOutput?) {
                        // The cache is set before forwarding, so a caller reading setup inside its
                        // onSuccess already sees this result.
                        setup = result
                        callback?.onSuccess(result)
                    }

                    override fun onError(error: MiddlewareError) {
                        callback?.onError(error)
                    }
                },
                GetSetupOutput::class.java
            )
    }

    companion object {
        /**
         * Renames the property getter on the JVM so it does not clash with the explicit
         * getInstance() below. lazy builds the single instance on first access.
         */
        @get:JvmName("getInstanceProp")
        val instance: SetupSoapManager by lazy { SetupSoapManager() }
        @JvmStatic
        fun getInstance(): SetupSoapManager = instance
    }
}
