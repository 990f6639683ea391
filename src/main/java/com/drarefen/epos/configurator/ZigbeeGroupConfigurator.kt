/*
 * Wraps the Zigbee group operations in callback-style calls. Creating a group and listing its
 * members send a request and pass the request id to parseResult, which waits for the response and
 * yields device URLs. Adding and deleting entries look up the matching GroupConfiguration, apply a
 * command and wait on its execution through listenToExecution. isDeviceBound compares a MAC
 * address with the one a device stores or the one derived from its id.
 */
package com.drarefen.epos.configurator

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.overkiz.GroupConfiguration
import com.drarefen.epos.extension.device.attribute
import com.drarefen.epos.extension.device.deviceAddress
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.Protocol

object ZigbeeGroupConfigurator {

    fun createGroupWithGateway(
        gatewayId: String,
        groupLabel: String,
        controllable: String,
        callback: (List<String>) -> Unit
    ) {
        // The returned request id is what parseResult matches responses against. The list arrives
        // asynchronously and is empty after a network error or an empty body.
        val createReqId: Int = EPOSAgent.getEPOSRequestManagerFactory().requestManager.startCreateGroup(gatewayId, Protocol.ZIGBEE.id.toString(), groupLabel, controllable)
        createReqId.parseResult { deviceUrls ->
            if (deviceUrls.isNotEmpty()) {
                // Only the URL ending in "#1" is waited on. If no URL ends that way, the empty
                // string makes listenToCreatedEvent call back at once, so the caller still gets
                // the full list without waiting. The Boolean from that wait is ignored.
                val firstDeviceUrl = deviceUrls.firstOrNull {
                    it.endsWith("#1")
                } ?: ""
                firstDeviceUrl.listenToCreatedEvent {
                    callback(deviceUrls)
                }
            } else {
                callback(deviceUrls)
            }
        }
    }

    fun addDeviceInGroup(
        groupConfigurationDeviceUrl: String,
        devices: List<String>,
        label: String?,
        callback: (Boolean) -> Unit
    ) {
        // The apply call yields the execution id that listenToExecution watches. A missing
        // GroupConfiguration or a null id reports false immediately.
        getGroupConfiguration(groupConfigurationDeviceUrl)?.applyAddNodeEntry(devices, label)
            ?.listenToExecution {
                callback(it)
            } ?: callback(false)
    }

    fun deleteNodeEntry(
        groupConfigurationDeviceUrl: String,
        entries: List<String>,
        label: String?,
        callback: (Boolean) -> Unit
    ) {
        getGroupConfiguration(groupConfigurationDeviceUrl)?.applyDeleteNodeEntry(entries, label)
            ?.listenToExecution {
                callback(it)
            } ?: callback(false)
    }

    fun deleteAllEntries(
        groupConfigurationDeviceUrl: String,
        label: String?,
        callback: (Boolean) -> Unit) {
        getGroupConfiguration(groupConfigurationDeviceUrl)?.applyDeleteAllEntries(label)
            ?.listenToExecution {
                callback(it)
            } ?: callback(false)
    }

    /**
     * param groupDeviceAddress: address of the group device
     */
    fun getDeviceUrlsInGroup(
        gatewayId: String,
        groupDeviceAddress: String,
        callback: (List<String>) -> Unit
    ) {
        EPOSAgent.getEPOSRequestManagerFactory().requestManager.startGetDevicesFromGroup(gatewayId, Protocol.ZIGBEE.id.toString(), groupDeviceAddress).parseResult {
            callback(it)
        }
    }

    private fun getGroupConfiguration(deviceUrl: String): GroupConfiguration? {
        return DeviceManager.getInstance().allSetupDevices.firstOrNull {
            // Resolves the URL to a known device, then returns the first set-up GroupConfiguration
            // with the same device address.
            it is GroupConfiguration && it.deviceAddress == DeviceManager.getInstance().getDeviceByUrl(deviceUrl)?.deviceAddress
        } as GroupConfiguration?
    }

    fun isDeviceBound(device: Device, srcMacAddress: String): Boolean {

        // Lazy, so the deviceId prefix before '#' is parsed as an Int and converted only when
        // core:MacAddress is absent. For example, the prefix "256" becomes "AQA=".
        val addr: String by lazy { device.deviceId.split("#")[0].toInt().hexToBase64ToString() }
        val attribute: DeviceAttribute? = "core:MacAddress".attribute(device)
        return srcMacAddress == if (attribute != null) attribute.value else addr
    }
}
