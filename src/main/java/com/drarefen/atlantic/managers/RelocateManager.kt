/*
 * Moves devices into a target place and reports the outcome through a shared subject. A run starts
 * in startRelocate, either directly or through relocateDevices and relocateOrCreateForPlaceType,
 * which may first create the place through the SOAP middleware. Each device URL, plus the URLs of
 * its associated devices, goes to DeviceAreaManager, and onDeviceUpdated counts down those URLs as
 * update events arrive. At zero, any Passio URLs go on to PassioManager, whose callbacks finish
 * the run; with no Passio URLs, success is signalled at once. Because all state sits in one
 * singleton, a new start overwrites the current run, and updateI2GSystemTable reads the source and
 * target place OIDs stored by startRelocate before clearing them.
 */
package com.drarefen.atlantic.managers

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.devices.IHomeDevice
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.PlaceSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.AddPlaceOutput
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.epos.configurator.AtlanticSystemTableOperation
import com.drarefen.epos.configurator.AtlanticTwinningOperation
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump
import com.drarefen.epos.extension.device.applyStopIdentify
import com.drarefen.epos.listeners.AtlanticTwinningOperationListener
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.manager.ConfigurationManager
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.DeviceState
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.subjects.PublishSubject

class RelocateManager private constructor() : RxManager(), DeviceManagerListener,
    PassioManager.PassioManagerListener {
    companion object {
        /**
         * JvmName renames the property getter so it does not clash on the JVM with the explicit
         * getInstance() below; both return the same lazily built instance.
         */
        @get:JvmName("getInstanceProp")
        val instance by lazy { RelocateManager() }
        @JvmStatic
        fun getInstance(): RelocateManager = instance
    }

    /**
     * Emits the target place OID on each successful relocation. Only notify can replace it after
     * an error, so subscribers must resubscribe through this property after a failure.
     */
    var publishSubject: PublishSubject<String> = PublishSubject.create<String>()
        private set

    /**
     * Destination of the current run; emitted on success and read by updateI2GSystemTable.
     */
    private var mTargetPlaceOID: String? = null
    /**
     * Holds the URLs of the devices and their associated devices. onDeviceUpdated matches incoming
     * events against it, and Passio URLs are extracted from it.
     */
    private val mDevicesToRelocate = ArrayList<String>()
    /**
     * Gates onDeviceUpdated: it is true from startRelocate until the countdown reaches zero, so
     * update events outside a run are ignored.
     */
    private var isWaitingForDeviceCreatedEvent = false
    /**
     * Null when the run comes from relocateDevices. It is passed to PassioManager and used to find
     * the source-place heaters.
     */
    private var mFromPlaceOID: String? = null


    /**
     * Listeners are registered here once, when the lazy instance is first built.
     */
    init {
        DeviceManager.getInstance().registerListener(this)
        PassioManager.getInstance().registerListener(this)
    }

    /**
     * Resets the per-run state and disposes the subscriptions held by RxManager. mFromPlaceOID is
     * not reset here.
     */
    private fun clearData() {
        mTargetPlaceOID = null
        mDevicesToRelocate.clear()
        isWaitingForDeviceCreatedEvent = false
        clearDisposable()
    }

    /**
     * onError terminates the subject, so a new one takes its place for later relocations.
     * On success, an empty string is emitted when no target place is set.
     */
    internal fun notify(success: Boolean, throwable: Throwable = Throwable()) {
        if (success) {
            publishSubject.onNext(mTargetPlaceOID ?: "")
        } else {
            publishSubject.onError(throwable)
            publishSubject = PublishSubject.create()
        }
    }

    fun remove(device: Device) {
        // Heat pumps of this class do not get the stop-identify command.
        if (device !is AtlanticPassAPCHeatPump) {
            device.applyStopIdentify("Stop identify")
        }

        ConfigurationManager.getInstance().deleteDevice(device.deviceUrl)

        // A place of type 30 is deleted along with the device
        val place = EPPlaceManager.getInstance().getPlace(device.placeOID)
        // The place type is stored as a string, so the enum id is converted before comparing.
        if (place != null && place.placeType == PlaceType.DEVICE.id.toString())
            EPPlaceManager.getInstance().deletePlace(place.oid, null)
    }


    /**
     * Reuses the first place of the given type that has no devices, and creates a new place
     * through the middleware only if none exists. If creation returns a null result, nothing is
     * relocated and no notification is sent.
     */
    fun relocateOrCreateForPlaceType(
        devicesURLToRelocate: List<String>,
        placeType: Int,
        placeName: String
    ) {
        var found = false
        // A null place list is treated as empty, so a new place gets created.
        for (place in EPPlaceManager.getInstance().allPlaces ?: emptyList()) {
            if (place.placeType == placeType.toString()) {
                if (EPPlaceManager.getInstance().getDevicesByPlaceOID(place.placeOID)
                        .isEmpty()
                ) {
                    relocateDevices(devicesURLToRelocate, place.placeOID)
                    found = true
                    break
                }
            }
        }

        if (!found) {
            MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
                PlaceSoapManager.getInstance().createPlace(
                    userId,
                    gatewayId,
                    placeName,
                    placeType,
                    object : SoapCallback<AddPlaceOutput> {
                        override fun onSuccess(result: AddPlaceOutput?) {
                            result?.let {
                                relocateDevices(devicesURLToRelocate, it.ovkOid)
                            }
                        }

                        override fun onError(error: MiddlewareError?) {
                            // A null error is replaced with a new MiddlewareError, so subscribers
                            // always receive a throwable.
                            notify(false, error ?: MiddlewareError())
                        }
                    })
            }
        }
    }

    /**
     * URLs that DeviceManager cannot resolve are dropped. If all of them are unknown,
     * startRelocate gets an empty list and signals success for targetPlaceOID. An empty input list
     * returns before targetPlaceOID is stored, so notify emits whatever mTargetPlaceOID already
     * holds.
     */
    internal fun relocateDevices(devicesURLToRelocate: List<String>, targetPlaceOID: String) {
        if (devicesURLToRelocate.isEmpty()) {
            notify(true)
            return
        }

        startRelocate(
            devicesURLToRelocate.map { deviceUrl ->
                DeviceManager.getInstance().getDeviceByUrl(deviceUrl)
            }.filterNotNull(),
            null,
            targetPlaceOID
        )
    }

    /**
     * The fields are set before the empty check, so notify emits this targetPlaceOID. The waiting
     * flag is raised before any relocateDevice call, so early update events are counted.
     */
    fun startRelocate(devices: List<Device>, fromPlaceOID: String?, targetPlaceOID: String) {
        isWaitingForDeviceCreatedEvent = true
        mFromPlaceOID = fromPlaceOID
        mTargetPlaceOID = targetPlaceOID
        mDevicesToRelocate.clear()
        relocateIndex = 0

        if (devices.isEmpty()) {
            isWaitingForDeviceCreatedEvent = false
            notify(true)
            return
        }

        DeviceManager.getInstance().registerListener(this)

        // Each device contributes its own URL followed by its associated devices' URLs. For
        // example, two devices with one associated device each give four URLs, so
        // mNbDevicesToRelocate becomes 4.
        mDevicesToRelocate.addAll(devices.flatMap { listOf(it.deviceUrl) + it.associatedDevice.map { it.deviceUrl } })
        mNbDevicesToRelocate = mDevicesToRelocate.size

        // All relocations are started in one pass without waiting for earlier ones to finish, so
        // relocateIndex ends at the last index.
        mDevicesToRelocate.indices.forEach {
            relocateDevice(it)
        }
    }

    /**
     * Index of the last URL handed to DeviceAreaManager; startRelocate resets it to 0.
     */
    private var relocateIndex = 0
    private fun relocateDevice(index: Int) {
        // Out-of-range indices are ignored.
        if (index in mDevicesToRelocate.indices) {
            relocateIndex = index
            DeviceAreaManager.getInstance()
                .startRelocateDevice(mDevicesToRelocate[index], mTargetPlaceOID)
        }
    }

    /**
     * Runs a twinning operation on the source-place heaters, then on the target-place heaters,
     * then sends a coexistence-ID refresh to each heater, then calls clearData. The heater lists
     * are read when this method is called, not when the Completable is subscribed. If either
     * twinning fails, the error propagates and the later steps and clearData do not run.
     */
    fun updateI2GSystemTable(): Completable {
        val sourcePlaceI2Gs = getI2GsFromPlace(mFromPlaceOID)
        val targetPlaceI2Gs = getI2GsFromPlace(mTargetPlaceOID)

        return startOperation(sourcePlaceI2Gs).andThen(startOperation(targetPlaceI2Gs))
            .andThen(CompletableSource {
                (sourcePlaceI2Gs + targetPlaceI2Gs).forEach { device ->
                    val action = Action(device.deviceUrl).apply {
                        addCommand(DeviceCommandUtils.getCommandForRefreshCoexistenceID())
                    }
                    // Each heater gets its own apply call with a single action.
                    ExecutionManager.getInstance().apply(
                        listOf(action),
                        "Refresh coexistanceId",
                        false
                    )
                }
                // Completes right after the commands are submitted, without waiting for them to
                // run.
                it.onComplete()
            }).doOnComplete { clearData() }

    }

    /**
     * Wraps one twinning operation in a Completable. An empty list completes at once; otherwise
     * the operation's success or fail callback ends it, and the system-table callbacks are
     * ignored. The isDisposed checks keep signals from reaching a disposed subscriber.
     */
    private fun startOperation(twinningDevices: List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>): Completable {
        return Completable.create { emitter ->
            if (twinningDevices.isEmpty()) {
                emitter.onComplete()
                return@create
            }

            // Null when there is no current gateway; it is passed on as is.
            val gatewayId = GatewayManager.getInstance().currentGateWay?.gateWayId

            AtlanticTwinningOperation(
                object : AtlanticTwinningOperationListener {
                    override fun onAtlanticTwinningOperationFail(
                        operation: AtlanticTwinningOperation,
                        failure: String?,
                        step: AtlanticTwinningOperation.AtlanticTwinningOperationStep
                    ) {
                        if (!emitter.isDisposed) {
                            // The failure text and step are not carried into the Throwable.
                            emitter.onError(Throwable())
                        }
                    }

                    override fun onAtlanticTwinningOperationSuccess(operation: AtlanticTwinningOperation) {
                        if (!emitter.isDisposed) {
                            emitter.onComplete()
                        }
                    }

                    override fun onAtlanticSystemTableOperationError(
                        operation: AtlanticSystemTableOperation?,
                        failure: String?,
                        step: AtlanticSystemTableOperation.Step
                    ) {
                    }

                    override fun onAtlanticSystemTableOperationSuccess(operation: AtlanticSystemTableOperation) {}

                    override fun onAtlanticSystemTableStepSuccess(
                        operation: AtlanticSystemTableOperation,
                        step: AtlanticSystemTableOperation.Step
                    ) {
                    }

                },
                twinningDevices,
                true,
                gatewayId,
                "refresh native level"
            ).start()
        }
    }

    /**
     * Keeps only the place's devices of this heater class that are not Wi-Fi.
     */
    private fun getI2GsFromPlace(placeOid: String?): List<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint> {
        return EPPlaceManager.getInstance().getDevicesByPlaceOID(placeOid, true)
            .filterIsInstance<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>()
            .filter { !it.isWifi }
    }

    /**
     * Countdown of expected update events; startRelocate sets it to the size of
     * mDevicesToRelocate.
     */
    private var mNbDevicesToRelocate = 0
    override fun onDeviceUpdated(deviceUrl: String) {
        if (!isWaitingForDeviceCreatedEvent) return
        // Every matching event decrements the counter, repeats for the same URL included. For
        // example, with three URLs, three matching events bring it to 0.
        if (mDevicesToRelocate.contains(deviceUrl)) {
            --mNbDevicesToRelocate
            // Update IHome devices on the middleware with their target place
            MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
                val device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl)
                // Only IHomeDevice devices are also moved on the middleware, and only when a
                // target place is set.
                if (device is IHomeDevice) {
                    mTargetPlaceOID?.let {
                        DeviceSoapManager.getInstance()
                            .startUpdateDevice(userId, gatewayId, deviceUrl, it, null)
                    }
                }
            }
        }
        // Checked on every event received while waiting, not only on matching ones.
        if (mNbDevicesToRelocate <= 0) {
            // Cleared first, so later update events cannot start the Passio step again.
            isWaitingForDeviceCreatedEvent = false

            // Passio devices are relocated through PassioManager; without any, relocation is done
            val passioUrls = DeviceHelper.extractPassioUrlsFromUrlList(mDevicesToRelocate)
            if (passioUrls.isNotEmpty()) {
                // The run finishes through onRelocateSuccess or onRelocateFail.
                PassioManager.getInstance().registerListener(this)
                PassioManager.getInstance()
                    .startRelocate(passioUrls, mFromPlaceOID, mTargetPlaceOID, false)
            } else {
                notify(true)
            }
        }
    }

    /**
     * Success is reported only for a non-empty dropped list, after those URLs are removed from
     * mDevicesToRelocate. A null or empty list sends nothing.
     */
    override fun onRelocateSuccess(droppedDeviceURLs: MutableList<String>?, inPlaceOID: String) {
        droppedDeviceURLs?.let {
            if (it.isNotEmpty()) {
                mDevicesToRelocate.removeAll(it)
                notify(true)
            }
        }
    }

    //region Unused listeners

    override fun onDeviceEvent(deviceUrls: MutableList<String>) = Unit

    override fun onDeviceStateChanged(deviceUrl: String, deviceStates: MutableList<DeviceState>) = Unit

    override fun onDeviceRemoved(deviceUrl: String) = Unit

    override fun onPassioProgSuccess() = Unit

    override fun onPassioCopySuccess() = Unit

    override fun onDeviceCreated(deviceUrl: String) {
        Unit
    }

    override fun onPassioProgFail() = Unit

    override fun onPassioCopyFail(placeOID: String) = Unit

    /**
     * Emits a default Throwable, which terminates the subject and causes it to be replaced.
     */
    override fun onRelocateFail() = notify(false)

    //endregion

    interface RelocateListener {
        fun onRelocateSuccess(placeId: String)
        fun onRelocateError(placeId: String, error: String)
    }

}
