/*
 * Demo-mode EPOSRequestManager whose start methods all return -1 without building a request. The
 * private constructor and lazily created instance mean every caller of getInstance shares one
 * object.
 */
package com.drarefen.epos.requests

import com.drarefen.epos.models.Action

/**
 * Demo mode: sends nothing, every request returns -1. The data of the demo comes from the
 * offline providers and the bundled assets.
 */
class EPOSRequestManagerOffline private constructor() : EPOSRequestManager() {

    override fun startGetPlaces(): Int = -1

    override fun startCreateGroup(gatewayId: String, protocolId: String, label: String, controllable: String): Int = -1

    override fun startGetDevicesFromGroup(gatewayId: String, protocolId: String, groupAddress: String): Int = -1

    override fun startDeleteAccount(userId: String): Int = -1

    override fun startGetApiVersion(): Int = -1

    override fun startRegisterEventListener(): Int = -1

    override fun startFetchEvents(listenerId: String): Int = -1

    override fun startUnregisterEventListener(listenerId: String): Int = -1

    override fun startApplyActions(label: String, actions: List<Action>): Int = -1

    override fun startCancelExecution(execId: String): Int = -1

    companion object {
        @Volatile
        private var INSTANCE: EPOSRequestManagerOffline? = null

        @JvmStatic
        fun getInstance(): EPOSRequestManagerOffline =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock, since another thread may have created the
                // instance between the first read and taking the lock.
                INSTANCE ?: EPOSRequestManagerOffline().also { INSTANCE = it }
            }
    }
}
