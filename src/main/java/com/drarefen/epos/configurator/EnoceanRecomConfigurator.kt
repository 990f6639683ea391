/*
 * Turns link setups, gateway link requests and key values into device Actions and submits them to
 * ExecutionManager. Each companion function validates first and calls onFailed without submitting
 * anything when validation fails. Otherwise it builds one Action per target, calls apply, and
 * hands the returned execution id to subscribe, which reports onSuccess or an ExecutionError when
 * that execution ends. A null listener hears nothing either way.
 */
package com.drarefen.epos.configurator

import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.EnoceanRecomSetup
import com.drarefen.epos.models.Protocol

/**
 * The private constructor means no instance is ever made, so all behaviour lives in the companion
 * object.
 */
class EnoceanRecomConfigurator private constructor() : Configurator() {

    /**
     * Failure reasons handed to RecomListener.onFailed. The three objects come from setup or
     * protocol validation, while ExecutionError carries the text built by subscribe for a failed
     * execution.
     */
    sealed class Error(val message: String) {

        class ExecutionError(message: String) : Error(message)

        object NotEnoceanDevice : Error("This is not a Enocean device")

        object KeyNotSet : Error("Key is not set")

        object SetupOnDifferentTargets : Error("Setup should be on the same target")

    }

    interface RecomListener {

        fun onSuccess()

        fun onFailed(error: Error)

    }

    companion object {

        /**
         * Maps each setup validation error to the matching listener-facing error. As a when
         * expression with no else branch, it must cover every case of the setup error type.
         */
        private fun EnoceanRecomSetup.Error.map(): Error = when (this) {
            EnoceanRecomSetup.Error.KeyNotSetError -> Error.KeyNotSet
            EnoceanRecomSetup.Error.NotEnoceanDeviceError -> Error.NotEnoceanDevice
            EnoceanRecomSetup.Error.SetupOnDifferentTarget -> Error.SetupOnDifferentTargets
        }

        /**
         * Tells the listener whether the execution [executionId] completed or failed.
         */
        private fun RecomListener.subscribe(executionId: String) = executionId.listenToExecution { completed ->
            if (completed) onSuccess() else onFailed(Error.ExecutionError("Execution $executionId failed"))
        }

        fun setLinkedDevices(
            setup: EnoceanRecomSetup,
            label: String?,
            listener: RecomListener? = null
        ) {
            setLinkedDevices(listOf(setup), label, listener)
        }

        fun setLinkedDevices(
            setups: List<EnoceanRecomSetup>,
            label: String?,
            listener: RecomListener? = null
        ) {
            // If one setup has an error, we notify the listener and do nothing
            setups.firstOrNull { it.error != null }?.error?.let { error ->
                listener?.onFailed(error.map())
                // Only the first setup carrying an error is reported, and the whole batch is
                // dropped, so no target gets a command even if its own setup is valid.
                return
            }

            val actions = setups.map { setup ->
                Action(setup.targetDeviceUrl).apply {
                    // A setup with no triggers clears the target with unlinkAllDevices instead of
                    // sending an empty link list. Otherwise the setup's JSON replaces the target's
                    // links as one BLOB parameter.
                    if (setup.triggers.isEmpty()) {
                        addCommand(Command("unlinkAllDevices"))
                    } else {
                        addCommand(
                            Command("setLinkedDevices").apply {
                                addParameter(
                                    CommandParameter(
                                        setup.toJson(),
                                        CommandParameter.Type.BLOB
                                    )
                                )
                            }
                        )
                    }
                }
            }

            // The returned id is the handle subscribe listens on. The two false flags are passed
            // the same way by every apply call in this class.
            val executionId = ExecutionManager.getInstance().apply(actions, label, false, false)
            listener?.subscribe(executionId)
        }

        fun addLinkedDevices(
            setup: EnoceanRecomSetup,
            label: String?,
            listener: RecomListener? = null
        ) {
            addLinkedDevices(listOf(setup), label, listener)
        }

        /**
         * Unlike setLinkedDevices, this keeps links already on the device: each new setup is
         * merged with the state read from the device. A setup with empty triggers still sends
         * setLinkedDevices rather than unlinkAllDevices.
         */
        fun addLinkedDevices(
            setups: List<EnoceanRecomSetup>,
            label: String?,
            listener: RecomListener? = null
        ) {
            // If one setup has an error, we notify the listener and do nothing
            setups.firstOrNull { it.error != null }?.error?.let { error ->
                listener?.onFailed(error.map())
                return
            }

            val actions = setups.map { setup ->
                val device = DeviceManager.getInstance().getDeviceByUrl(setup.targetDeviceUrl)
                // Merge the setup already stored on the device with the new one
                val currentSetup = if (device != null) {
                    // The stored state is parsed with the device's own URL. If combine yields
                    // null, or DeviceManager has no such device, the new setup is sent alone and
                    // the stored links are not carried over.
                    EnoceanRecomSetup.fromJson(
                        "core:RemoteCommissioningDevicesState".stateValue(device),
                        device.deviceUrl
                    ).combine(setup) ?: setup
                } else setup

                // The action targets the setup's URL, not the looked-up device's, while the merged
                // setup supplies the payload.
                Action(setup.targetDeviceUrl).apply {
                    addCommand(
                        Command("setLinkedDevices").apply {
                            addParameter(
                                CommandParameter(
                                    currentSetup.toJson(),
                                    CommandParameter.Type.BLOB
                                )
                            )
                        }
                    )
                }
            }

            val executionId = ExecutionManager.getInstance().apply(actions, label, false, false)
            listener?.subscribe(executionId)
        }

        fun linkGateway(
            deviceUrl: String,
            label: String?,
            listener: RecomListener? = null
        ) {
            // Only URLs of the EN_OCEAN protocol are accepted; anything else reports
            // NotEnoceanDevice and submits nothing.
            if (!Protocol.isProtocol(deviceUrl, Protocol.EN_OCEAN)) {
                listener?.onFailed(Error.NotEnoceanDevice)
                return
            }

            val executionId = ExecutionManager.getInstance().apply(
                Action(deviceUrl).apply {
                    addCommand(Command("linkGateway"))
                },
                label,
                false,
                false
            )
            listener?.subscribe(executionId)
        }

        fun unlinkGateway(
            deviceUrl: String,
            label: String?,
            listener: RecomListener? = null
        ) {
            if (!Protocol.isProtocol(deviceUrl, Protocol.EN_OCEAN)) {
                listener?.onFailed(Error.NotEnoceanDevice)
                return
            }

            val executionId = ExecutionManager.getInstance().apply(
                Action(deviceUrl).apply {
                    addCommand(Command("unlinkGateway"))
                },
                label,
                false,
                false
            )
            listener?.subscribe(executionId)
        }

        fun setKey(
            deviceUrl: String,
            key: Long,
            label: String?,
            listener: RecomListener? = null
        ) {
            // There is no protocol check here, unlike the gateway calls. The Long key is sent as
            // its decimal text, so 305419896L goes out as the INTEGER parameter 305419896.
            val executionId = ExecutionManager.getInstance().apply(
                Action(deviceUrl).apply {
                    addCommand(
                        Command("setKey", CommandParameter.Type.INTEGER.toString(), false).apply {
                            addParameter(
                                CommandParameter(key.toString(), CommandParameter.Type.INTEGER)
                            )
                        }
                    )
                },
                label,
                false,
                false
            )
            listener?.subscribe(executionId)
        }

    }

}
