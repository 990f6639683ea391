/*
 * Implements GatewayRepository as a thin pass-through: each method hands its arguments to
 * GacomaGatewayApi and returns that service's Single as is, with no caching or error handling.
 */
package fr.talvolin.middleware.repository.gateway

import fr.talvolin.middleware.model.GatewayDetailsInput
import fr.talvolin.middleware.service.GacomaGatewayApi

class GatewayRepositoryImpl(private val service: GacomaGatewayApi) : GatewayRepository {
    override fun createGateway(input: GatewayDetailsInput) = service.createGateway(input)

    override fun getById(id: String) = service.getById(id)

    override fun getBySerialNumber(serialNumber: String) = service.getBySerialNumber(serialNumber)
}
