/*
 * Callbacks that AccountManager uses to report an account creation.
 */
package com.drarefen.epos.listeners

import com.drarefen.epos.manager.AccountManager

/**
 * Outcome of an account creation.
 */
interface AccountListener {
    fun onAccountSuccess(userId: String?, gateway: String?)

    /**
     * errorString and errorCode are empty when the server gave none.
     */
    fun onAccountError(
        userId: String?,
        gateway: String?,
        error: AccountManager.AccountError?,
        errorString: String,
        errorCode: String
    )
}
