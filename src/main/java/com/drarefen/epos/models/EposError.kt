package com.drarefen.epos.models

import com.drarefen.epos.requests.EPRequest

/**
 * Failure of the transport layer.
 */
sealed class EposError {

    /**
     * A request that got no usable answer.
     *
     * @param requestId id returned when the request was sent
     * @param errorType kind of failure
     * @param content body of the error answer, empty when there was none
     * @param statusCode HTTP status of the answer, 0 when there was none
     * @param details text describing the failure
     */
    class Network(
        val requestId: Int,
        val errorType: EPRequest.Error,
        val content: ByteArray,
        val statusCode: Int,
        val details: String
    ) : EposError() {
        override fun toString(): String =
            "Network(requestId=$requestId, errorType=$errorType, statusCode=$statusCode, details=$details, content=${String(content)})"
    }
}
