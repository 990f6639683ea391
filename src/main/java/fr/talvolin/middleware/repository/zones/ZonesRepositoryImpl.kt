package fr.talvolin.middleware.repository.zones

import fr.talvolin.middleware.service.GacomaZonesApi

/**
 * Passes each call straight to GacomaZonesApi.
 */
class ZonesRepositoryImpl(private val service: GacomaZonesApi) : ZonesRepository {
    override fun getZoneFromSetup(setupId: Int) = service.getZoneFromSetup(setupId)
}
