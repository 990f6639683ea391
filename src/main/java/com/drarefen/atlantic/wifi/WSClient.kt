/*
 * Builds Modbus-style JSON requests and exchanges them with a device over one WebSocket, reporting
 * replies through a ResponseCallback. The read and write builders only produce JSON strings from
 * the nested Modbuslink data classes via Gson. A caller hands that string to sendMessage, which
 * needs connectWebSocket to have opened the socket first. Each incoming message is classified by
 * walking box, modules[0], modbuslink[0]: a commandResult of 4 or 5 reports OK, an ack is only
 * logged, states are reported as DATA, and anything else becomes an error. The client and the
 * callback are the state shared by every event handler.
 */
package com.drarefen.atlantic.wifi

import android.util.Log
import com.google.gson.Gson
import java.net.URI
import java.net.URISyntaxException
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONException
import org.json.JSONObject

class WSClient {
    private val SOCKET_SERVER_ADDRESS = "192.168.1.99"
    private val SOCKET_SERVER_PORT = 9998
    private var client: WebSocketClient? = null
    /**
     * Read at the moment each socket event fires, so a callback set after connecting still
     * receives later events. With none set, events are only logged.
     */
    private var responseCallback: ResponseCallback? = null
    /**
     * onMessage never passes ACK to the callback. ERROR is sent only for text that cannot be
     * parsed, and other failures go to onError.
     */
    enum class ResponseType {
        OK,
        ACK,
        DATA,
        ERROR
    }

    /**
     * Creates a connection to WebSocket server
     */
    fun connectWebSocket() {
        // An open or still-connecting client is reused. A closed one is replaced below by a fresh
        // instance.
        if (client != null && !client!!.isClosed) {
            return
        }
        Log.i(TAG, "Establishing connection to server")
        var uri: URI? = null
        try {
            // If the URI cannot be built, the method logs and returns with the previous client
            // left in place, so no connection is attempted.
            uri = URI("ws://" + ProductAddress.resolve(SOCKET_SERVER_ADDRESS + ":" + SOCKET_SERVER_PORT))
        } catch (e: URISyntaxException) {
            Log.e(TAG, "uri-error: ws://" + SOCKET_SERVER_ADDRESS + ":" + SOCKET_SERVER_PORT)
            e.printStackTrace()
            return
        }
        // A fresh object is built each time, because a Java-WebSocket client that has already
        // connected cannot be connected again.
        client = object : WebSocketClient(uri) {

            override fun onOpen(handshakedata: ServerHandshake) {
                if (responseCallback != null) responseCallback!!.onOpened()
                Log.i(TAG, "Opened")
            }

            override fun onClose(code: Int, reason: String, remote: Boolean) {
                Log.i(TAG, "Closed " + code + " " + reason + " / remote : " + remote)
                if (responseCallback != null) responseCallback!!.onClosed()
            }

            // Order matters here: commandResult is checked before ack and states, so a message
            // carrying both a result of 4 and states reports OK, not DATA.
            override fun onMessage(message: String) {
                Log.i(TAG, "received Message: $message")
                var result: JSONObject? = null
                try {
                    result = getCommandsResult(message)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Only text that is not a JSON object lands here. Valid JSON without the expected
                // path falls through to the final else instead.
                if (result == null) {
                    if (responseCallback != null) responseCallback!!.onResponseReceived(
                        ResponseType.ERROR,
                        "Error"
                    )
                    return
                }

                if (isOK(result)) {
                    Log.i(TAG, "is OK")
                    if (responseCallback != null) responseCallback!!.onResponseReceived(
                        ResponseType.OK,
                        "OK"
                    )
                } else if (isAck(result)) { //ACK
                    // Acknowledgements are only logged, and the callback gets nothing until a
                    // later result or state message.
                    Log.i(TAG, "is ACK")
                } else if (isRep(result)) {
                    Log.i(TAG, "is REP : " + getData(result))
                    if (responseCallback != null) responseCallback!!.onResponseReceived(
                        ResponseType.DATA,
                        getData(result)
                    )
                } else {
                    // Reached when none of the three paths exists, or when commandResult holds a
                    // value other than 4 or 5 and neither ack nor states is present. The callback
                    // then receives a plain Exception with no message.
                    Log.i(TAG, "is ERR")
                    if (responseCallback != null) responseCallback!!.onError(Exception())
                }
            }

            override fun onError(ex: Exception) {
                Log.e(TAG, "Error WSCLient : " + ex.message)
                if (responseCallback != null) responseCallback!!.onError(ex)
            }
        }
        // connect() returns at once. The handshake runs on the library's own thread, and onOpen,
        // onMessage and the callbacks are invoked there.
        client?.connect()

    }

    /**
     * Follows the reply path to the first entry of states.values and decodes its value. If any
     * link is missing, the JSONException is swallowed and an empty string is returned, so DATA can
     * carry an empty payload.
     */
    private fun getData(result: JSONObject): String {
        var data = ""
        try {
            data = WifiUtils.decodeString(
                result
                    .getJSONObject("box")
                    .getJSONArray("modules")
                    .getJSONObject(0)
                    .getJSONArray("modbuslink")
                    .getJSONObject(0)
                    .getJSONObject("states")
                    .getJSONArray("values")
                    .getJSONObject(0).getString("value")
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * True only when modbuslink[0].commandResult.result equals 4 or 5. A missing result reads as
     * -1 through optInt, and a missing path is caught and gives false.
     */
    private fun isOK(result: JSONObject): Boolean {
        var isCommandResult = false
        try {
            val commands = result.getJSONObject("box")
                .getJSONArray("modules")
                .getJSONObject(0)
                .getJSONArray("modbuslink")
                .getJSONObject(0)
                .getJSONObject("commandResult")
            if (commands != null) {
                val requestResult = commands.optInt("result", -1)
                Log.e(TAG, "RequestResult : $requestResult")
                if (requestResult == 4 || requestResult == 5) isCommandResult = true
            }
        } catch (e: JSONException) {
        }
        return isCommandResult
    }

    /**
     * This is a presence test only: any object under ack counts, whatever its contents.
     */
    private fun isAck(result: JSONObject): Boolean {
        var hasAck = false
        try {
            result.getJSONObject("box")
                .getJSONArray("modules")
                .getJSONObject(0)
                .getJSONArray("modbuslink")
                .getJSONObject(0)
                .getJSONObject("ack")
            hasAck = true
        } catch (e: JSONException) {
        }
        return hasAck
    }

    /**
     * Any states object counts, even one without values, in which case getData later yields an
     * empty string.
     */
    private fun isRep(result: JSONObject): Boolean {
        var hasStates = false
        try {
            result.getJSONObject("box")
                .getJSONArray("modules")
                .getJSONObject(0)
                .getJSONArray("modbuslink")
                .getJSONObject(0)
                .getJSONObject("states")
            hasStates = true
        } catch (e: JSONException) {
        }
        return hasStates
    }

    /**
     * Sets a callback for WebSocket events and messages received from the server
     *
     * @param responseCallback
     */
    fun setResponseCallback(responseCallback: ResponseCallback) {
        this.responseCallback = responseCallback
    }

    /**
     * method for sending message to server
     * Attempting to reconnect to the server if the client is not connected
     *
     * @param message
     */
    fun sendMessage(message: String) {
        // When the socket is not open, the message is dropped and only a reconnect is started, so
        // the caller must send it again, for example after onOpened. Empty strings are ignored
        // before the socket is checked.
        Log.i(TAG, "Send Message: $message")
        if (message.length == 0) return
        if (client != null && client!!.isOpen) {
            client?.send(message)
        } else {
            Log.e(
                TAG,
                "No socket available! Trying to reconnect and create a new client instance"
            )
            connectWebSocket()
        }
    }

    /**
     * Closing keeps the instance, whose isClosed then becomes true, so the next connectWebSocket
     * builds a new client.
     */
    fun close() {
        Log.d(TAG, "Close web socket connection")
        if (client != null) client!!.close()
    }

    /**
     * This is false while the socket is still connecting. A sendMessage in that window calls
     * connectWebSocket, which returns early because the client is not yet closed.
     */
    val isConnected: Boolean
        get() = client != null && client!!.isOpen

    /**
     * Throws JSONException for text that is not a JSON object, and onMessage relies on that to
     * report ERROR.
     */
    @Throws(JSONException::class)
    fun getCommandsResult(result: String): JSONObject {
        return JSONObject(result)
    }

    /**
     * Wraps one command in one execution inside a one-element modbuslink list.
     */
    private fun buildCommand(commandContent: WifiCommandContent): Modbuslink {
        val command = WifiCommand(commandContent)
        val execution = WifiExecutionContent(commands = listOf(command))
        return Modbuslink(listOf(WifiExecution(execution)))
    }

    /**
     * Every builder fixes id "1" and nodeId 1 and only returns JSON, without sending it.
     */
    fun readCoil(startingAddress: Int, quantity: Int) : String {
        val commandContent =
            WifiCommandContent(id = "1", nodeId = 1, function = 1, value = WifiValue(startingAddress, quantity = quantity))
        return Gson().toJson(buildCommand(commandContent))
    }

    fun readDiscreteInput(startingAddress: Int, quantity: Int) : String{
        val commandContent =
            WifiCommandContent(id = "1", nodeId = 1, function = 2, value = WifiValue(startingAddress, quantity = quantity))
        return Gson().toJson(buildCommand(commandContent))
    }

    /**
     * Gson leaves out null fields, so readHoldingRegisters(100, 2) gives
     * {"modbuslink":[{"execution":{"commands":[{"command":{"id":"1","nodeId":1,"function":3,"value":{"startingAddress":100,"quantity":2}}}],"id":"88919"}}]}.
     */
    fun readHoldingRegisters(startingAddress: Int, quantity: Int) : String {
        val commandContent =
            WifiCommandContent(id = "1", nodeId = 1, function = 3, value = WifiValue(startingAddress, quantity = quantity))
        return Gson().toJson(buildCommand(commandContent))
    }

    fun readInputRegisters(startingAddress: Int, quantity: Int) : String {
        val commandContent =
            WifiCommandContent(id = "1", nodeId = 1, function = 4, value = WifiValue(startingAddress, quantity = quantity))
        return Gson().toJson(buildCommand(commandContent))
    }

    /**
     * Single writes carry data without quantity or dataSize, which are null and so absent from the
     * JSON.
     */
    fun writeSingleCoil(startingAddress: Int, data: String): String {
        val commandContent =
            WifiCommandContent(id = "1", nodeId = 1, function = 5, value = WifiValue(startingAddress, data = data))
        return Gson().toJson(buildCommand(commandContent))
    }

    fun writeSingleHoldingRegister(startingAddress: Int, data: String) : String {
        val commandContent =
            WifiCommandContent(id = "1", nodeId = 1, function = 6, value = WifiValue(startingAddress, data = data))
        return Gson().toJson(buildCommand(commandContent))
    }

    /**
     * quantity, dataSize and data are passed through unchecked, and nothing here verifies that
     * they agree.
     */
    fun writeMultipleCoils(
        startingAddress: Int,
        quantity: Int,
        dataSize: Int,
        data: String
    ) : String {
        val commandContent = WifiCommandContent(
            id = "1",
            nodeId = 1,
            function = 15,
            value = WifiValue(startingAddress, data = data, quantity = quantity, dataSize = dataSize)
        )
        return Gson().toJson(buildCommand(commandContent))
    }

    fun writeMultipleHoldingRegisters(
        startingAddress: Int,
        quantity: Int,
        dataSize: Int,
        data: String
    ) : String {
        val commandContent = WifiCommandContent(
            id = "1",
            nodeId = 1,
            function = 16,
            value = WifiValue(startingAddress, data = data, quantity = quantity, dataSize = dataSize)
        )
        return Gson().toJson(buildCommand(commandContent))
    }

    /**
     * Batches all the given contents into one execution and keeps each entry's own function code,
     * so the list may hold any mix of commands. An empty list gives an empty commands array.
     */
    fun writeMultipleHoldingRegisters(commands: List<WifiCommandContent>): String {
        return Gson().toJson(
            Modbuslink(listOf(WifiExecution(WifiExecutionContent(commands = commands.map { WifiCommand(it) }))))
        )
    }

    companion object {
        private const val TAG = "WSCLient"
    }

}
