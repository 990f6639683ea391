package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.DiscoveryFeature
import com.drarefen.epos.device.feature.PairingFeature
import com.drarefen.epos.device.feature.PrivateFeature
import com.drarefen.epos.device.feature.SetupManagementFeature
import org.json.JSONObject

/**
 * Dynamic type implementation of bridge/hub device
 *
 * Supported commands and features:
 * - [OGPDevice] : the main class
 * - [PairingFeature] : pair a node with the bridge and list the supported node types
 * - [DiscoveryFeature] : Discover devices
 * - [PrivateFeature] : send private commands and read private attributes and states
 * - [SetupManagementFeature] : Join or share a setup
 */
open class DynamicBridge(jsonObject: JSONObject) : OGPDevice(jsonObject), PairingFeature,
    DiscoveryFeature, PrivateFeature, SetupManagementFeature
