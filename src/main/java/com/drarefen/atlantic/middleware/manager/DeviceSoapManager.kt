/*
 * Sends device SOAP requests (init, add, remove, update and product-name lookup) to the shared
 * ASoapManager, each with the class its reply is read as. Most calls pass the caller's callback
 * straight through. The product-name call first merges every returned name into a list keyed by
 * device URL, then forwards the reply. getNameForDeviceUrl reads that list, so a name is known
 * only after a product-name reply has come back, and all callers share it through the one lazy
 * instance.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.GetProductNameOutput
import com.drarefen.atlantic.middleware.model.output.ProductName
import com.drarefen.atlantic.middleware.model.output.ResultOutput
import com.drarefen.atlantic.middleware.request.soap.GetProductsNamesRequest
import com.drarefen.atlantic.middleware.request.soap.device.AddDeviceRequest
import com.drarefen.atlantic.middleware.request.soap.device.InitDeviceRequest
import com.drarefen.atlantic.middleware.request.soap.device.RemoveDeviceRequest
import com.drarefen.atlantic.middleware.request.soap.device.UpdateDeviceRequest
import com.drarefen.epos.manager.EPPlacesManager
import kotlin.jvm.JvmStatic

class DeviceSoapManager private constructor() {

    /**
     * Holds at most one entry per device URL, because entries are only added by the
     * replace-or-append step in startGetProductsNames. It is never cleared here.
     */
    private val deviceNames: MutableList<ProductName> = mutableListOf()

    fun startInitDevice(
        userId: String,
        gateway: String,
        deviceUrl: String,
        callback: SoapCallback<String>?
    ) {
        ASoapManager.getInstance().startRequest(
            InitDeviceRequest(userId, gateway, deviceUrl),
            callback,
            String::class.java
        )
    }

    fun startGetProductsNames(
        userId: String,
        gateway: String,
        deviceUrls: List<String>,
        callback: SoapCallback<GetProductNameOutput>?
    ) {
        ASoapManager.getInstance().startRequest(
            GetProductsNamesRequest(userId, gateway, deviceUrls),
            object : SoapCallback<GetProductNameOutput> {
                override fun onSuccess( results: GetProductNameOutput?) {
                    // If a returned name's URL is already in the list, the old entry is replaced
                    // in place; otherwise the name is appended. A null output or null list changes
                    // nothing and is still forwarded.
                    results?.productsNames?.forEach { productName ->
                        val existingDeviceIndex =
                            deviceNames.indexOfFirst { it.deviceUrl == productName.deviceUrl }
                        if (existingDeviceIndex == -1) deviceNames.add(productName) else deviceNames[existingDeviceIndex] =
                            productName
                    }
                    callback?.onSuccess(results)
                }

                override fun onError(error: MiddlewareError?) {
                    callback?.onError(error)
                }
            },
            GetProductNameOutput::class.java
        )
    }

    /**
     * Searches the list in order and returns an empty string for a URL that has not appeared in
     * any product-name reply.
     */
    fun getNameForDeviceUrl(deviceUrl: String): String {
        return deviceNames.firstOrNull { it.deviceUrl == deviceUrl }?.productName ?: ""
    }

    fun startRemoveDevice(
        userId: String,
        gateway: String,
        deviceUrl: String,
        callback: SoapCallback<ResultOutput>?
    ) {
        ASoapManager.getInstance().startRequest(
            RemoveDeviceRequest(userId, gateway, deviceUrl),
            callback,
            ResultOutput::class.java
        )
    }

    /**
     * Both a null and an empty placeId fall back to the root place: null becomes "" through
     * orEmpty, then ifEmpty puts in the root place OID, or "" when EPPlacesManager has no root
     * place.
     */
    fun startAddDevice(
        userId: String,
        gatewayId: String,
        deviceUrl: String,
        placeId: String?,
        callback: SoapCallback<ResultOutput>?
    ) {
        // Without a place, the device is added to the root place
        ASoapManager.getInstance().startRequest(AddDeviceRequest(userId, gatewayId, deviceUrl, placeId.orEmpty().ifEmpty { EPPlacesManager.getInstance().rootPlace?.placeOID ?: "" }), callback, ResultOutput::class.java)
    }

    fun startUpdateDevice(
        userId: String,
        gateway: String,
        deviceUrl: String,
        placeOid: String,
        callback: SoapCallback<ResultOutput>?
    ) {
        ASoapManager.getInstance().startRequest(
            UpdateDeviceRequest(userId, gateway, deviceUrl, placeOid),
            callback,
            ResultOutput::class.java
        )
    }

    companion object {
        /**
         * getInstanceProp renames the property getter on the JVM so it does not clash with the
         * explicit getInstance() below; both return the same lazily built instance.
         */
        @JvmStatic
        @get:JvmName("getInstanceProp")
        val instance: DeviceSoapManager by lazy { DeviceSoapManager() }
        @JvmStatic
        fun getInstance(): DeviceSoapManager = instance
    }
}
