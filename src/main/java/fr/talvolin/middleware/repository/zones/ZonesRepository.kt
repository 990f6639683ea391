package fr.talvolin.middleware.repository.zones

import io.reactivex.Completable

interface ZonesRepository {
    /**
     * Only signals completion or failure; no zone is emitted through this call.
     */
    fun getZoneFromSetup(setupId: Int): Completable
}
