/*
 * Runs repeater level changes on a device and reports each outcome to the caller's listener.
 * manipulateRepeater gets an execution UUID from a Repeater action and records it in listenerMap
 * with the device URL and listener. It then registers this object with ExecutionManager for that
 * UUID. The completion or failure callback later looks the entry up, notifies the listener once
 * and removes it. Because this is a single object, listenerMap is shared by all callers.
 */
package com.drarefen.epos.configurator

import com.drarefen.epos.device.overkiz.Repeater
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.listeners.ExecutionManagerListener
import com.drarefen.epos.listeners.RepeaterConfiguratorListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.FailedCommand

object RepeaterConfigurator : Configurator(), ExecutionManagerListener {

    /**
     * Maps execution UUID to the device URL and listener. An entry lives from registration until
     * its execution completes or fails, and state changes never remove it.
     */
    private val listenerMap = mutableMapOf<String, Pair<String, RepeaterConfiguratorListener>>()

    fun activateRepeaterLevel1(deviceUrl: String, actionLabel: String?, listener: RepeaterConfiguratorListener){
        manipulateRepeater(deviceUrl, listener) { it.activateRepeaterLevel1Action(actionLabel) }
    }

    fun activateRepeaterLevel2(deviceUrl: String, actionLabel: String?, listener: RepeaterConfiguratorListener){
        manipulateRepeater(deviceUrl, listener) { it.activateRepeaterLevel2Action(actionLabel) }
    }

    fun deactivateRepeater(deviceUrl: String, actionLabel: String?, listener: RepeaterConfiguratorListener){
        manipulateRepeater(deviceUrl, listener) { it.deactivateRepeaterAction(actionLabel) }
    }

    private fun manipulateRepeater(deviceUrl: String, listener: RepeaterConfiguratorListener, lambda: (Repeater) -> String?){
        val repeater: Repeater? = getRepeater(deviceUrl)
        if (repeater == null) {
            listener.onFail(ERROR_NOT_REPEATER, deviceUrl)
            return
        }
        val commandUuid: String? = lambda.invoke(repeater)
        // A null id from the action is reported as ERROR_INVALID_COMMAND, and nothing is
        // registered.
        if (commandUuid == null) {
            listener.onFail(ERROR_INVALID_COMMAND, deviceUrl)
            return
        }
        listenerMap[commandUuid] = Pair(deviceUrl, listener)
        ExecutionManager.getInstance().registerListener(this, commandUuid)
    }

    override fun onExecutionFailed(
        executionUUID: String,
        execId: String,
        failure: String?,
        failedCommands: List<FailedCommand>?,
        error: EPError?
    ) {
        // Callbacks for executions not started here find no entry and are ignored.
        val (deviceUrl, listener) = listenerMap[executionUUID] ?: return

        //Failure may be null, fall back to a generic error
        listener.onFail(failure ?: ERROR_UNKNOWN, deviceUrl)

        listenerMap.remove(executionUUID)
    }

    override fun onExecutionChangeState(
        executionUUID: String,
        execId: String,
        state: EPExecutionState
    ) {
        return
    }

    override fun onExecutionCompleted(executionUUID: String, execId: String) {
        val (deviceUrl, listener) = listenerMap[executionUUID] ?: return

        // The level is read from the repeater as DeviceManager holds it when the callback runs. It
        // falls back to UNKNOWN if no repeater matches the URL any more.
        val levelState = getRepeater(deviceUrl)?.currentLevelState
        listener.onSucces(levelState ?: Repeater.LevelState.UNKNOWN, deviceUrl)

        listenerMap.remove(executionUUID)
    }

    const val ERROR_NOT_REPEATER = "Device does not represent a Repeater"
    const val ERROR_INVALID_COMMAND = "Invalid command"
    const val ERROR_UNKNOWN = "Unknown error"

    fun getRepeater(deviceUrl: String): Repeater? {
        return DeviceManager.getInstance().allSetupDevices.find {
            // Matches on the URL part before "#", e.g. "a#2" gives "a". The first repeater whose
            // URL has the same part before "#" is returned.
            it is Repeater && it.deviceUrl.split("#")[0] == deviceUrl.split("#")[0]
        } as Repeater?
    }

}
