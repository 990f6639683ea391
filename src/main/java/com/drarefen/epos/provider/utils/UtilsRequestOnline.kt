package com.drarefen.epos.provider.utils

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Builds and sends the request and returns what send() gives back.
 */
object UtilsRequestOnline : IUtilsRequest {

    /**
     * The answer is the array of the locations of the country whose name or postal code starts
     * with prefix.
     */
    override fun getLocations(countryCode: String, prefix: String): Int = EPRequestBuilder.create()
        .setUrl("utils", "locations", countryCode.encodeUtf8(), prefix.encodeUtf8().replace("+", "%20"))
        .send()
}
