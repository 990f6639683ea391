/*
 * Single-method callback for a retry tap, passing along the pairing error if there is one.
 */
package com.drarefen.atlantic.listeners

import com.drarefen.atlantic.models.PairingError

fun interface OnRetryClickListener {
    fun onRetryClick(error: PairingError?)
}
