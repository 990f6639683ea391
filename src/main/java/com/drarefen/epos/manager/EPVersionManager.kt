/*
 * Fetches the API protocol version through the request manager and reports it to one listener.
 * checkVersion starts at most one request at a time and keeps its ID in checkRequestID. The
 * completion or error callback for that ID clears the ID and hands VERSION_BOX to the listener.
 * initialize must register with EPRequestManager before any result can arrive.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.EposError
import com.drarefen.epos.requests.EPRequestManager
import org.json.JSONException
import org.json.JSONObject

class EPVersionManager private constructor() : EPOSManager, EPRequestManager.EPRequestManagerListener {

    /**
     * -1 means no version request is pending.
     */
    private var checkRequestID = -1
    /**
     * Last known version. It stays "0" until a response supplies one and is reset by initialize
     * and clear.
     */
    var VERSION_BOX = "0"
    var listener: Listener? = null

    override fun initialize() {
        checkRequestID = -1
        VERSION_BOX = "0"
        EPRequestManager.getInstance().registerListener(this)
    }

    override fun clear() {
        this.checkRequestID = -1
        VERSION_BOX = "0"
        EPRequestManager.getInstance().unregisterListener(this)
    }

    fun checkVersion(listener: Listener? = null) {
        // A call made while a request is pending starts nothing new. It still replaces the
        // listener, so only the latest caller is told, and passing null silences the result.
        if (checkRequestID == -1) {
            checkRequestID = EPOSAgent.getEPOSRequestManagerFactory().requestManager.startGetApiVersion()
        }
        this.listener = listener
    }

    override fun onRequestComplete(
        requestId: Int,
        content: ByteArray?,
        path: String?,
        headers: MutableMap<String, String>?
    ) {
        if (checkRequestID == requestId) {
            content?.let {
                try {
                    // optString returns an empty string when the key is absent, so a JSON body
                    // without protocolVersion stores "". Null content leaves the previous value
                    // unchanged.
                    VERSION_BOX = JSONObject(it.toString(Charsets.UTF_8))
                        .run { optString(PROTOCOL_VERSION) }
                } catch (e: JSONException) {
                    // Unparsable content keeps the previous version.
                }
            }
            checkRequestID = -1
            listener?.onCheckedVersion(VERSION_BOX)
        }
    }

    override fun onRequestError(eposError: EposError.Network) {
        if (checkRequestID == eposError.requestId) {
            // On error the previously known version, or "0", is reported in place of an error.
            checkRequestID = -1
            listener?.onCheckedVersion(VERSION_BOX)
        }
    }

    override fun onRequestStarted(requestId: Int, path: String?) {}

    companion object {
        const val VERSION_API = "2018.5.5"
        private const val PROTOCOL_VERSION = "protocolVersion"

        @Volatile
        private var INSTANCE: EPVersionManager? = null

        @JvmStatic
        fun getInstance(): EPVersionManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: EPVersionManager().also { INSTANCE = it }
            }
    }

    interface Listener {
        fun onCheckedVersion(version: String)
    }
}
