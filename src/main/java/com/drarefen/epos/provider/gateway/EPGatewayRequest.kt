/*
 * Static entry points for the gateway requests. Each one forwards its arguments unchanged to
 * GatewayRequestOffline or GatewayRequestOnline, chosen again by EPOSAgent.isOffLine() on every
 * call, and returns that object's Int. The wrappers hold no state and build nothing themselves, so
 * any result or exception comes from the chosen implementation.
 */
package com.drarefen.epos.provider.gateway

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider
import org.json.JSONException

/**
 * Proxy class for [IGatewayRequest] implementations.
 */
class EPGatewayRequest {

    /**
     * JvmStatic exposes each wrapper as a static method of EPGatewayRequest for Java callers.
     */
    companion object {

        @JvmStatic
        fun getGateways(): Int = Factory.provide().getGateways()

        @JvmStatic
        fun getBoxVersion(gatewayId: String): Int = Factory.provide().getBoxVersion(gatewayId)

        @JvmStatic
        fun updateGateway(gatewayId: String): Int = Factory.provide().updateGateway(gatewayId)

        @JvmStatic
        fun getAvailableProtocol(gatewayId: String): Int = Factory.provide().getAvailableProtocol(gatewayId)

        @JvmStatic
        fun attachGatewayWithId(gatewayId: String, applicationId: String): Int =
            Factory.provide().attachGatewayWithId(gatewayId, applicationId)

        /**
         * purgeDependencies is forwarded as is. Attach and detach are separate calls, and nothing
         * here pairs them.
         */
        @JvmStatic
        fun detachGatewayWithId(gatewayId: String, purgeDependencies: Boolean): Int =
            Factory.provide().detachGatewayWithId(gatewayId, purgeDependencies)

        @JvmStatic
        fun getAvailableProtocols(gatewayId: String): Int = Factory.provide().getAvailableProtocols(gatewayId)

        @JvmStatic
        fun getActiveProtocols(gatewayId: String): Int = Factory.provide().getActiveProtocols(gatewayId)

        @JvmStatic
        fun getPartnerOffers(gatewayId: String): Int = Factory.provide().getPartnerOffers(gatewayId)

        @JvmStatic
        fun activatePartnerOffer(gatewayId: String, partnerOffer: String): Int =
            Factory.provide().activatePartnerOffer(gatewayId, partnerOffer)

        @JvmStatic
        fun deactivatePartnerOffer(gatewayId: String, partnerOffer: String): Int =
            Factory.provide().deactivatePartnerOffer(gatewayId, partnerOffer)

        @JvmStatic
        fun activationMylinkModuleForGateway(gatewayId: String): Int =
            Factory.provide().activationMylinkModuleForGateway(gatewayId)

        /**
         * protocolType is an Int passed through as is; no mapping or check happens here.
         */
        @JvmStatic
        fun refreshStateForGateway(gatewayId: String, protocolType: Int): Int =
            Factory.provide().refreshStateForGateway(gatewayId, protocolType)

        /**
         * In the three activation toggles the boolean comes first and the gateway id second, the
         * reverse of most methods here. Swapping them will not compile, but callers must still
         * keep this order.
         */
        @JvmStatic
        fun updateSensorTriggersActivation(active: Boolean, gatewayId: String): Int =
            Factory.provide().updateSensorTriggersActivation(active, gatewayId)

        @JvmStatic
        fun updateCalendarActivation(active: Boolean, gatewayId: String): Int =
            Factory.provide().updateCalendarActivation(active, gatewayId)

        @JvmStatic
        fun updateWeekPlanningActivation(active: Boolean, gatewayId: String): Int =
            Factory.provide().updateWeekPlanningActivation(active, gatewayId)

        @JvmStatic
        fun getDisconnectionAlert(gatewayId: String): Int = Factory.provide().getDisconnectionAlert(gatewayId)

        /**
         * The Throws annotation declares JSONException to Java callers so they can catch it. The
         * wrapper builds no JSON itself, so any such exception comes from the implementation.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun updateDisconnectionAlert(gatewayId: String, timeout: Int): Int =
            Factory.provide().updateDisconnectionAlert(gatewayId, timeout)

        /**
         * This is the only method here without a gatewayId. The four values go through in the same
         * order, with targetPushSubscriptions passed as the same array.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun updateDisconnectionConfiguration(
            notificationTitle: String,
            notificationText: String,
            targetPushSubscriptions: Array<String>,
            notificationType: String
        ): Int = Factory.provide().updateDisconnectionConfiguration(
            notificationTitle, notificationText, targetPushSubscriptions, notificationType
        )

        object Factory : IProvider<IGatewayRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IGatewayRequest =
                if (EPOSAgent.isOffLine()) GatewayRequestOffline else GatewayRequestOnline
        }
    }
}
