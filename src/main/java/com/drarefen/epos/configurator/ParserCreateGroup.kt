/*
 * Extends the default JSON parse by copying each entry of the response array, as a string, into
 * parsedDeviceUrls.
 */
package com.drarefen.epos.configurator

import com.drarefen.epos.parsers.JSONDefaultParser
import java.io.InputStream

internal class ParserCreateGroup : JSONDefaultParser() {
    var parsedDeviceUrls: MutableList<String> = mutableListOf()

    override fun parse(`is`: InputStream?): Boolean {
        val success = super.parse(`is`)

        if (!success) {
            return false
        }

        // If there was an error
        if (hasError()) {
            // An error response still counts as parsed, and parsedDeviceUrls keeps whatever it
            // held before.
            return true
        }

        parsedDeviceUrls.clear()

        val responseArray = this.mResponseArray

        responseArray?.let {

            val length = responseArray.length()
            for (i in 0 until length) {
                // Null entries are added as the fallback rather than skipped, so positions match
                // the array.
                val deviceUrl = responseArray.optString(i, "")
                parsedDeviceUrls.add(deviceUrl)
            }
        }

        return true
    }
}
