/*
 * Links a thermostat gateway to the stored setup through the middleware repositories. addGateway
 * looks the gateway up by serial number, creates it on an HTTP 404, and stores its id under
 * "gatewayId" in both cases. startPairing then reads "setupId" and "gatewayId", attaches the
 * gateway to the setup, discovers devices and fetches the setup's zones, in that order. addGateway
 * must therefore complete before startPairing is called.
 */
package com.drarefen.atlantic.managers.pairing

import fr.talvolin.middleware.model.GatewayDetailsInput
import fr.talvolin.middleware.model.SetupUpdateInput
import fr.talvolin.middleware.repository.device.DeviceRepository
import fr.talvolin.middleware.repository.gateway.GatewayRepository
import fr.talvolin.middleware.repository.setup.SetupRepository
import fr.talvolin.middleware.repository.zones.ZonesRepository
import fr.drarefen.core.LocalDataManager
import io.reactivex.Completable
import io.reactivex.Single
import kotlin.LazyThreadSafetyMode
import org.koin.core.KoinComponent
import retrofit2.HttpException

object ThermostatPairingManager: KoinComponent {

    /**
     * Resolved from the Koin root scope on first use without synchronisation, like the other
     * repositories.
     */
    private val setupRepo: SetupRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin()._scopeRegistry.rootScope.get()
    }

    private val deviceRepo: DeviceRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin()._scopeRegistry.rootScope.get()
    }

    private val zonesRepo: ZonesRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin()._scopeRegistry.rootScope.get()
    }

    private val gatewayRepo: GatewayRepository by lazy(LazyThreadSafetyMode.NONE) {
        getKoin()._scopeRegistry.rootScope.get()
    }

    /***
     * Get gateway associated to the given serial number. If not found (HTTP 404), create it.
     * @param serialNumber new gateway serial number
     * @return [Single] that emits true once the gateway is found or created
     */
    fun addGateway(serialNumber: String) = gatewayRepo
        .getBySerialNumber(serialNumber)
        .doOnSuccess {
            // The found gateway's id is kept under "gatewayId" for startPairing.
            LocalDataManager.getInstance().saveCrypte("gatewayId", it.id.toString())
        }.map { true }.onErrorResumeNext {
            // Only a 404 leads to creation; other HTTP codes and non-HTTP errors are passed on
            // unchanged.
            if (it is HttpException) {
                when (it.code()) {
                    404 -> {
                        // A missing setupId becomes -1, while a stored value that is not an
                        // integer throws NumberFormatException.
                        val setupId = LocalDataManager.getInstance().getCrypte("setupId")?.toInt() ?: -1
                        val input = GatewayDetailsInput(serialNumber, setupId)
                        // The new id is stored so that startPairing uses this gateway whether it
                        // was found or created.
                        gatewayRepo.createGateway(input).doOnSuccess { gatewayId ->
                            LocalDataManager.getInstance().saveCrypte("gatewayId", gatewayId.toString())
                        }.map {
                            true
                        }
                    }
                    else -> Single.error(it)
                }
            } else {
                Single.error(it)
            }
        }

    /***
     * Start pairing. Add gateway to setup, discover devices, then fetch the setup zones.
     * @return [Completable]
     */
    fun startPairing(): Completable {
        val setupId = LocalDataManager.getInstance().getCrypte("setupId")?.toInt() ?: -1
        // With no stored gatewayId, -1 is sent in both the setup update and the device discovery.
        val gatewayId = LocalDataManager.getInstance().getCrypte("gatewayId")?.toInt() ?: -1
        return setupRepo
            .updateSetup(
                setupId.toString(),
                SetupUpdateInput(listOf(gatewayId))
            ).flatMap {
                // Each step starts only after the previous one succeeds, and any error ends the
                // chain.
                deviceRepo.discoverDevice(gatewayId)
            }.flatMapCompletable {
                zonesRepo.getZoneFromSetup(setupId)
            }
    }

}
