package com.drarefen.epos.manager

import com.drarefen.epos.extension.toEPError
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EposError
import com.drarefen.epos.models.LocationUtils
import com.drarefen.epos.parsers.JSONLocationUtilsParser
import com.drarefen.epos.provider.utils.UtilsStore
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestManager
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * Singleton: the private constructor means getInstance is the only way to obtain a UtilsManager.
 */
class UtilsManager private constructor() : EPOSManager {

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still create a single
         * instance.
         */
        private val lazyInstance: UtilsManager by lazy {
            UtilsManager()
        }

        @JvmStatic
        fun getInstance() = lazyInstance
    }

    /**
     * Initialize current Manager.
     */
    override fun initialize() {
        // no initialization required
    }

    /**
     * Clear current Manager.
     */
    override fun clear() {
        // no clear required
    }

    /**
     * Retrieve the locations associated to a country code and prefix.
     * @param countryCode the country code.
     * @param prefix the location prefix.
     * @param listener the listener providing the result of getting the locations.
     */
    fun getLocations(countryCode: String,
                     prefix: String,
                     listener: LocationListener) {
        val requestId = UtilsStore.getLocations(countryCode, prefix)
        // The request is issued first because its id is needed to filter callbacks. The listener
        // is registered on the shared manager, so it sees every request's events.
        EPRequestManager.getInstance().registerListener(object : EPRequestManager.EPRequestManagerListener {
            override fun onRequestError(eposError: EposError.Network) {
                // Events for other requests are ignored. The listener unregisters on the first
                // matching outcome, so the caller is notified at most once.
                if (eposError.requestId == requestId) {
                    EPRequestManager.getInstance().unregisterListener(this)
                    listener.onError(eposError.errorType, eposError.content.toEPError())
                }
            }

            override fun onRequestComplete(request_id: Int, content: ByteArray?, path: String?, headers: Map<String, String>?) {
                if (request_id == requestId) {
                    EPRequestManager.getInstance().unregisterListener(this)
                    // With null content the listener is unregistered but neither onSuccess nor
                    // onError is called.
                    content?.also {
                        listener.onSuccess(parseLocationUtils(ByteArrayInputStream(content)))
                    }
                }
            }

            override fun onRequestStarted(request_id: Int, path: String?) {
                // not used
            }
        })
    }

    /**
     * Parse the location information into a list of [LocationUtils].
     * @param inputStream the stream containing the serialized info.
     * @return the list containing the Location Utils parsed.
     */
    internal fun parseLocationUtils(inputStream: InputStream): List<LocationUtils> {
        val parser = JSONLocationUtilsParser()
        // A parse failure yields an empty list, the same as a location query with no matches.
        return if (parser.parse(inputStream)) parser.locations else emptyList()
    }

    /**
     * Interface representing a listener to receive result of getting locations.
     */
    interface LocationListener {
        /**
         * Called when the request succeed.
         * @param locations the list containing the Location Utils retrieved.
         */
        fun onSuccess(locations: List<LocationUtils>)

        /**
         * Called when an error occurred.
         * @param error the error that occurred.
         * @param epError the content containing the error.
         */
        fun onError(error: EPRequest.Error, epError: EPError)
    }
}
