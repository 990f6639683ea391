/*
 * Callbacks through which an AuthenticationManager reports whether its login succeeded.
 */
package com.drarefen.epos.listeners

import com.drarefen.epos.manager.AuthenticationManager
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPError

/**
 * Outcome of a login through the [AuthenticationManager].
 */
interface AuthenticationManagerListener {
    fun authenticationManagerDidLogin(authenticationManager: AuthenticationManager)

    /**
     * Either error argument may be null, as their nullable types allow.
     */
    fun authenticationManagerFailed(
        authenticationManager: AuthenticationManager,
        initError: InitManager.InitError?,
        epError: EPError?
    )
}
