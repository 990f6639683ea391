package com.drarefen.epos.manager

/**
 * Settings used by logins made outside the login screen, e.g. from a background service.
 */
class ExtensionManager private constructor() {

    /** Base url of the cloud API that [AuthenticationManager] logs in to. */
    @Volatile
    var eposServer: String? = null

    companion object {
        @Volatile
        private var INSTANCE: ExtensionManager? = null

        @JvmStatic
        fun getInstance(): ExtensionManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ExtensionManager().also { INSTANCE = it }
            }
    }
}
