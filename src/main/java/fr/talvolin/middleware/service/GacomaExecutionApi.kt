package fr.talvolin.middleware.service

import fr.talvolin.middleware.di.BASE_ENDPOINT
import fr.talvolin.middleware.model.DarwinDumpInput
import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.model.annotation.TokenType
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Executions sent to a gateway; every call carries the user token.
 */
interface GacomaExecutionApi {

    /**
     * Emits the id of the execution that asks the gateway for its dump.
     */
    @AuthToken(TokenType.User)
    @POST("$BASE_ENDPOINT/executions/darwindump")
    fun darwinDump(@Body input: DarwinDumpInput): Single<Int>
}
