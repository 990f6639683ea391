package com.drarefen.epos.provider.auth

import com.drarefen.epos.models.local.EPLoginCredential

/**
 * Login and logout. Every method has a default that returns -1 and sends nothing.
 */
interface IAuthenticatorRequest {

    /**
     * @param useMainServer true to log in on the primary server, false on the backup server
     */
    fun login(credentials: EPLoginCredential, useMainServer: Boolean): Int = -1

    fun logout(): Int = -1
}
