/*
 * Retrofit endpoints under passthrough/ for reading status, scanning networks, sending
 * credentials, closing the access point, reading zones and sending commands. Each call returns an
 * RxJava Single.
 */
package com.drarefen.atlantic.api

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SmartInterfaceService {
    @GET("passthrough/status")
    fun getStatus(): Single<StatusResponse>

    @GET("passthrough/scan_network")
    fun scanNetwork(): Single<SIFScanResult>

    @POST("passthrough/credential")
    fun sendConfig(@Body config: WifiConfig): Single<SIFResponse>

    @POST("passthrough/close_ap")
    fun closeAccessPoint(): Single<SIFResponse>

    @GET("passthrough/zone")
    fun getZoneCount(): Single<SIFZoneResponse>

    /**
     * The body is a JSON array, so several commands go in one request.
     */
    @POST("passthrough/cmd")
    fun sendCommand(@Body command: List<SIFCommand> ): Single<SIFResponse>
}
