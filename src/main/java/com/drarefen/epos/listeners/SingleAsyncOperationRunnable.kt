package com.drarefen.epos.listeners

import com.drarefen.epos.models.EPError

/**
 * Result of an operation on one object: on success [oid] is the object's id, on failure [error]
 * tells why.
 */
fun interface SingleAsyncOperationRunnable {
    fun run(success: Boolean, oid: String?, error: EPError?)
}
