/*
 * Treats an Int as a request id and attaches callbacks for it to the shared EPRequestManager. A
 * listener waits for a completion or error event whose id matches the receiver. It then
 * unregisters itself and calls onSuccess with the body as text, or onError with the error type and
 * the parsed EPError. The receiver is returned unchanged.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EposError
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestManager

/**
 * @param onSuccess success callback
 * @param onError error callback
 *
 * @return requestId
 */
fun Int.request(
    onSuccess: (result: String) -> Unit = {},
    onError: (code: EPRequest.Error, content: EPError) -> Unit = { _, _ -> }
) = also {
    val eposRequestManager = EPRequestManager.getInstance()

    // The listener gets events for every request, so each handler checks the id. It stays
    // registered until a matching event arrives.
    eposRequestManager.registerListener(object : EPRequestManager.EPRequestManagerListener {
        override fun onRequestComplete(
            requestId: Int,
            content: ByteArray?,
            path: String?,
            headers: Map<String, String>?
        ) {
            if (requestId == it) {
                eposRequestManager.unregisterListener(this)
                // A null body is passed on as an empty string.
                onSuccess(content?.let { String(it) }.orEmpty())
            }
        }

        override fun onRequestError(eposError: EposError.Network) {
            if (eposError.requestId == it) {
                eposRequestManager.unregisterListener(this)
                // Content that is not JSON gives an EPError with empty code and message.
                onError(eposError.errorType, eposError.content.toEPError())
            }
        }

        override fun onRequestStarted(requestId: Int, path: String?) {}
    })
}
