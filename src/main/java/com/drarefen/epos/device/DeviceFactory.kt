package com.drarefen.epos.device

import org.json.JSONObject

/**
 * Builds the [Device] instance matching a device of the setup JSON.
 */
abstract class DeviceFactory {

    /**
     * @param data JSON object holding all properties of a device
     * @return a device of the class matching its widget
     * @throws Exception if no device can be built from data
     */
    @Throws(Exception::class)
    abstract fun getDevice(data: JSONObject?): Device
}
