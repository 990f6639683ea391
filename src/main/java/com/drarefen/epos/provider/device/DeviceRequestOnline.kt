/*
 * Turns each device operation into one HTTP request against the gateway's setup paths, built with
 * EPRequestBuilder, and returns whatever send() returns. Each device URL placed in a path is
 * passed through encodeUtf8 first. The other segments are encoded case by case. Deletes take
 * several forms: a DELETE on the device path, or a POST to its _delete or _deleteCascade child.
 * Their headers and body depend on LocalGatewayManager's local-mode flag or its token. Bodies are
 * JSON built with org.json, or EPPostDataDeleteDevice objects.
 */
package com.drarefen.epos.provider.device

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.manager.LocalGatewayManager
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import com.drarefen.epos.requests.postData.EPPostDataDeleteDevice

import org.json.JSONArray
import org.json.JSONObject

class DeviceRequestOnline : IDeviceRequest {

    companion object {
        /**
         * Volatile so that the unlocked read in the getter sees a fully built instance.
         */
        @Volatile
        private var INSTANCE: DeviceRequestOnline? = null

        @JvmStatic
        val instance: DeviceRequestOnline
            get() = INSTANCE ?: synchronized(this) {
                // The repeated check under the lock keeps racing threads to a single instance.
                INSTANCE ?: DeviceRequestOnline().also { INSTANCE = it }
            }
    }


    // --
    // region -- GET
    // --
    // /setup/
    override fun startGetSetupRequestWithDeviceURLOrNull(deviceURLOrNull: String?): Int {
        // A non-null URL targets setup/devices/<encoded url>; null falls back to the plain setup
        // path. No method is set here.
        return deviceURLOrNull?.let {
            EPRequestBuilder.create()
                    .setUrl("setup", "devices", it.encodeUtf8())
                    .send()
        } ?: EPRequestBuilder.create()
                .setUrl("setup")
                .send()
    }

    // --
    // region -- UPDATE
    // --

    // /setup/devices/deviceURL/states/stateName/stateType/stateValue/
    override fun startUpdateDeviceState(deviceUrl: String, stateName: String, stateValue: String, stateType: String): Int {
        // Only the device URL is encoded. stateName, stateType and stateValue go into the path as
        // given and in that order, although the parameters arrive as name, value, type.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "states", stateName, stateType, stateValue)
                .send()
    }

    // /setup/devices/deviceURL/label/
    override fun startUpdateDeviceLabel(deviceUrl: String, label: String): Int {
        // The label becomes its own path segment right after the device URL. Each '+' the encoder
        // leaves in it is rewritten to '%20'.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .setUrl(
                        "setup",
                        "devices",
                        deviceUrl.encodeUtf8(),
                        label.encodeUtf8().replace("+", "%20")
                )
                .send()
    }

    override fun startUpdateDevice(deviceUrl: String, deviceType: String): Int {
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "deviceType", deviceType)
                .send()
    }

    override fun startUpdateDeviceControllable(deviceUrl: String, controllable: String): Int {
        // The implementation of `HttpUrl.Builder` deals well with UTF-8 caracters, but not the
        // implementation of `EpRequest`.
        //
        // Encoding this URL to UTF-8 'myurl +(-)' will creates '+%28-%29'
        val urlEncoder = { stringToEncode: String ->
            var encodedString = ""
            for (ch: Char in stringToEncode) {
                // Each char code is formatted as four lowercase hex digits and only the last two
                // are kept. Every char is escaped, letters included: "io:x" becomes
                // "%69%6f%3a%78".
                var hexa = String.format("%04x", ch.toInt())
                // Only keep 2 last digits
                hexa = hexa.substring(Math.max(hexa.length - 2, 0))
                // Each char adds three characters, so an input of n chars yields a segment of 3n
                // chars.
                encodedString += "%$hexa"
            }

            encodedString
        }

        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .setUrl(
                        "setup", "devices", deviceUrl.encodeUtf8(), "alternativeControllables",
                        urlEncoder(controllable)
                )
                .send()
    }

    /**
     * Label and category both become encoded path segments after the device URL, with no fixed
     * segment naming the operation.
     */
    override fun startUpdateDeviceCategory(deviceUrl: String, label: String, category: String): Int {
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .setUrl(
                        "setup", "devices", deviceUrl.encodeUtf8(), label.encodeUtf8(),
                        category.encodeUtf8()
                )
                .send()
    }

    // --
    // endregion -- UPDATE
    // --

    override fun startRefreshAllStates(): Int {
        // Takes no device URL: a single PUT on setup/devices/states/refresh.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .setUrl("setup", "devices", "states", "refresh")
                .send()
    }

    // --
    // region -- DELETE
    // --
    override fun startDeleteDeviceSimpleREST(deviceUrl: String): Int {
        val reqBuilder = EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "_delete")
                .setPostData(null as String?)
        // The JSON Content-Type header is added only when not in local mode. In local mode this
        // bodiless POST goes out without it.
        if (!LocalGatewayManager.getInstance().isInLocalMode) {
            reqBuilder.addHeader("Content-Type", "application/json; charset=UTF-8")
        }
        return reqBuilder.send()
    }

    /**
     * Uses the same default body as startDeleteDevice (purge all history, keep subsystems), but
     * sends it as a POST to _delete instead of a DELETE.
     */
    override fun startDeleteDeviceREST(deviceUrl: String): Int {
        val postDataDeleteDevice = EPPostDataDeleteDevice()
        postDataDeleteDevice.isPurgeAllHistory = true
        postDataDeleteDevice.isDeleteAllSubSystem = false
        return startDeleteDeviceREST(deviceUrl, postDataDeleteDevice)
    }

    /**
     * Unlike the simple variant, the options object is the body. A null argument is passed
     * straight to setPostData.
     */
    override fun startDeleteDeviceREST(deviceUrl: String, postDataDeleteDevice: EPPostDataDeleteDevice?): Int {
        val reqBuilder = EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .setPostData(postDataDeleteDevice)
                .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "_delete")
        if (!LocalGatewayManager.getInstance().isInLocalMode) {
            reqBuilder.addHeader("Content-Type", "application/json; charset=UTF-8")
        }
        return reqBuilder.send()
    }

    override fun startDeleteDeviceSimple(deviceUrl: String): Int {
        // A DELETE on the device path with an empty body. The UTF-8 JSON header is set in every
        // gateway mode.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.delete)
                .headerContentTypeJsonUtf8()
                .setPostData(null as String?)
                .setUrl("setup", "devices", deviceUrl.encodeUtf8())
                .send()
    }

    override fun startDeleteDevice(deviceUrl: String): Int {
        val postDataDeleteDevice = EPPostDataDeleteDevice()
        postDataDeleteDevice.isPurgeAllHistory = true
        postDataDeleteDevice.isDeleteAllSubSystem = false
        return startDeleteDevice(deviceUrl, postDataDeleteDevice)
    }

    override fun startDeleteDevice(deviceUrl: String, postDataDeleteDevice: EPPostDataDeleteDevice?): Int {
        val reqBuilder = EPRequestBuilder.create()
                .setMethod(EPRequest.Method.delete)
                .headerContentTypeJson()
                .setUrl("setup", "devices", deviceUrl.encodeUtf8())
        // With no local gateway token the options object is sent as the body. Once a token exists
        // the body is empty, so the purge and subsystem flags are not sent.
        if (LocalGatewayManager.getInstance().token == null) {
            reqBuilder.setPostData(postDataDeleteDevice)
        } else {
            reqBuilder.setPostData(null as String?)
        }
        return reqBuilder.send()
    }

    // --
    // endregion -- DELETE
    // --

    // --
    // region -- POST
    // --
    // /setup/devices/deviceURL/relocate/placeURL/
    override fun startRelocateDevice(deviceUrl: String, placeOID: String): Int {
        // placeOID goes into the path unencoded, right after the fixed relocate segment.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "relocate", placeOID)
                .send()
    }

    override fun startSetMetaDataForDevice(deviceUrl: String, metadata: String): Int {
        // The metadata is stored as a JSON string value, so text that is itself JSON is sent
        // escaped: {"a":1} goes out as {"metadata":"{\"a\":1}"}.
        val json = JSONObject()
        json.put("metadata", metadata)
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .headerContentTypeJson()
                .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "metadata")
                .setPostData(json)
                .send()
    }
    // --
    // endregion -- POST
    // --

    // --
    // endregion -- GET
    // --

    override fun startGetAlternativeControllables(deviceUrl: String): Int {
        // A GET on the same alternativeControllables path that startUpdateDeviceControllable
        // writes with a PUT.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.get)
                .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "alternativeControllables")
                .send()
    }

    // --
    // region -- GET
    // --

    override fun startGetDeviceNotUpToDate(): Int {
        // A global query with no device URL.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.get)
                .setUrl("setup", "devices", "notUpToDate")
                .send()
    }

    // --
    // endregion -- GET
    // --

    // --
    // region -- PUT
    // --

    override fun startUpdateFirmwares(deviceUrls: List<String>): Int {
        // The body is a bare JSON array of the URL strings, in list order and unencoded. An empty
        // list still sends [].
        val devicesArray = JSONArray()
        for (deviceURL in deviceUrls) {
            devicesArray.put(deviceURL)
        }
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .headerContentTypeJson()
                .setUrl("setup", "devices", "updateFirmwares")
                .setPostData(devicesArray)
                .send()
    }

    override fun startDeleteCascade(deviceUrl: String, postData: EPPostDataDeleteDevice): Int {
        // POST to _deleteCascade with the caller's options object as the body. Unlike the _delete
        // POSTs, the JSON header is set whatever the local mode.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .headerContentTypeJson()
                .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "_deleteCascade")
                .setPostData(postData)
                .send()
    }

    // --
    // endregion -- PUT
    // --
}
