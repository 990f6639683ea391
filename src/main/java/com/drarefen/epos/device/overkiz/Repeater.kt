/*
 * Represents a signal repeater whose level is read from the "enocean:RepeaterLevelState" state and
 * changed by three actions built from DeviceCommandUtils. It derives no states from commands, so
 * its level comes only from the stored state.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

import org.json.JSONObject

open class Repeater(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * Each entry's text is its state value; fromString matches ignoring case, so "LEVEL1" gives
     * LEVEL1, and null or any unlisted value gives UNKNOWN.
     */
    enum class LevelState(private val str: String) {
        LEVEL1("level1"),
        LEVEL2("level2"),
        OFF("off"),
        UNKNOWN("");

        override fun toString(): String = str

        companion object {
            @JvmStatic
            fun fromString(value: String?) = values().firstOrNull { value.equals(it.toString(), true) } ?: UNKNOWN
        }
    }

    val currentLevelState: LevelState
        get() = LevelState.fromString("enocean:RepeaterLevelState".stateValue(this))

    /**
     * Commands are not mapped back to states: the result is an empty list for any input, including
     * null.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = ArrayList()

    /**
     * Each action passes false as a third applyWithCommand argument, whereas the RTSDevice calls
     * pass only two.
     */
    fun activateRepeaterLevel1Action(label: String?) =
        applyWithCommand(DeviceCommandUtils.getActivateRepeaterLevel1(), label, false)

    fun activateRepeaterLevel2Action(label: String?) =
        applyWithCommand(DeviceCommandUtils.getActivateRepeaterLevel2(), label, false)

    fun deactivateRepeaterAction(label: String?) =
        applyWithCommand(DeviceCommandUtils.deactivateRepeater(), label, false)
}
