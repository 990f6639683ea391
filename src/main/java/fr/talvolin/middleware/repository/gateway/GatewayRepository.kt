/*
 * Declares gateway lookups by id or by serial number, each emitting one Gateway, plus gateway
 * creation emitting an Int.
 */
package fr.talvolin.middleware.repository.gateway

import fr.talvolin.middleware.model.Gateway
import fr.talvolin.middleware.model.GatewayDetailsInput
import io.reactivex.Single

interface GatewayRepository {
    fun getById(id: String): Single<Gateway>
    fun getBySerialNumber(serialNumber: String): Single<Gateway>
    fun createGateway(input: GatewayDetailsInput): Single<Int>

}
