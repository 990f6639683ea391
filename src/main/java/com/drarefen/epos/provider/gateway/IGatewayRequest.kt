/*
 * Declares the gateway operations as default methods that each return -1, so an implementation
 * overrides only what it handles and callers get -1 from the rest. GatewayRequestOnline overrides
 * every method with a network request, while GatewayRequestOffline overrides only the calendar and
 * week-planning toggles.
 */
package com.drarefen.epos.provider.gateway

import org.json.JSONException

interface IGatewayRequest {
    /**
     * -1 is the result when a method is not overridden; the shown implementations return 0 or
     * whatever send returns.
     */
    fun getGateways(): Int {
        return -1
    }

    fun getBoxVersion(gatewayId: String): Int {
        return -1
    }

    fun updateGateway(gatewayId: String): Int {
        return -1
    }

    fun getAvailableProtocol(gatewayId: String): Int {
        return -1
    }

    fun attachGatewayWithId(gatewayId: String, applicationId: String): Int {
        return -1
    }

    fun detachGatewayWithId(gatewayId: String, purgeDependencies: Boolean): Int {
        return -1
    }

    fun getAvailableProtocols(gatewayId: String): Int {
        return -1
    }

    fun getActiveProtocols(gatewayId: String): Int {
        return -1
    }

    fun getPartnerOffers(gatewayId: String): Int {
        return -1
    }

    fun activatePartnerOffer(gatewayId: String, partnerOffer: String): Int {
        return -1
    }

    fun deactivatePartnerOffer(gatewayId: String, partnerOffer: String): Int {
        return -1
    }

    fun activationMylinkModuleForGateway(gatewayId: String): Int {
        return -1
    }

    fun refreshStateForGateway(gateway_id: String, protocolType: Int): Int {
        return -1
    }

    fun updateSensorTriggersActivation(active: Boolean, gatewayId: String): Int {
        return -1
    }

    fun updateCalendarActivation(active: Boolean, gatewayId: String): Int {
        return -1
    }

    fun updateWeekPlanningActivation(active: Boolean, gatewayId: String): Int {
        return -1
    }

    fun getDisconnectionAlert(gatewayId: String): Int {
        return -1
    }

    @Throws(JSONException::class)
    fun updateDisconnectionAlert(gatewayId: String, timeout: Int): Int {
        return -1
    }

    /**
     * Like getGateways, takes no gateway id.
     */
    @Throws(JSONException::class)
    fun updateDisconnectionConfiguration(
        notificationTitle: String,
        notificationText: String,
        targetPushSubscriptions: Array<String>,
        notificationType: String
    ): Int {
        return -1
    }

}
