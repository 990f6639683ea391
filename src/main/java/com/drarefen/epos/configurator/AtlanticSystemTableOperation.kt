package com.drarefen.epos.configurator

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.extension.device.deviceAddress
import com.drarefen.epos.listeners.AtlanticSystemTableOperationListener
import com.drarefen.epos.listeners.ExecutionManagerListener
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.FailedCommand
import com.drarefen.epos.provider.configuration.io.EPIOProtocolRequest

/**
 * Writes the io system table of one Atlantic device through the gateway, in the order of [Step]:
 * the device leaves the twinning it was in, is put in open mode (RCM), receives the table of its
 * system (the devices of [systemDevices]) and is closed again.
 *
 * [start] runs the steps one after the other; the listener hears each step that succeeded, then
 * the success of the operation, or the step at which it stopped.
 *
 * @param device the device whose table is written
 * @param label label of the executions sent to the device
 * @param closeAfterCommand passed on to [ExecutionManager.apply] for the executions sent to the
 * device
 * @param gatewayId gateway the device is paired with
 * @param systemDevices the devices of the system, each a row of the table; the device alone unless
 * given
 */
class AtlanticSystemTableOperation @JvmOverloads constructor(
    private val listener: AtlanticSystemTableOperationListener,
    private val device: Device?,
    private val label: String?,
    private val closeAfterCommand: Boolean,
    private val gatewayId: String?,
    private val systemDevices: List<Device> = listOfNotNull(device)
) {

    enum class Step {
        /** The device leaves the twinning it belonged to ("twinningExit"). */
        TWINNING_EXIT,

        /** The device is put in open mode, ready to be configured. */
        OPEN_RCM,

        /** The device receives the table of its system. */
        SEND_SYSTEM_TABLE,

        /** The device leaves the open mode. */
        CLOSE_RCM
    }

    /** Step under way, null before [start] and after the end. */
    private var currentStep: Step? = null

    fun start() {
        runStep(Step.values().first())
    }

    private fun runStep(step: Step) {
        currentStep = step
        val device = device
        val gatewayId = gatewayId
        if (device == null || gatewayId == null) {
            fail(step, ERROR_NO_DEVICE)
            return
        }
        when (step) {
            Step.TWINNING_EXIT -> applyToDevice(device, step)
            Step.OPEN_RCM -> followRequest(step, EPIOProtocolRequest.startOpenDeviceInRCM(gatewayId, device.deviceAddress))
            Step.SEND_SYSTEM_TABLE -> followRequest(
                step,
                EPIOProtocolRequest.startSendSystemTable(systemDevices.map { it.deviceUrl }, gatewayId, device.deviceAddress)
            )
            Step.CLOSE_RCM -> followRequest(
                step,
                EPIOProtocolRequest.startSetConfigState(gatewayId, listOf(device.deviceAddress), false, CONFIG_STATE_CLOSED)
            )
        }
    }

    private fun applyToDevice(device: Device, step: Step) {
        val action = Action(device.deviceUrl).apply {
            addCommand(DeviceCommandUtils.getCommandForTwinningExit(TWINNING_EXIT_MODE))
        }
        val executionManager = ExecutionManager.getInstance()
        val uuid = executionManager.apply(listOf(action), label, closeAfterCommand)
        executionManager.registerListener(object : ExecutionManagerListener {
            override fun onExecutionChangeState(uuid: String?, execId: String?, state: EPExecutionState?) {}

            override fun onExecutionCompleted(uuid: String?, execId: String?) {
                executionManager.unregisterListener(this)
                stepDone(step, true, null)
            }

            override fun onExecutionFailed(
                uuid: String?,
                execId: String?,
                failure: String?,
                failedCommands: MutableList<FailedCommand>?,
                error: EPError?
            ) {
                executionManager.unregisterListener(this)
                stepDone(step, false, failure ?: error?.errorString)
            }
        }, uuid)
    }

    private fun followRequest(step: Step, requestId: Int) {
        IOConfigurator.getInstance().followExecution(requestId) { success, failure ->
            stepDone(step, success, failure)
        }
    }

    private fun stepDone(step: Step, success: Boolean, failure: String?) {
        if (currentStep != step) {
            return
        }
        if (!success) {
            fail(step, failure ?: IOConfigurator.ERROR_EXECUTION_FAILED)
            return
        }
        listener.onAtlanticSystemTableStepSuccess(this, step)
        val next = Step.values().getOrNull(step.ordinal + 1)
        if (next != null) {
            runStep(next)
        } else {
            currentStep = null
            listener.onAtlanticSystemTableOperationSuccess(this)
        }
    }

    private fun fail(step: Step, failure: String) {
        currentStep = null
        listener.onAtlanticSystemTableOperationError(this, failure, step)
    }

    companion object {
        /** The device or the gateway is missing. */
        const val ERROR_NO_DEVICE = "NO_DEVICE"

        /** Mode of "twinningExit" that takes the device out of its twinning. */
        private const val TWINNING_EXIT_MODE = 1

        /** Config state of a module out of open mode. */
        private const val CONFIG_STATE_CLOSED = 0
    }
}
