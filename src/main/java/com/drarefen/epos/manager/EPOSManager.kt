package com.drarefen.epos.manager

/**
 * A manager whose state lives for one session: [initialize] starts it, [clear] drops its state.
 */
interface EPOSManager {
    fun initialize()
    fun clear()
}
