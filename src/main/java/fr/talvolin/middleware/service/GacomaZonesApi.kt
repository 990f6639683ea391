package fr.talvolin.middleware.service

import fr.talvolin.middleware.di.BASE_ENDPOINT
import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.model.annotation.TokenType
import io.reactivex.Completable
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Zones of the user's setup; every call carries the user token.
 */
interface GacomaZonesApi {

    /**
     * Only signals whether the setup's zones could be read.
     */
    @AuthToken(TokenType.User)
    @GET("$BASE_ENDPOINT/setups/{setupId}/zones")
    fun getZoneFromSetup(@Path("setupId") setupId: Int): Completable
}
