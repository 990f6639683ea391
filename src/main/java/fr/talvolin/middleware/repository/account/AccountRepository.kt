/*
 * Declares account creation, which yields an integer result, and account deletion by user ID, both
 * as RxJava streams.
 */
package fr.talvolin.middleware.repository.account

import fr.talvolin.middleware.model.AccountCreationDetailsInput

import io.reactivex.Completable
import io.reactivex.Single

interface AccountRepository {

    fun createUserAccount(input: AccountCreationDetailsInput): Single<Int>

    fun deleteAccount(userId : String): Completable
}
