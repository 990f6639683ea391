package fr.talvolin.middleware.service

import fr.talvolin.middleware.di.BASE_ENDPOINT
import fr.talvolin.middleware.model.DeviceCreationInput
import fr.talvolin.middleware.model.DeviceDiscovery
import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.model.annotation.TokenType
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Devices of the user's gateways and zones; every call carries the user token.
 */
interface GacomaDeviceApi {

    @AuthToken(TokenType.User)
    @GET("$BASE_ENDPOINT/gateways/{gatewayId}/devices")
    fun getAllLinkedToGatewayId(@Path("gatewayId") gatewayId: String): Completable

    /**
     * Asks the gateway to look for the devices around it and emits those it found.
     */
    @AuthToken(TokenType.User)
    @POST("$BASE_ENDPOINT/gateways/{gatewayId}/discovery")
    fun discoverDevice(@Path("gatewayId") gatewayId: Int): Single<List<DeviceDiscovery>>

    /**
     * Emits the id of the device created in the zone.
     */
    @AuthToken(TokenType.User)
    @POST("$BASE_ENDPOINT/zones/{zoneId}/devices")
    fun createDeviceInZone(
        @Path("zoneId") zoneId: String,
        @Body deviceDefinition: DeviceCreationInput
    ): Single<Int>
}
