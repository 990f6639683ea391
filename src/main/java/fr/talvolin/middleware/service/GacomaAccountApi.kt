package fr.talvolin.middleware.service

import fr.talvolin.middleware.di.BASE_ENDPOINT
import fr.talvolin.middleware.model.AccountCreationDetailsInput
import fr.talvolin.middleware.model.AccountDeletionInput
import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.model.annotation.TokenType
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST

/**
 * Accounts of the middleware. An account is created before its user can log in, so creation
 * carries the application token; deletion carries the user's.
 */
interface GacomaAccountApi {

    /**
     * Emits the id of the new account.
     */
    @AuthToken(TokenType.Application)
    @POST("$BASE_ENDPOINT/accounts")
    fun createUserAccount(@Body input: AccountCreationDetailsInput): Single<Int>

    @AuthToken(TokenType.User)
    @HTTP(method = "DELETE", path = "$BASE_ENDPOINT/accounts", hasBody = true)
    fun deleteAccount(@Body input: AccountDeletionInput): Completable
}
