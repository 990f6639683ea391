package com.drarefen.epos.models.local

import com.drarefen.epos.extension.encodeUtf8

/**
 * What a login needs: the credentials, the servers to send them to and the parts of the setup
 * to load afterwards. Built in a chain:
 * `EPLoginCredential.UserIdPassword(userId, password).serverUrl(url).initMask(mask)`.
 */
sealed class EPLoginCredential {

    /** Base url of the cloud API tried first. */
    var primaryServer: String = ""
        private set

    /** Base url of the cloud API tried when the primary one fails. */
    var backupServer: String = ""
        private set

    /** OR of the init mask ids of the parts to load after the login. */
    var initMask: Int = 0
        private set

    /** The form-encoded body of the login request. */
    abstract val query: String

    /**
     * Sends the login to [url]; it is also the backup server.
     */
    fun serverUrl(url: String): EPLoginCredential = apply {
        primaryServer = url
        backupServer = url
    }

    fun initMask(mask: Int): EPLoginCredential = apply {
        initMask = mask
    }

    /**
     * @throws IllegalStateException when no server is set or the credentials are incomplete
     */
    open fun validate() {
        check(primaryServer.isNotBlank()) { "No server url: call serverUrl() before logging in" }
    }

    /**
     * Login with a user id and a password, sent as "userId" and "userPassword".
     */
    class UserIdPassword(val userId: String, val password: String) : EPLoginCredential() {

        override val query: String
            get() = "userId=${userId.encodeUtf8()}&userPassword=${password.encodeUtf8()}"

        override fun validate() {
            super.validate()
            check(userId.isNotBlank()) { "The user id is empty" }
            check(password.isNotEmpty()) { "The password is empty" }
        }

        override fun toString(): String = "UserIdPassword(userId=$userId, server=$primaryServer)"
    }
}
