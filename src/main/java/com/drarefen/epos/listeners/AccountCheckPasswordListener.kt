package com.drarefen.epos.listeners

import com.drarefen.epos.models.CheckPasswordResult

/**
 * Outcome of a password strength check.
 */
interface AccountCheckPasswordListener {
    fun onCheckPasswordSucceeded(checkPasswordResult: CheckPasswordResult)

    fun onCheckPasswordFailed()
}
