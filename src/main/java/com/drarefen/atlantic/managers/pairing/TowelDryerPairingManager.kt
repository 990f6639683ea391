/*
 * Runs towel dryer pairing as a chain of gateway operations, where each success callback starts
 * the next step and any failure ends the run. The order is: propagate the transfer key, discover
 * IO devices, revert to the current key, send the system key to the found devices, and run one
 * system table operation per device. After those, the devices are relocated into a towel dryer
 * place and the listener is told the result. The listener, the count of pending system table
 * operations and the Rx disposables are shared state; clearData resets all of them at both the
 * start and the end. During a run the poll manager's waiting duration is 1000, and it is set back
 * to 2000 when the run ends.
 */
package com.drarefen.atlantic.managers.pairing

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer
import com.drarefen.atlantic.helpers.PairingHelper
import com.drarefen.atlantic.managers.RelocateManager
import com.drarefen.atlantic.managers.RxManager
import com.drarefen.atlantic.models.PairingStatus
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.epos.configurator.AtlanticSystemTableOperation
import com.drarefen.epos.configurator.AtlanticTwinningOperation
import com.drarefen.epos.configurator.IOConfigurator
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.listeners.AtlanticSystemTableOperationListener
import com.drarefen.epos.listeners.AtlanticTwinningOperationListener
import com.drarefen.epos.listeners.ExecutionManagerListener
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener
import com.drarefen.epos.listeners.IOConfiguratorPairingListener
import com.drarefen.epos.manager.ConfigurationManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.FailedCommand
import com.drarefen.epos.models.Gateway
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * One shared instance drives every step and receives each callback itself, so only one pairing run
 * can be tracked at a time.
 */
class TowelDryerPairingManager : RxManager(), IOConfiguratorPairingListener,
    IOConfiguratorDiscoverListener,
    AtlanticTwinningOperationListener,
    AtlanticSystemTableOperationListener, ExecutionManagerListener {
    private var mListener: TowelDryerPairingListener? = null

    private var mSynchroExecId: String? = null

    /**
     * Counts system table operations started but not yet reported as successful; relocation starts
     * when it drops back to zero.
     */
    private var mPendingSystemTableOps = 0

    /**
     * Lets the UI receive progress updates, the list of paired device URLs on success, or a status
     * and message on failure.
     */
    interface TowelDryerPairingListener {
        fun onTowelDryerPairingSuccess(discoveredList: List<String>)
        fun onTowelDryerPairingFail(status: PairingStatus, errorMsg: String)
        fun onTowelDryerPairingStatusChanged(newStatus: PairingStatus)
    }

    companion object {
        private const val TAG = "TowelDryerPairing"
        /**
         * Kotlin's lazy is synchronized by default, so every call to getInstance returns the same
         * object.
         */
        private val lazyInstance = lazy { TowelDryerPairingManager() }

        fun getInstance(): TowelDryerPairingManager {
            return lazyInstance.value
        }
    }

    /**
     * Use it to start towel dryer Pairing
     */
    fun startPairing(listener: TowelDryerPairingListener) {
        // clearData also sets the listener to null, so the new listener must be assigned after it.
        clearData()
        mListener = listener
        // Set to 1000 while pairing runs; both end paths set it back to 2000.
        PollManager.getInstance().setWaitingDuration(1000)
        startPropagateTransferKey()
    }

    /**
     * To get already discover devices
     */
    private val discoveredActuators: List<String>
        /**
         * Rebuilt on every read from a copy of the configurator's shared discovered list, keeping
         * only towel dryer entries. After clearDiscoveredActuators empties the shared list, this
         * returns an empty list.
         */
        private get() = PairingHelper.filterDevices(
            AtlanticAtlanticElectricalTowelDryer::class.java,
            ArrayList(IOConfigurator.getInstance().discoveredActuators)
        )

    /**
     * To clear all pairing data
     */
    private fun clearData() {
        mSynchroExecId = null
        mListener = null
        mPendingSystemTableOps = 0
        clearDiscoveredActuators()
        clearDisposable()
    }

    /**
     * To clear discovered devices
     */
    private fun clearDiscoveredActuators() {
        // Empties the configurator's shared list, so every later read of discoveredActuators in
        // this class returns nothing until a new discovery runs.
        IOConfigurator.getInstance().discoveredActuators.clear()
    }

    /**
     * Relocate discovered devices into a place of towel dryer type
     */
    private fun startRelocate() {
        // The subscription is set up before relocation is requested, so its result is observed. It
        // is stored in disposables, so clearData disposes it when the run ends.
        disposables.add(
            RelocateManager.getInstance().publishSubject
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<String> {
                        // The emitted String is ignored; any item counts as success.
                        notifyPairingSuccess()
                    },
                    Consumer<Throwable> {
                        // A relocation error is reported as ATTACH_ROOM, and the found devices are
                        // deleted.
                        notifyPairingFailed(
                            PairingStatus.ATTACH_ROOM,
                            Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                            true
                        )
                    }
                ))
        // Places the discovered towel dryers under the DEVICE place type, using the localized
        // towel dryer label as the place name.
        RelocateManager.getInstance().relocateOrCreateForPlaceType(
            discoveredActuators,
            PlaceType.DEVICE.id,
            Atlantic.APP_RESOURCES.getString(R.string.device_type_towel_dryer)
        )
    }

    /**
     * Notify listener that pairing finished successfully
     */
    private fun notifyPairingSuccess() {
        // The listener and the middleware call must read discoveredActuators before clearData
        // clears the list and sets the listener to null.
        mListener?.onTowelDryerPairingSuccess(discoveredActuators)
        PairingManager.addDeviceToMiddleware(discoveredActuators)
        clearData()
        PollManager.getInstance().setWaitingDuration(2000)
    }

    /**
     * To notify UI that pairing process is failed
     */
    private fun notifyPairingFailed(
        status: PairingStatus,
        errorMsg: String?,
        removeAll: Boolean
    ) {
        // A null message reaches the listener as an empty string.
        mListener?.onTowelDryerPairingFail(status, errorMsg ?: "")
        if (removeAll) {
            // This must run before clearData, because clearData empties the list that
            // removeDevicesFoundFromSetup reads.
            removeDevicesFoundFromSetup()
        }
        clearData()
        PollManager.getInstance().setWaitingDuration(2000)
    }

    /**
     * To remove found devices if pairing get failed
     */
    private fun removeDevicesFoundFromSetup() {
        // Reads the filtered snapshot once; if no towel dryers were found, there is nothing to
        // delete.
        val list = discoveredActuators
        if (list.isEmpty()) {
            return
        }
        for (url in list) {
            val device: Device? = DeviceManager.getInstance().getDeviceByUrl(url)
            // URLs with no known device are skipped, and Sensor devices are never deleted.
            if (device != null && device !is Sensor) {
                ConfigurationManager.getInstance().deleteDevice(device.deviceUrl)
            }
        }
    }

    /**
     * Start propagate transfer key operation
     */
    private fun startPropagateTransferKey() {
        // With no current gateway, the run fails at PROPAGATE_KEY and makes no configurator call.
        val gateway: Gateway? = GatewayManager.getInstance().currentGateWay
        if (gateway != null) {
            // Passes this object as the listener, so onPropagateTransferKeySuccess or
            // onPropagateTransferKeyFail continues the chain.
            IOConfigurator.getInstance().startPropagateTransferKey(
                gateway.gateWayId,
                true,
                false,
                this
            )
        } else {
            notifyPairingFailed(
                PairingStatus.PROPAGATE_KEY,
                Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                true
            )
        }
    }

    /**
     * Start discover actuators operation
     */
    private fun startDiscoverActuators() {
        val gateway: Gateway? = GatewayManager.getInstance().currentGateWay
        if (gateway != null) {
            // Registers this object for the onIODiscover callbacks; a success leads to reverting
            // the key.
            IOConfigurator.getInstance().startIODiscoverInSystem(
                gateway.gateWayId, this, 20000
            )
        } else {
            notifyPairingFailed(
                PairingStatus.DISCOVER_ACTUATORS_FINISHED,
                Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                true
            )
        }
    }

    /**
     * Start revert to current key
     */
    private fun startRevertToCurrentKey() {
        val gateway: Gateway? = GatewayManager.getInstance().currentGateWay
        if (gateway != null) {
            // Unlike the other configurator calls here, this one passes no listener.
            IOConfigurator.getInstance().startRevertToCurrentKey(gateway.gateWayId)
        } else {
            notifyPairingFailed(
                PairingStatus.REVERT_KEY,
                Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                true
            )
        }
    }

    /**
     * Start send system key to actuator
     */
    private fun startSendSystemKeyToDevice() {
        // The status change is reported before the gateway check, so the UI may see
        // SEND_SYSTEM_KEY just before a failure.
        mListener?.onTowelDryerPairingStatusChanged(PairingStatus.SEND_SYSTEM_KEY)
        val list = discoveredActuators
        val gateway: Gateway? = GatewayManager.getInstance().currentGateWay
        if (gateway != null) {
            // Sends the key only to the filtered towel dryer URLs, which onRevertToKeySuccess has
            // already checked are not empty.
            IOConfigurator.getInstance().startSendKeyToDevices(gateway.gateWayId, list)
        } else {
            notifyPairingFailed(
                PairingStatus.SEND_SYSTEM_KEY,
                Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                true
            )
        }
    }

    /**
     * SECTION ---------------------------- -- IOCONFIGURATOR LISTENERS --  --------------------------------
     */
    override fun onPropagateTransferKeySuccess() {
        startDiscoverActuators()
    }

    override fun onPropagateTransferKeyFail(error: String) {
        // The error string TRANSFER_KEY_MULTI_REMOTE_CONTROLLER maps to PROPAGATE_KEY; any other
        // error maps to PROPAGATE_KEY_RESET.
        notifyPairingFailed(
            if (error == "TRANSFER_KEY_MULTI_REMOTE_CONTROLLER") PairingStatus.PROPAGATE_KEY else PairingStatus.PROPAGATE_KEY_RESET,
            Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
            true
        )
    }

    /**
     * Left empty; this flow moves on through onIODiscoverSuccess instead.
     */
    override fun onDiscoverActuactorsSuccess(devices: List<String>) {
    }

    override fun onDiscoverActuactorsFail(error: String) {
    }

    /**
     * The devices argument is ignored; later steps read the configurator's discovered list through
     * discoveredActuators.
     */
    override fun onIODiscoverSuccess(devices: List<String>) {
        startRevertToCurrentKey()
    }

    override fun onIODiscoverFail(error: String) {
        // A discovery failure is reported as DISCOVER_ACTUATORS_FINISHED, and any found devices
        // are deleted.
        notifyPairingFailed(
            PairingStatus.DISCOVER_ACTUATORS_FINISHED,
            Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
            true
        )
    }

    override fun onIODiscoverServerError(error: String) {
    }

    override fun onRevertToKeySuccess() {
        // A successful key revert still ends the run as a REVERT_KEY failure when discovery found
        // no towel dryers.
        if (discoveredActuators.isEmpty()) {
            notifyPairingFailed(
                PairingStatus.REVERT_KEY,
                Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                true
            )
        } else {
            startSendSystemKeyToDevice()
        }
    }

    override fun onRevertToKeyError(error: String) {
        notifyPairingFailed(
            PairingStatus.REVERT_KEY,
            Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
            true
        )
    }

    override fun onSendSystemKeySuccess() {
        // Starts one system table operation per discovered towel dryer. The device passed in may
        // be null if the URL is not known to DeviceManager.
        val list = discoveredActuators
        val iterator: Iterator<*> = list.iterator()
        while (iterator.hasNext()) {
            val device: Device? =
                DeviceManager.getInstance().getDeviceByUrl(iterator.next() as String?)
            val gateway: Gateway? = GatewayManager.getInstance().currentGateWay
            if (gateway != null) {
                // The counter is raised before start(), so an operation that reports success right
                // away cannot bring it to zero while more are still to start.
                mPendingSystemTableOps++
                AtlanticSystemTableOperation(
                    this, device, null, false, gateway.gateWayId
                ).start()
            }
        }
    }

    override fun onSendSystemKeyError(error: String) {
        notifyPairingFailed(
            PairingStatus.SEND_SYSTEM_KEY,
            Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
            true
        )
    }

    /**
     * SECTION ---------------------------- - END IOCONFIGURATOR LISTENERS -  --------------------------------
     */ /**
     * SECTION ---------------------------- -- ATLANTIC SYSTEM TABLE  OPERATIONS LISTENERS --  --------------------------------
     */
    override fun onAtlanticSystemTableOperationSuccess(
        operation: AtlanticSystemTableOperation
    ) {
        // Prefix decrement: with three devices the count goes 3, 2, 1, 0, and only the third
        // success starts relocation.
        if (--mPendingSystemTableOps == 0) {
            startRelocate()
        }
    }

    /**
     * Individual steps need no handling; only the final success or an error matters.
     */
    override fun onAtlanticSystemTableStepSuccess(
        operation: AtlanticSystemTableOperation,
        step: AtlanticSystemTableOperation.Step
    ) {
    }

    override fun onAtlanticSystemTableOperationError(
        operation: AtlanticSystemTableOperation?,
        failure: String?,
        step: AtlanticSystemTableOperation.Step
    ) {
        // Whatever the failed step is, the failure is reported as INIT with removeAll false, so
        // the found devices are not deleted.
        when (step) {
            AtlanticSystemTableOperation.Step.CLOSE_RCM -> {
                notifyPairingFailed(
                    PairingStatus.INIT,
                    Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                    false
                )
                notifyPairingFailed(
                    PairingStatus.INIT,
                    Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                    false
                )
            }
            else -> {
                notifyPairingFailed(
                    PairingStatus.INIT,
                    Atlantic.APP_RESOURCES.getString(R.string.device_pairing_error),
                    false
                )
            }
        }
    }

    /**
     * SECTION ---------------------------- - END ATLANTIC SYSTEM TABLE OPERATIONS LISTENERS -  --------------------------------
     */ /**
     * SECTION ---------------------------- - -- ATLANTIC TWINNING OPERATION LISTENERS --  --------------------------------
     */
    override fun onAtlanticTwinningOperationSuccess(operation: AtlanticTwinningOperation) {}
    /**
     * Twinning callbacks are implemented with empty bodies; no twinning operation is started here.
     */
    override fun onAtlanticTwinningOperationFail(
        operation: AtlanticTwinningOperation,
        failure: String?,
        step: AtlanticTwinningOperation.AtlanticTwinningOperationStep
    ) {
    }
    /**
     * SECTION ---------------------------- END -  ATLANTIC TWINNING OPERATION LISTENERS -  --------------------------------
     */
    override fun onExecutionFailed(
        uuid: String,
        executionId: String,
        errorMessage: String?,
        failedCommands: List<FailedCommand>?,
        error: EPError?
    ) {
        // Reports a failure only when the execution's uuid equals the stored mSynchroExecId; other
        // executions are ignored.
        if (mSynchroExecId == uuid) {
            notifyPairingFailed(
                PairingStatus.FINISHED, errorMessage, true
            )
        }
    }

    /**
     * Completion and state changes of executions are not used by this flow.
     */
    override fun onExecutionCompleted(uuid: String, execId: String) {}
    override fun onExecutionChangeState(uuid: String, execId: String, state: EPExecutionState) {}
}
