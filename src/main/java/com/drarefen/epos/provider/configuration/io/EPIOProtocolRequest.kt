/*
 * Static entry points for the IO configuration requests of a gateway. Each one forwards its
 * arguments unchanged to the IIOProtocolRequest that Factory.provide() returns and hands back that
 * object's Int. IOProtocolRequestOnline sends a request to the server. IOProtocolRequestOffline
 * answers 0 to the open-mode, system-table and config-state calls. No state is kept here, so each
 * call looks the implementation up again.
 */
package com.drarefen.epos.provider.configuration.io

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IIOProtocolRequest] implementations.
 */
class EPIOProtocolRequest {

    /**
     * JvmStatic lets Java callers write EPIOProtocolRequest.startSendSystemTable(...) directly,
     * without going through Companion.
     */
    companion object {

        @JvmStatic
        fun startDiscoverActuatorsUsingOneWayRemoteController(gatewayId: String): Int =
            Factory.provide().startDiscoverActuatorsUsingOneWayRemoteController(gatewayId)

        @JvmStatic
        fun startIODiscoverInSystem(gatewayId: String): Int = Factory.provide().startIODiscoverInSystem(gatewayId)

        @JvmStatic
        fun startOpenDeviceInRCM(gatewayId: String, deviceAddress: String): Int =
            Factory.provide().startOpenDeviceInRCM(gatewayId, deviceAddress)

        @JvmStatic
        fun startPropagateTransferKey(gatewayId: String, saveMasterNode: Boolean, propagate: Boolean): Int =
            Factory.provide().startPropagateTransferKey(gatewayId, saveMasterNode, propagate)

        @JvmStatic
        fun startRevertToCurrentKey(gatewayId: String): Int = Factory.provide().startRevertToCurrentKey(gatewayId)

        /**
         * ioActuatorDevices may be null. The online implementation sends a null list as an empty
         * JSON array.
         */
        @JvmStatic
        fun startSendIOKeyToDevices(gatewayId: String, ioActuatorDevices: List<String>?): Int =
            Factory.provide().startSendIOKeyToDevices(gatewayId, ioActuatorDevices)

        @JvmStatic
        fun startSendSystemTable(urls: List<String>, gatewayId: String, controllerAddress: String): Int =
            Factory.provide().startSendSystemTable(urls, gatewayId, controllerAddress)

        @JvmStatic
        fun startSetConfigState(gatewayId: String, actuatorAddresses: List<String>, searchForController: Boolean, state: Int): Int =
            Factory.provide().startSetConfigState(gatewayId, actuatorAddresses, searchForController, state)

        object Factory : IProvider<IIOProtocolRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IIOProtocolRequest =
                if (EPOSAgent.isOffLine()) IOProtocolRequestOffline else IOProtocolRequestOnline
        }
    }
}
