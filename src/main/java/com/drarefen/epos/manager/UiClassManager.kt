package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.uiclass.UiClass

/**
 * Groups the devices of the setup by UI class.
 */
class UiClassManager private constructor() {

    companion object {

        private val uiClassManager: UiClassManager by lazy {
            UiClassManager()
        }

        @JvmStatic
        fun getInstance() = uiClassManager
    }

    /**
     * Built from the devices [DeviceManager] holds at the time of the call, devices in the order
     * of the configured device comparator.
     *
     * @param name name of the UI class, e.g. "HeatingSystem"
     * @return the UI class with its devices, or null when no device has that UI class
     */
    fun getUiClassByName(name: String): UiClass? {
        val devices = ArrayList(DeviceManager.getInstance().devices).filter { it.uiClass == name }
        if (devices.isEmpty()) return null

        return EPOSAgent.getUiClassFactory().getUiClass(name).apply {
            this.devices.addAll(devices.sortedWith(EPOSAgent.getDeviceComparator()))
        }
    }
}
