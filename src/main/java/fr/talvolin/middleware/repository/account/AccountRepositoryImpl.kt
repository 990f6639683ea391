/*
 * Implements AccountRepository by delegating each call to GacomaAccountApi and returning the
 * service's Single or Completable unchanged; creation passes its input through as it is.
 */
package fr.talvolin.middleware.repository.account

import fr.talvolin.middleware.model.AccountCreationDetailsInput
import fr.talvolin.middleware.model.AccountDeletionInput
import fr.talvolin.middleware.service.GacomaAccountApi

import io.reactivex.Completable
import io.reactivex.Single

class AccountRepositoryImpl(private val service: GacomaAccountApi) : AccountRepository {

    override fun createUserAccount(input: AccountCreationDetailsInput): Single<Int> {
        return service.createUserAccount(input)
    }
    override fun deleteAccount(userId : String): Completable {
        // Deletion wraps the bare user ID in an AccountDeletionInput before calling the service.
        return service.deleteAccount(AccountDeletionInput(userId))
    }
}
