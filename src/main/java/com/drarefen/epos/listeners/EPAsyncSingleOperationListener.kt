package com.drarefen.epos.listeners

import com.drarefen.epos.models.EPError

/**
 * Told by an asynchronous single-object operation when it has finished: on success [objectId] is
 * the id of the object it handled, on failure [error] tells why.
 */
interface EPAsyncSingleOperationListener {
    fun onSingleOperationFinished(operationUUID: String, success: Boolean, objectId: String?, error: EPError?)
}
