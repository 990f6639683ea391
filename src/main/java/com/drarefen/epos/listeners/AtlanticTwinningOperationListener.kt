package com.drarefen.epos.listeners

import com.drarefen.epos.configurator.AtlanticTwinningOperation

/**
 * Progress of an [AtlanticTwinningOperation], which runs a system table operation along the way.
 */
interface AtlanticTwinningOperationListener : AtlanticSystemTableOperationListener {
    fun onAtlanticTwinningOperationSuccess(operation: AtlanticTwinningOperation)

    /** The twinning stopped at [step]. */
    fun onAtlanticTwinningOperationFail(
        operation: AtlanticTwinningOperation,
        failure: String?,
        step: AtlanticTwinningOperation.AtlanticTwinningOperationStep
    )
}
