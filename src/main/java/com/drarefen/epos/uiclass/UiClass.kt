package com.drarefen.epos.uiclass

import com.drarefen.epos.device.Device

/**
 * A UI class of the setup (e.g. "HeatingSystem") with the devices that belong to it.
 *
 * @param name name of the UI class, as given by the devices' "uiClass"
 */
open class UiClass(val name: String) {

    /**
     * Devices of this UI class
     */
    val devices: MutableList<Device> = mutableListOf()

    override fun toString(): String = "UiClass(name=$name, devices=${devices.size})"
}
