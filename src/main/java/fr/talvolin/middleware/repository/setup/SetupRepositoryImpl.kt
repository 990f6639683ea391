/*
 * Implements SetupRepository by forwarding each call unchanged to GacomaSetupApi; updateSetup
 * passes setupId and input in the same order, and nothing adds scheduling or error handling here.
 */
package fr.talvolin.middleware.repository.setup

import fr.talvolin.middleware.model.SetupDetailsInput
import fr.talvolin.middleware.model.SetupUpdateInput
import fr.talvolin.middleware.service.GacomaSetupApi

class SetupRepositoryImpl(private val service: GacomaSetupApi) : SetupRepository {
    override fun getSetup() = service.getSetup()

    override fun createUserSetup(input: SetupDetailsInput) = service.createUserSetup(input)

    override fun updateSetup(setupId: String, input: SetupUpdateInput) = service.updateSetup(setupId, input)
}
