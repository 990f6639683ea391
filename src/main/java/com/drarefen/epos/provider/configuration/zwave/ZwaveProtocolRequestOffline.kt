/*
 * Supplies one lazily created offline Z-Wave request object shared by all callers. The class
 * overrides none of IZwaveProtocolRequest's methods, so calls run the interface's own bodies.
 */
package com.drarefen.epos.provider.configuration.zwave

class ZwaveProtocolRequestOffline : IZwaveProtocolRequest {

    companion object {
        @Volatile
        private var INSTANCE: ZwaveProtocolRequestOffline? = null

        @JvmStatic
        fun getInstance(): ZwaveProtocolRequestOffline {

            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: ZwaveProtocolRequestOffline()
                INSTANCE = instance
                instance
            }
        }
    }
}
