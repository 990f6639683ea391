package com.drarefen.epos.listeners

import com.drarefen.epos.configurator.AtlanticSystemTableOperation

/**
 * Progress of an [AtlanticSystemTableOperation].
 */
interface AtlanticSystemTableOperationListener {
    fun onAtlanticSystemTableOperationSuccess(operation: AtlanticSystemTableOperation)

    /** One step of the operation succeeded; the operation goes on. */
    fun onAtlanticSystemTableStepSuccess(operation: AtlanticSystemTableOperation, step: AtlanticSystemTableOperation.Step)

    /** The operation stopped at [step]. */
    fun onAtlanticSystemTableOperationError(operation: AtlanticSystemTableOperation?, failure: String?, step: AtlanticSystemTableOperation.Step)
}
