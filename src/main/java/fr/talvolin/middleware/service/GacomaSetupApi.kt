package fr.talvolin.middleware.service

import fr.talvolin.middleware.di.BASE_ENDPOINT
import fr.talvolin.middleware.model.SetupDetailsInput
import fr.talvolin.middleware.model.SetupExtendedOutput
import fr.talvolin.middleware.model.SetupUpdateInput
import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.model.annotation.TokenType
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The user's setup (home); every call carries the user token.
 */
interface GacomaSetupApi {

    @AuthToken(TokenType.User)
    @GET("$BASE_ENDPOINT/setups")
    fun getSetup(): Completable

    /**
     * Emits the id of the new setup.
     */
    @AuthToken(TokenType.User)
    @POST("$BASE_ENDPOINT/setups")
    fun createUserSetup(@Body input: SetupDetailsInput): Single<Int>

    /**
     * Sets the setup's gateways and emits the setup as it is then.
     */
    @AuthToken(TokenType.User)
    @PUT("$BASE_ENDPOINT/setups/{setupId}")
    fun updateSetup(
        @Path("setupId") setupId: String,
        @Body input: SetupUpdateInput
    ): Single<SetupExtendedOutput>
}
