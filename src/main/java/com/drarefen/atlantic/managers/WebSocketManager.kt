package com.drarefen.atlantic.managers

import com.drarefen.atlantic.wifi.ResponseCallback
import com.drarefen.atlantic.wifi.WSClient
import com.drarefen.atlantic.wifi.WifiCommandContent
import com.drarefen.atlantic.wifi.WifiUtils
import com.drarefen.atlantic.wifi.WifiValue
import io.reactivex.Single
import java.util.UUID

/**
 * Talks to a water drop over its websocket (WSClient) while the phone is on the product's own
 * access point. Each sending gets a uuid that every listener call carries, so a caller can tell
 * the answers and the close of its sending from those of an earlier one.
 */
class WebSocketManager private constructor() {

    interface OnWebSocketResponseListener {
        /**
         * The product answered; ERROR when the answer could not be read.
         */
        fun onSuccess(uuid: String, responseType: WSClient.ResponseType, response: String)

        /**
         * The websocket closed, e.g. when the product leaves its access point for the home
         * Wi-Fi.
         */
        fun onClose(uuid: String)

        fun onError(uuid: String, exception: Exception)
    }

    private var client: WSClient? = null

    /**
     * Opens a websocket to the product and, once it is open, writes [ssid] and [password] into
     * the product's Wi-Fi registers, in one execution. Emits the uuid of this sending once the
     * connection is asked for; a websocket of an earlier sending is closed first.
     */
    fun sendWifiConfig(ssid: String, password: String, listener: OnWebSocketResponseListener): Single<String> =
        Single.fromCallable {
            val uuid = UUID.randomUUID().toString()
            client?.close()
            val wsClient = WSClient()
            client = wsClient

            val message = wsClient.writeMultipleHoldingRegisters(
                listOf(
                    writeString(WIFI_SSID_ADDRESS, ssid, WIFI_SSID_SIZE),
                    writeString(WIFI_PASSWORD_ADDRESS, password, WIFI_PASSWORD_SIZE)
                )
            )
            wsClient.setResponseCallback(object : ResponseCallback() {
                override fun onOpened() {
                    wsClient.sendMessage(message)
                }

                override fun onResponseReceived(responseType: WSClient.ResponseType, result: String) {
                    listener.onSuccess(uuid, responseType, result)
                }

                override fun onClosed() {
                    listener.onClose(uuid)
                }

                override fun onError(exception: Exception) {
                    listener.onError(uuid, exception)
                }
            })
            wsClient.connectWebSocket()
            uuid
        }

    /**
     * Writes [text], padded with NUL to [size] bytes, into size / 2 holding registers from
     * [address] (Modbus function 16).
     */
    private fun writeString(address: Int, text: String, size: Int) = WifiCommandContent(
        id = "1",
        nodeId = 1,
        function = 16,
        value = WifiValue(
            address,
            data = WifiUtils.encodeString(text, size),
            quantity = size / 2,
            dataSize = size
        )
    )

    companion object {
        /**
         * The product's Wi-Fi settings: the SSID (up to 32 bytes) from register 100, the
         * password (up to 64 bytes) from register 116.
         */
        const val WIFI_SSID_ADDRESS = 100
        const val WIFI_SSID_SIZE = 32
        const val WIFI_PASSWORD_ADDRESS = 116
        const val WIFI_PASSWORD_SIZE = 64

        private val INSTANCE: WebSocketManager by lazy { WebSocketManager() }

        @JvmStatic
        fun getInstance(): WebSocketManager = INSTANCE
    }
}
