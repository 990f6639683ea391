/*
 * Provides the listener plumbing used by ZigbeeGroupConfigurator. Each helper registers a listener
 * on a manager singleton and waits for the event matching its receiver, which is a request id, an
 * execution id or a device URL. It then unregisters itself and reports the outcome. The remaining
 * helpers convert between integers, hex strings and Base64 text for device addresses.
 */
@file:JvmName("ZigbeeGroupConfiguratorKt")

package com.drarefen.epos.configurator

import android.util.Base64
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.listeners.ExecutionManagerListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EposError
import com.drarefen.epos.models.FailedCommand
import com.drarefen.epos.requests.EPRequestManager
import com.drarefen.epos.utils.Hex
import java.io.ByteArrayInputStream

/**
 * listen to [onExecutionFailed] and [onExecutionCompleted] events, so we notify the caller by executing the callback
 */
internal fun String.listenToExecution(callback: (Boolean) -> Unit) {
    // The receiver execution id is passed along with the listener. The first failure or completion
    // calls back and then unregisters, so later events do not reach this caller.
    ExecutionManager.getInstance().registerListener(object : ExecutionManagerListener {
        override fun onExecutionFailed(
            executionUUID: String,
            execId: String,
            failure: String?,
            failedCommands: List<FailedCommand>?,
            error: EPError?
        ) {
            callback(false)
            //Remove listener
            ExecutionManager.getInstance().unregisterListener(this)
        }

        override fun onExecutionCompleted(executionUUID: String, execId: String) {
            callback(true)
            //Remove listener
            ExecutionManager.getInstance().unregisterListener(this)
        }

        override fun onExecutionChangeState(executionUUID: String, execId: String, state: EPExecutionState) {}
    }, this)
}

internal fun String?.listenToCreatedEvent(callback: (Boolean) -> Unit) {
    // A null or empty URL reports false without registering anything.
    if(this.isNullOrEmpty())
        callback(false)
    else {
        DeviceManager.getInstance().registerListener(object : DeviceManagerListener {
            override fun onDeviceEvent(deviceUrls: MutableList<String>) {
                super.onDeviceEvent(deviceUrls)
            }

            override fun onDeviceRemoved(deviceUrl: String) {
                super.onDeviceRemoved(deviceUrl)
            }

            override fun onDeviceStateChanged(deviceUrl: String, deviceStates: MutableList<DeviceState>) {
                super.onDeviceStateChanged(deviceUrl, deviceStates)
            }

            override fun onDeviceCreated(deviceUrl: String) {
                // Creation events for other devices are ignored. The listener stays registered
                // until the matching URL appears, so from here the callback only ever receives
                // true.
                if (this@listenToCreatedEvent == deviceUrl) {
                    DeviceManager.getInstance().unregisterListener(this)
                    callback(true)
                }
            }

            override fun onDeviceUpdated(deviceUrl: String) {
                super.onDeviceUpdated(deviceUrl)
            }
        })
    }
}

internal fun Int.parseResult(callback: (List<String>) -> Unit) {
    EPRequestManager.getInstance().registerListener(object : EPRequestManager.EPRequestManagerListener {
        override fun onRequestComplete(
            id: Int,
            content: ByteArray?,
            callInformation: String?,
            responseHeaders: MutableMap<String, String>?
        ) {
            // Responses for other request ids are ignored. A matching response unregisters first,
            // then yields an empty list for a missing body, or otherwise the URLs parsed by
            // ParserCreateGroup.
            if (id == this@parseResult) {
                EPRequestManager.getInstance().unregisterListener(this)
                if (content == null) {
                    callback(emptyList())
                    return
                }
                val parser = ParserCreateGroup()
                parser.parse(ByteArrayInputStream(content))
                callback(parser.parsedDeviceUrls.toList())
            }
        }

        override fun onRequestStarted(id: Int, callInformation: String?) {}
        // A network error for this request also ends the wait with an empty list, so callers see
        // the same result as an empty response.
        override fun onRequestError(eposError: EposError.Network) {
            if (this@parseResult == eposError.requestId) {
                EPRequestManager.getInstance().unregisterListener(this)
                callback(emptyList())
            }
        }
    })
}

private fun String.base64ToHexToDecimal(): Long {
    // Decodes the Base64 text to bytes, hex-encodes them and reads the hex as a base-16 Long. For
    // example, bytes 01 00 give 256.
    val byteArray: ByteArray = Base64.decode(this, Base64.DEFAULT)
    val hex = Hex.encode(byteArray)
    return hex.toLong(16)
}

private fun Int.toHex(radix: Int = 16, minLength: Int = -1): String {
    val digits = this.toString(radix)
    // Pads to a power-of-two length. For example, 255 gives "ff" at length 2, while 256 gives
    // "100", which is padded to "0100". A single digit keeps length 1.
    val bits = Integer.highestOneBit(digits.length - 1)
    val requiredLength = maxOf(1, bits shl 1)
    return digits.padStart(if (minLength == -1) requiredLength else minLength, '0')
}

internal fun Int.hexToBase64ToString(): String {
    val hex = this.toHex()
    // Hex.decode needs whole bytes, so an odd-length string returns "0", as any single hex digit
    // does.
    if (hex.length%2 != 0){
        return "0"
    }
    val bytes: ByteArray = Hex.decode(hex)
    val base64 = Base64.encode(bytes, Base64.DEFAULT)
    // Base64.DEFAULT ends its output with a newline, which trim removes. For example, 256 yields
    // "AQA=".
    return String(base64).trim()
}
