/*
 * Declares reactive device operations keyed by gateway or zone, each returned as an RxJava
 * Completable or Single.
 */
package fr.talvolin.middleware.repository.device

import fr.talvolin.middleware.model.DeviceCreationInput
import fr.talvolin.middleware.model.DeviceDiscovery
import io.reactivex.Completable
import io.reactivex.Single

interface DeviceRepository {
    /**
     * Signals only completion or failure; no device list is emitted to the caller.
     */
    fun getAllLinkedToGatewayId(gatewayId: String): Completable
    fun discoverDevice(gatewayId: Int): Single<List<DeviceDiscovery>>
    fun createDeviceInZone(zoneId: String, deviceDefinition: DeviceCreationInput): Single<Int>
}
