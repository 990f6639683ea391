/*
 * Implements DeviceRepository by passing every call and its arguments straight to GacomaDeviceApi,
 * so threading, errors and results are whatever that service's streams give.
 */
package fr.talvolin.middleware.repository.device

import fr.talvolin.middleware.model.DeviceCreationInput
import fr.talvolin.middleware.service.GacomaDeviceApi

class DeviceRepositoryImpl(private val service: GacomaDeviceApi) : DeviceRepository{
    override fun getAllLinkedToGatewayId(gatewayId: String) = service.getAllLinkedToGatewayId(gatewayId)

    override fun discoverDevice(gatewayId: Int) = service.discoverDevice(gatewayId)

    override fun createDeviceInZone(
        zoneId: String,
        deviceDefinition: DeviceCreationInput
    ) = service.createDeviceInZone(zoneId, deviceDefinition)
}
