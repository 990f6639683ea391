package com.drarefen.epos.manager

import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.Effects
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import org.json.JSONException
import org.json.JSONObject

object GatewayDownManager {

    /**
     * Get the timeout configured to send gateway disconnection alert.
     * @param gatewayId gateway ID of the gateway to check.
     * @param callback the callback with the timeout.
     */
    fun getDisconnectionTimeout(gatewayId: String,
                                fallbackTimeout: Int = 0,
                                callback: (timeout: Int) -> Unit) {

        // Both outcomes end in the callback exactly once. A request error reports fallbackTimeout.
        request(
            EPGatewayRequest.getDisconnectionAlert(gatewayId),
            successBlock = {
                val timeout = try {
                    // A missing key gives 0, not the fallback. For example, {"timeout":"300"}
                    // gives 300, {} gives 0, and {"timeout":"abc"} or malformed JSON gives
                    // fallbackTimeout.
                    JSONObject(it).optString("timeout", "0").toInt()
                } catch (e: JSONException){
                    fallbackTimeout
                } catch (e: NumberFormatException) {
                    fallbackTimeout
                }
                callback(timeout)
            },
            errorBlock = { _, _ ->
                callback(fallbackTimeout)
            }
        )
    }

    /**
     * Update the timeout before sending gateway disconnection alert.
     * @param gatewayId gateway ID to set timeout off.
     * @param timeout the new timeout.
     * @param callback the callback with the updated timeout.
     */
    @Throws(JSONException::class)
    fun updateDisconnectionTimeOut(gatewayId: String,
                                   timeout: Int,
                                   fallbackTimeout: Int = 0,
                                   callback: (timeout: Int) -> Unit) {

        // On success the callback is not invoked here but handed to waitForEvent for
        // GatewayDownOptionsChangedEvent. On error it receives fallbackTimeout.
        request(
            EPGatewayRequest.updateDisconnectionAlert(gatewayId, timeout),
            successBlock = {
                waitForEvent(eventName = "GatewayDownOptionsChangedEvent") {
                    callback(it.trackNumber)
                }
            },
            errorBlock = { _, _ ->
                callback(fallbackTimeout)
            }
        )
    }

    /**
     * Set the type and content of the notification when a gateway disconnects.
     * @param notificationTitle the title of notification.
     * @param notificationText the content of notification.
     * @param notificationType the type of the notification, default value is PUSH.
     * @param callback the callback indicating the result of the request.
     */
    @Throws(JSONException::class)
    fun updateDisconnectionConfiguration(notificationTitle: String,
                                         notificationText: String,
                                         targetPushSubscriptions: Array<String>,
                                         notificationType: String = Effects.NotificationType.PUSH.toString(),
                                         callback: (Boolean, EPError?) -> Unit) {

        // Success reports (true, null). On error the first argument is ignored and the response
        // content is passed as the EPError.
        request(
            EPGatewayRequest.updateDisconnectionConfiguration(notificationTitle, notificationText, targetPushSubscriptions, notificationType),
            successBlock = {
                callback(true, null)
            },
            errorBlock = { error, content ->
                callback(false, content)
            }
        )
    }

}
