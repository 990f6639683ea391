package fr.talvolin.middleware.service

import fr.talvolin.middleware.di.BASE_ENDPOINT
import fr.talvolin.middleware.model.Gateway
import fr.talvolin.middleware.model.GatewayDetailsInput
import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.model.annotation.TokenType
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Gateways of the user's setup; every call carries the user token. An unknown gateway is
 * answered with HTTP 404.
 */
interface GacomaGatewayApi {

    /**
     * Emits the id of the new gateway.
     */
    @AuthToken(TokenType.User)
    @POST("$BASE_ENDPOINT/gateways")
    fun createGateway(@Body input: GatewayDetailsInput): Single<Int>

    @AuthToken(TokenType.User)
    @GET("$BASE_ENDPOINT/gateways/{id}")
    fun getById(@Path("id") id: String): Single<Gateway>

    @AuthToken(TokenType.User)
    @GET("$BASE_ENDPOINT/gateways/serialnumber/{serialNumber}")
    fun getBySerialNumber(@Path("serialNumber") serialNumber: String): Single<Gateway>
}
