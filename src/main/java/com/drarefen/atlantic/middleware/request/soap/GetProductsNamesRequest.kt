/*
 * Builds the SOAP POST for GetProductsNames: getBody wraps a GetProductsNamesInput element listing
 * deviceUrls in an envelope, with headers from getXmlHeaders for the user and gateway.
 */
package com.drarefen.atlantic.middleware.request.soap

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

/**
 * Asks the product names of the gateway's devices at deviceUrls, one string element each. The
 * answer is a GetProductNameOutput.
 */
class GetProductsNamesRequest(
    private val userId: String,
    private val gatewayId: String,
    private val deviceUrls: List<String>
) : MiddlewareRequest() {

    override val method: Int = Request.Method.POST
    override val action: String = "GetProductsNames"
    override var nameSpace: String = DEVICE_NAMESPACE
    override val basePath: String = PATH_DEVICE

    /**
     * Each call builds a new envelope from the values given to the constructor.
     */
    override fun getBody(): String {
        // The headers are added before the body is set, and build turns the whole envelope into
        // the request text.
        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(
                SoapObject("GetProductsNamesInput")
                    .addChildren(SoapObject("deviceUrls").addList("string", deviceUrls))
            )
            .build()
    }
}
