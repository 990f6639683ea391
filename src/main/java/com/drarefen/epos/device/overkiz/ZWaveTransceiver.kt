/*
 * Builds and sends a Z-Wave transceiver's commands: network exclusion, inclusion and learn
 * sessions, plus failed-node checks, removal and replacement. Each getCommandFor method only hands
 * its arguments to DeviceCommandUtils and returns the Command it gets back. Each apply method
 * builds the matching command through one of those getters and passes it, with its label and force
 * flag, to the inherited applyWithCommand, returning that call's result. The class holds no state
 * of its own and checks no call order.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

class ZWaveTransceiver(json: JSONObject) : Device(json) {
    /**
     * Mode choices for the exclusion and inclusion commands, each paired with a lowercase string
     * value.
     */
    enum class Mode(val value: String) {
        LOW("low"),
        NORMAL("normal"),
        WIDE("wide")
    }

    /**
     * Security level for inclusion, taken only by the getter and apply pair that has both mode and
     * security. Unlike the other enums, some of these values are not lowercase.
     */
    enum class Security(val value: String) {
        NONE("none"),
        CRC16("CRC16"),
        S0("S0"),
        S2("S2")
    }

    /**
     * Learn-session variant, taken only by the learn-with-mode pair. It is separate from Mode, so
     * a learn session cannot be given a radio mode.
     */
    enum class LearnMode(val value: String) {
        CLASSIC("classic"),
        INCLUSION("inclusion"),
        EXCLUSION("exclusion")
    }

    /**
     * Commands sent to this device are never turned into states: whatever list is passed in, the
     * result is empty.
     */
    override fun getStateFromCommandList(commandList: MutableList<Command>) = emptyList<DeviceState>()

    fun getCommandForStartExclusion(timeout: Int): Command = DeviceCommandUtils.getCommandForStartExclusion(timeout)

    fun getCommandForStartExclusionWithMode(timeout: Int, mode: Mode): Command =
        DeviceCommandUtils.getCommandForStartExclusionWithMode(timeout, mode)

    /**
     * Stop exclusion still takes a timeout, while the stop calls for inclusion and learn take
     * none.
     */
    fun getCommandForStopExclusion(timeout: Int): Command = DeviceCommandUtils.getCommandForStopExclusion(timeout)

    fun getCommandForStartInclusion(timeout: Int): Command = DeviceCommandUtils.getCommandForStartInclusion(timeout)

    fun getCommandForStartInclusionWithModeAndSecurityLevel(timeout: Int, mode: Mode, security: Security): Command =
        DeviceCommandUtils.getCommandForStartInclusionWithModeAndSecurityLevel(timeout, mode, security)

    fun getCommandForStartInclusionWithMode(timeout: Int, mode: Mode): Command =
        DeviceCommandUtils.getCommandForStartInclusionWithMode(timeout, mode)

    fun getCommandForStopInclusion(): Command = DeviceCommandUtils.getCommandForStopInclusion()

    fun getCommandForStartLearn(timeout: Int): Command = DeviceCommandUtils.getCommandForStartLearn(timeout)

    fun getCommandForStartLearnWithMode(timeout: Int, mode: LearnMode): Command =
        DeviceCommandUtils.getCommandForStartLearnWithMode(timeout, mode)

    fun getCommandForStopLearn(): Command = DeviceCommandUtils.getCommandForStopLearn()

    /**
     * Node ids are passed through unchecked.
     */
    fun getCommandForIsFailedNode(nodeId: Int): Command = DeviceCommandUtils.getCommandForIsFailedNode(nodeId)

    fun getCommandForRemoveFailedNode(nodeId: Int): Command = DeviceCommandUtils.getCommandForRemoveFailedNode(nodeId)

    fun getCommandForReplaceFailedNode(nodeId: Int): Command = DeviceCommandUtils.getCommandForReplaceFailedNode(nodeId)

    /**
     * The defaults are an empty label and force false, and every apply method below uses the same
     * two defaults.
     */
    fun applyStartExclusion(timeout: Int, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForStartExclusion(timeout), label, force)

    fun applyStartExclusionWithMode(
        timeout: Int,
        mode: Mode,
        label: String = "",
        force: Boolean = false
    ) = applyWithCommand(getCommandForStartExclusionWithMode(timeout, mode), label, force)

    fun applyStopExclusion(timeout: Int, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForStopExclusion(timeout), label, force)

    fun applyStartInclusion(timeout: Int, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForStartInclusion(timeout), label, force)

    fun applyStartInclusionWithModeAndSecurityLevel(
        timeout: Int,
        mode: Mode,
        security: Security,
        label: String = "",
        force: Boolean = false
    ) = applyWithCommand(getCommandForStartInclusionWithModeAndSecurityLevel(timeout, mode, security), label, force)

    fun applyStartInclusionWithMode(timeout: Int, mode: Mode, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForStartInclusionWithMode(timeout, mode), label, force)

    fun applyStopInclusion(label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForStopInclusion(), label, force)

    fun applyStartLearn(timeout: Int, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForStartLearn(timeout), label, force)

    fun applyStartLearnWithMode(timeout: Int, mode: LearnMode, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForStartLearnWithMode(timeout, mode), label, force)

    fun applyStopLearn(label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForStopLearn(), label, force)

    /**
     * The three node methods send the check, replace and remove commands, in that order. The Is in
     * the replace and remove names does not make them checks, as the commands they choose show.
     */
    fun applyIsFailedNode(nodeId: Int, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForIsFailedNode(nodeId), label, force)

    fun applyIsReplaceFailedNode(nodeId: Int, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForReplaceFailedNode(nodeId), label, force)

    fun applyIsRemoveFailedNode(nodeId: Int, label: String = "", force: Boolean = false) =
        applyWithCommand(getCommandForRemoveFailedNode(nodeId), label, force)
}
