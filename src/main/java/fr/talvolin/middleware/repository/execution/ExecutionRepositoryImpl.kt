/*
 * Implements ExecutionRepository by forwarding darwinDump directly to GacomaExecutionApi, with no
 * scheduling, mapping or error handling added.
 */
package fr.talvolin.middleware.repository.execution

import fr.talvolin.middleware.model.DarwinDumpInput
import fr.talvolin.middleware.service.GacomaExecutionApi

class ExecutionRepositoryImpl(private val service: GacomaExecutionApi) : ExecutionRepository {
    override fun darwinDump(input: DarwinDumpInput) = service.darwinDump(input)

}
