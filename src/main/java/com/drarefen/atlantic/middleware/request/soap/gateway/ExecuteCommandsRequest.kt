/*
 * Builds the SOAP body for the gateway ExecuteCommands action, which is sent as a POST under the
 * gateway/ path. getBody puts one DeviceCommands element per input entry inside a
 * deviceCommandsList and gives each one its deviceUrl attribute. When an entry has commands, it
 * also gets a commands child with one Command element per command name. The result is then
 * wrapped, with the headers from getXmlHeaders(userId, gatewayId), into an envelope string.
 */
package com.drarefen.atlantic.middleware.request.soap.gateway

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.DeviceCommand
import com.drarefen.atlantic.middleware.model.DeviceCommands
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class ExecuteCommandsRequest(
    private val userId: String,
    private val gatewayId: String,
    private val deviceCommands: List<DeviceCommands>
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "ExecuteCommands"
    override val basePath = "gateway/"
    override var nameSpace = "http://tempuri.org/IGAMGateway/"

    override fun getBody(): String {
        val soapRequest = SoapObject("ExecuteCommandsInput")
        val deviceCommandsListSoap = SoapObject("deviceCommandsList")
        deviceCommands.forEach { deviceCommands ->
            val deviceCommandsSoap = SoapObject("DeviceCommands")
            deviceCommandsSoap.addAttribute("deviceUrl", deviceCommands.deviceUrl)
            // A device with no commands still gets a DeviceCommands element carrying only its
            // deviceUrl. Its commands wrapper is left out rather than sent empty.
            if (deviceCommands.commands.isNotEmpty()) {
                val commandsSoap = SoapObject("commands")
                deviceCommands.commands.forEach { command: DeviceCommand ->
                    commandsSoap.addChildren(
                        SoapObject("Command").addAttribute("name", command.name)
                    )
                }
                deviceCommandsSoap.addChildren(commandsSoap)
            }
            deviceCommandsListSoap.addChildren(deviceCommandsSoap)
        }
        soapRequest.addChildren(deviceCommandsListSoap)
        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(soapRequest)
            .build()
    }
}
