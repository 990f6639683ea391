package com.drarefen.epos.configurator

import com.drarefen.epos.device.Device
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.listeners.AtlanticSystemTableOperationListener
import com.drarefen.epos.listeners.AtlanticTwinningOperationListener
import com.drarefen.epos.listeners.ExecutionManagerListener
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.FailedCommand

/**
 * Twins the Atlantic io devices of one room, so that they work as one system: each device gets
 * the system table listing all of them (one [AtlanticSystemTableOperation] after the other), then
 * every device refreshes its native functional level, which tells which of them leads the room.
 *
 * The listener hears the steps of each system table operation as they come, then the success of
 * the twinning, or the step at which it stopped. A room without devices is twinned at once.
 *
 * @param devices the devices of the room
 * @param closeAfterCommand passed on to [ExecutionManager.apply] for the executions sent to the
 * devices
 * @param gatewayId gateway the devices are paired with
 * @param label label of the executions sent to the devices
 */
class AtlanticTwinningOperation(
    private val listener: AtlanticTwinningOperationListener,
    devices: List<Device>,
    private val closeAfterCommand: Boolean,
    private val gatewayId: String?,
    private val label: String?
) {

    enum class AtlanticTwinningOperationStep {
        /** A device's system table could not be written. */
        SYSTEM_TABLE,

        /** The devices did not refresh their native functional level. */
        REFRESH_NATIVE_LEVEL
    }

    private val devices: List<Device> = devices.toList()

    private var index = 0

    fun start() {
        index = 0
        writeNextSystemTable()
    }

    private fun writeNextSystemTable() {
        val device = devices.getOrNull(index)
        if (device == null) {
            refreshNativeLevel()
            return
        }
        AtlanticSystemTableOperation(systemTableListener, device, label, closeAfterCommand, gatewayId, devices).start()
    }

    private val systemTableListener = object : AtlanticSystemTableOperationListener {
        override fun onAtlanticSystemTableOperationSuccess(operation: AtlanticSystemTableOperation) {
            listener.onAtlanticSystemTableOperationSuccess(operation)
            index++
            writeNextSystemTable()
        }

        override fun onAtlanticSystemTableStepSuccess(
            operation: AtlanticSystemTableOperation,
            step: AtlanticSystemTableOperation.Step
        ) {
            listener.onAtlanticSystemTableStepSuccess(operation, step)
        }

        override fun onAtlanticSystemTableOperationError(
            operation: AtlanticSystemTableOperation?,
            failure: String?,
            step: AtlanticSystemTableOperation.Step
        ) {
            listener.onAtlanticSystemTableOperationError(operation, failure, step)
            listener.onAtlanticTwinningOperationFail(this@AtlanticTwinningOperation, failure, AtlanticTwinningOperationStep.SYSTEM_TABLE)
        }
    }

    private fun refreshNativeLevel() {
        if (devices.isEmpty()) {
            listener.onAtlanticTwinningOperationSuccess(this)
            return
        }
        val actions = devices.map { device ->
            Action(device.deviceUrl).apply { addCommand(Command(REFRESH_NATIVE_LEVEL_COMMAND)) }
        }
        val executionManager = ExecutionManager.getInstance()
        val uuid = executionManager.apply(actions, label, closeAfterCommand)
        executionManager.registerListener(object : ExecutionManagerListener {
            override fun onExecutionChangeState(uuid: String?, execId: String?, state: EPExecutionState?) {}

            override fun onExecutionCompleted(uuid: String?, execId: String?) {
                executionManager.unregisterListener(this)
                listener.onAtlanticTwinningOperationSuccess(this@AtlanticTwinningOperation)
            }

            override fun onExecutionFailed(
                uuid: String?,
                execId: String?,
                failure: String?,
                failedCommands: MutableList<FailedCommand>?,
                error: EPError?
            ) {
                executionManager.unregisterListener(this)
                listener.onAtlanticTwinningOperationFail(
                    this@AtlanticTwinningOperation,
                    failure ?: error?.errorString,
                    AtlanticTwinningOperationStep.REFRESH_NATIVE_LEVEL
                )
            }
        }, uuid)
    }

    companion object {
        /** Command that makes a device report its "io:NativeFunctionalLevelState". */
        private const val REFRESH_NATIVE_LEVEL_COMMAND = "refreshNativeFunctionalLevel"
    }
}
