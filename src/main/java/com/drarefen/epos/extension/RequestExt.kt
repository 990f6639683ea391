package com.drarefen.epos.extension

import com.drarefen.epos.models.EPError
import com.drarefen.epos.requests.EPRequest

/*
 * Forms of Int.request for callers that pass the request id as an argument. The three take the
 * same arguments under different names; their callbacks differ only in the return type they
 * accept, which keeps their signatures apart. A call with positional callbacks resolves to the
 * first form.
 */

/**
 * Calls [success] with the response body, or [error] with the failure, of the request [request].
 *
 * @return [request]
 */
fun request(
    request: Int,
    success: (result: String) -> Unit = {},
    error: (code: EPRequest.Error, content: EPError) -> Unit = { _, _ -> }
): Int = request.request(success, error)

/**
 * Same as [request] with listener-named callbacks.
 *
 * @return [request]
 */
@JvmName("requestWithListeners")
fun request(
    request: Int,
    successListener: (result: String) -> Any?,
    errorListener: (code: EPRequest.Error, content: EPError) -> Unit
): Int = request.request({ successListener(it) }, errorListener)

/**
 * Same as [request] with block-named callbacks.
 *
 * @return [request]
 */
@JvmName("requestWithBlocks")
fun request(
    request: Int,
    successBlock: (result: String) -> Unit,
    errorBlock: (code: EPRequest.Error, content: EPError) -> Any?
): Int = request.request(successBlock) { code, content -> errorBlock(code, content) }
