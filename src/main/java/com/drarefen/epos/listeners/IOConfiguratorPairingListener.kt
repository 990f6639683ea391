package com.drarefen.epos.listeners

/**
 * Outcome of the io key exchanges of a pairing.
 */
interface IOConfiguratorPairingListener {
    fun onPropagateTransferKeySuccess()

    fun onPropagateTransferKeyFail(error: String)

    fun onRevertToKeySuccess()

    fun onRevertToKeyError(error: String)

    fun onSendSystemKeySuccess()

    fun onSendSystemKeyError(error: String)
}
