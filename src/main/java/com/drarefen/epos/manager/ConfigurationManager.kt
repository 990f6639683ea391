package com.drarefen.epos.manager

/**
 * Configuration of the setup's devices.
 */
class ConfigurationManager private constructor() {

    /**
     * Deletes the device from the setup, with its history; the device manager's listeners hear of
     * it once the server has deleted it.
     */
    fun deleteDevice(deviceUrl: String) {
        DeviceManager.getInstance().deleteDevice(deviceUrl)
    }

    companion object {
        @Volatile
        private var INSTANCE: ConfigurationManager? = null

        @JvmStatic
        fun getInstance(): ConfigurationManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ConfigurationManager().also { INSTANCE = it }
            }
    }
}
