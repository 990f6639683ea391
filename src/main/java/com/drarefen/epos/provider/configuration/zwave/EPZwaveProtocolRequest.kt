/*
 * Offers static entry points for Z-Wave inclusion, exclusion, association and failed-node
 * requests, callable from Java through @JvmStatic. Each one asks Factory for an
 * IZwaveProtocolRequest at call time and forwards its arguments unchanged, returning that
 * implementation's result. The choice between the offline and online implementation is made again
 * on every call, so a change in EPOSAgent's offline state applies to the very next request.
 */
package com.drarefen.epos.provider.configuration.zwave

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

class EPZwaveProtocolRequest {

    companion object {

        /**
         * The WithGatewayId variants and the shorter-named methods below reach different
         * implementation methods. The online implementation sends them to different paths, so they
         * are not interchangeable.
         */
        @JvmStatic
        fun startZWaveInclusionModeWithGatewayId(gatewayId: String) =
            Factory.provide().startZWaveInclusionModeWithGatewayId(gatewayId)

        @JvmStatic
        fun startZWaveInclusionModeWithGatewayId(gatewayId: String, timeout: Int) =
            Factory.provide().startZWaveInclusionModeWithGatewayId(gatewayId, timeout)

        @JvmStatic
        fun stopZWaveInclusionModeWithGatewayId(gatewayId: String) =
            Factory.provide().stopZWaveInclusionModeWithGatewayId(gatewayId)

        @JvmStatic
        fun startZWaveExclusionModeWithGatewayId(gatewayId: String) =
            Factory.provide().startZWaveExclusionModeWithGatewayId(gatewayId)

        @JvmStatic
        fun startZWaveExclusionModeWithGatewayId(gatewayId: String, timeout: Int) =
            Factory.provide().startZWaveExclusionModeWithGatewayId(gatewayId, timeout)

        @JvmStatic
        fun stopZWaveExclusionModeWithGatewayId(gatewayId: String) =
            Factory.provide().stopZWaveExclusionModeWithGatewayId(gatewayId)

        /**
         * Start ZWave Inclusion
         */
        @JvmStatic
        fun startZWaveInclusionMode(gatewayId: String, timeout: Int) =
            Factory.provide().startZWaveInclusionMode(gatewayId, timeout)

        /**
         * Start ZWave Exclusion
         */
        @JvmStatic
        fun startZWaveExclusionMode(gatewayId: String, timeout: Int) =
            Factory.provide().startZWaveExclusionMode(gatewayId, timeout)

        /**
         * Stop ZWave Inclusion
         */
        @JvmStatic
        fun stopZWaveInclusionMode(gatewayId: String) =
            Factory.provide().stopZWaveInclusionMode(gatewayId)

        /**
         * Stop ZWave Exclusion
         */
        @JvmStatic
        fun stopZWaveExclusionMode(gatewayId: String) =
            Factory.provide().stopZWaveExclusionMode(gatewayId)

        @JvmStatic
        fun startZwaveAssociateNodeWithGroup(gatewayId: String, nodeId: String, groupId: String) =
            Factory.provide().startZwaveAssociateNodeWithGroup(gatewayId, nodeId, groupId)

        @JvmStatic
        fun startZwaveIsFailing(gatewayId: String, nodeId: String) =
            Factory.provide().startZwaveIsFailing(gatewayId, nodeId)

        /**
         * provide returns the shared offline instance while EPOSAgent reports offline, and the
         * shared online one otherwise. Neither choice is kept here between calls.
         */
        object Factory : IProvider<IZwaveProtocolRequest> {

            override fun provide(): IZwaveProtocolRequest =
                if (EPOSAgent.isOffLine()) ZwaveProtocolRequestOffline.getInstance() else ZwaveProtocolRequestOnline.getInstance()
        }
    }
}
