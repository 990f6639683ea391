/*
 * Builds a Completable that moves Wi-Fi electrical heaters still attached to the root place into
 * device places named after their type. It completes at once when the middleware is disabled or no
 * such heater exists. Otherwise it waits for the first emission of RelocateManager's
 * `publishSubject`. That subscription is stored in the inherited disposables.
 */
package com.drarefen.atlantic.managers

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent
import com.drarefen.atlantic.middleware.manager.ASoapManager
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class WifiRelocateManager: RxManager() {

    companion object {
        @get:JvmName("getInstanceProp")
        val instance: WifiRelocateManager by lazy { WifiRelocateManager() }
        @JvmStatic
        fun getInstance(): WifiRelocateManager = instance
    }

    // nombre de devices qui demandent d'etre relocate
    private var nbDeviceToRelocate  = 0

    /**
     * The work runs inside `Completable.create`, so nothing happens until subscription, and each
     * subscription scans the devices again.
     */
    fun needToRelocateDevice() = Completable.create { emitter ->
        val middlewareManager = ASoapManager.getInstance();
        if (!middlewareManager.isMiddlewareEnabled) {
            emitter.onComplete()
            return@create
        }
        EPOSAgent.appIsInForeground()


        nbDeviceToRelocate = 0
        val deviceManager = DeviceManager.getInstance()
        // The `is` check also admits subclasses of the heater type.
        val devicesToRelocate = deviceManager.allSetupDevices.filter {
            it is AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent &&
                    it.placeOID == EPPlaceManager.getInstance().getRootPlace()?.placeOID &&
                    it.isWifi
        }
        nbDeviceToRelocate = devicesToRelocate.size
        if (devicesToRelocate.isEmpty()) {
            emitter.onComplete()
            return@create
        }
        // Subscribing before the requests are sent lets an emission they cause reach this
        // subscriber. Any emission completes the Completable, and later emissions are ignored by
        // the emitter.
        disposables.add(
            RelocateManager.instance.publishSubject
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    emitter.onComplete()
                }
        )
        // One request is sent per device, each with a single-URL list and the DEVICE place type
        // id.
        devicesToRelocate.forEach {
            RelocateManager.instance.relocateOrCreateForPlaceType(
                Collections.singletonList(it.deviceUrl),
                PlaceType.DEVICE.id,
                getPlaceName(it)
            )
        }
    }
    private fun getPlaceName(@org.jetbrains.annotations.NotNull device: Device): String {
        // This matches the exact class, so a heater subclass falls to -1 and gets an empty name.
        return when (device::class) {
            AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent::class -> R.string.device_type_heater
            else -> -1
        }.takeIf { it != -1 }?.let { Atlantic.APP_RESOURCES.getString(it) } ?: ""
    }
}
