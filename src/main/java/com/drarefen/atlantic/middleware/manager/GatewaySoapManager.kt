/*
 * Passes gateway SOAP calls straight through. Each method builds one request from the given ids
 * and hands it, with the caller's callback and the expected result class, to ASoapManager, adding
 * no state or processing. Unlike the device and fuel managers, these callbacks are non-null.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.DeviceCommands
import com.drarefen.atlantic.middleware.model.output.IsSynchronizedOutput
import com.drarefen.atlantic.middleware.request.soap.gateway.ExecuteCommandsRequest
import com.drarefen.atlantic.middleware.request.soap.gateway.IsSynchronizedRequest
import kotlin.jvm.JvmStatic

class GatewaySoapManager private constructor() {

    fun startIsSynchronized(
        userId: String,
        gatewayId: String,
        callback: SoapCallback<IsSynchronizedOutput>
    ) {
        ASoapManager.getInstance().startRequest(
            IsSynchronizedRequest(userId, gatewayId),
            callback,
            IsSynchronizedOutput::class.java
        )
    }

    /**
     * The command result is requested as a raw String, so any parsing is left to the callback.
     */
    fun startExecuteCommands(
        userId: String,
        gatewayId: String,
        commands: List<DeviceCommands>,
        callback: SoapCallback<String>
    ) {
        ASoapManager.getInstance().startRequest(
            ExecuteCommandsRequest(userId, gatewayId, commands),
            callback,
            String::class.java
        )
    }

    companion object {
        @JvmStatic
        @get:JvmName("getInstanceProp")
        val instance: GatewaySoapManager by lazy { GatewaySoapManager() }
        @JvmStatic
        fun getInstance(): GatewaySoapManager = instance
    }
}
