package com.drarefen.epos.listeners

import com.drarefen.epos.models.EPError

/**
 * Result of an operation on several objects: [failedOIDs] lists the objects it failed for.
 */
fun interface MassiveAsyncOperationRunnable {
    fun run(success: Boolean, failedOIDs: List<String>, error: EPError?)
}
