package com.drarefen.epos.manager

/**
 * The gateway reached on the local network: once it has given a [token], requests go to it
 * directly and some of them take another form.
 */
class LocalGatewayManager private constructor() : EPOSManager {

    /** The token of the local gateway, null while it is not reached locally. */
    @Volatile
    var token: String? = null

    /** TRUE while the gateway is reached on the local network. */
    val isInLocalMode: Boolean
        get() = token != null

    override fun initialize() {
    }

    override fun clear() {
        token = null
    }

    companion object {
        @Volatile
        private var INSTANCE: LocalGatewayManager? = null

        @JvmStatic
        fun getInstance(): LocalGatewayManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: LocalGatewayManager().also { INSTANCE = it }
            }
    }
}
