/*
 * Declares setup operations: fetching the setup, creating a user setup that emits an Int, and
 * updating a setup by id, which emits the extended setup.
 */
package fr.talvolin.middleware.repository.setup

import fr.talvolin.middleware.model.SetupDetailsInput
import fr.talvolin.middleware.model.SetupExtendedOutput
import fr.talvolin.middleware.model.SetupUpdateInput
import io.reactivex.Completable
import io.reactivex.Single

interface SetupRepository {
    fun getSetup(): Completable
    fun createUserSetup(input: SetupDetailsInput): Single<Int>
    fun updateSetup(setupId: String, input: SetupUpdateInput): Single<SetupExtendedOutput>
}
