package com.drarefen.epos.provider.configuration.zwave

/**
 * Z-Wave inclusion, exclusion and association on a gateway. Every method has a default that
 * returns -1 and sends nothing, so ZwaveProtocolRequestOffline answers -1 to every call.
 */
interface IZwaveProtocolRequest {

    fun startZWaveInclusionModeWithGatewayId(gatewayId: String): Int = -1

    fun startZWaveInclusionModeWithGatewayId(gatewayId: String, timeout: Int): Int = -1

    fun stopZWaveInclusionModeWithGatewayId(gatewayId: String): Int = -1

    fun startZWaveExclusionModeWithGatewayId(gatewayId: String): Int = -1

    fun startZWaveExclusionModeWithGatewayId(gatewayId: String, timeout: Int): Int = -1

    fun stopZWaveExclusionModeWithGatewayId(gatewayId: String): Int = -1

    fun startZWaveInclusionMode(gatewayId: String, timeout: Int): Int = -1

    fun startZWaveExclusionMode(gatewayId: String, timeout: Int): Int = -1

    fun stopZWaveInclusionMode(gatewayId: String): Int = -1

    fun stopZWaveExclusionMode(gatewayId: String): Int = -1

    fun startZwaveAssociateNodeWithGroup(gatewayId: String, nodeId: String, groupId: String): Int = -1

    fun startZwaveIsFailing(gatewayId: String, nodeId: String): Int = -1
}
