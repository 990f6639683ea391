/*
 * Declares one operation that submits a DarwinDumpInput and emits an Int.
 */
package fr.talvolin.middleware.repository.execution

import fr.talvolin.middleware.model.DarwinDumpInput
import io.reactivex.Single

interface ExecutionRepository {
    fun darwinDump(input: DarwinDumpInput):Single<Int>
}
