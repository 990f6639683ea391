/*
 * Wraps a Zigbee network device whose binding table arrives as a JSON array string in the
 * zigbee:BindingTableState state. The two refresh methods send their commands without force.
 * bindingTable reads the raw state on each access, and both getBindedDevicesAddress and
 * getAttribute parse that string anew on every call, so nothing is cached.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONArray
import org.json.JSONObject

open class ZigbeeNetwork(obj: JSONObject) : Device(obj) {
    override fun getStateFromCommandList(commandList: MutableList<Command>) = emptyList<DeviceState>()

    fun refreshBindingTable(label: String): String {
        return applyWithCommand(DeviceCommandUtils.getCommandForRefreshBindingTable(), label, false)
    }

    fun refreshRoutingTable(label: String): String {
        return applyWithCommand(DeviceCommandUtils.getCommandForRefreshRoutingTable(), label, false)
    }

    val bindingTable: String? get() = "zigbee:BindingTableState".stateValue(this)

    val cluster: Int get() = getAttribute(KEY_CLUSTER, -1)

    /**
     * Groups binding entries by source address and keeps each destination once; a channel of -1
     * accepts every src_ep. Example: entries (1,A,B), (2,A,C), (1,A,B) give {A:[B]} for channel 1
     * and {A:[B,C]} for -1. An absent or empty table yields an empty map. A parse error partway
     * through the array returns the entries collected before it.
     */
    fun getBindedDevicesAddress(channel: Int = -1): Map<String, List<String>> {
        val devices = mutableMapOf<String, MutableList<String>>()
        bindingTable?.apply {
            if (isEmpty()) return devices
            try {
                JSONArray(this).let {
                    for (i in 0 until it.length()) {
                        it.getJSONObject(i).apply {
                            val channelValue = getInt(KEY_CHANNEL)
                            val sourceAddress = getString(KEY_SOURCE_ADDRESS)
                            val destinationAddress = getString(KEY_DESTINATION_ADDRESS)
                            if (channel == -1 || channel == channelValue) {
                                if (devices[sourceAddress] == null) {
                                    devices[sourceAddress] = mutableListOf()
                                }
                                if (devices[sourceAddress]?.contains(destinationAddress) == false) {
                                    devices[sourceAddress]?.add(destinationAddress)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return devices
    }

    companion object {
        private const val KEY_CHANNEL = "src_ep"
        private const val KEY_SOURCE_ADDRESS = "src_addr"
        private const val KEY_DESTINATION_ADDRESS = "dest_addr"
        private const val KEY_CLUSTER = "cluster"
    }

    /**
     * Reads the key from the first entry only. It falls back to defaultValue when the table is
     * absent or unparsable, or when it has no first object.
     */
    private fun <T> getAttribute(key: String, defaultValue: T): T {
        try {
            bindingTable?.let {
                JSONArray(it).apply {
                    if (isNull(0)) return defaultValue
                    this.getJSONObject(0).apply { return opt(key) as? T ?: defaultValue }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }
}
