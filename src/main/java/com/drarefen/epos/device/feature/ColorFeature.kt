/*
 * Sets and reads an RGB colour on a Device. applySetRgb turns an IntArray into a setRGB command.
 * The annotated mapper turns such a command into a core:RGBColorState whose value is a JSON object
 * with r, g and b. getColorFromState parses that JSON back into a three-element IntArray for
 * currentColor and getColorFromAction.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

@SuppressWarnings("MagicNumber", "UNCHECKED_CAST", "ReturnCount")
interface ColorFeature : OGPFeature {
    fun applySetRgb(rgb: IntArray, actionLabel: String?): String {
        val command = getCommandForColor(rgb)
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    @DeviceStateFromCommand
    fun getColorFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "setRGB" -> {
                    // The parameters are read in red, green, blue order. With fewer than three, or
                    // none, no state is produced, which avoids indexing past the end; parameters
                    // after the third are ignored.
                    if (parameters == null || parameters.size < 3) return@filterCommands arrayOf()
                    val stateRGBColor = DeviceState("core:RGBColorState", CommandParameter.Type.INTEGER)
                    val json = JSONObject()
                    json.put("r", parameters[0].value.toInt())
                    json.put("g", parameters[1].value.toInt())
                    json.put("b", parameters[2].value.toInt())
                    // For parameters 255, 128 and 0, the state value becomes
                    // {"r":255,"g":128,"b":0}, the shape that getColorFromState reads.
                    stateRGBColor.value = json.toString()
                    return@filterCommands arrayOf(stateRGBColor)
                }

                else -> arrayOf()
            }
        }
    }

    fun getColorFromState(state: DeviceState?): IntArray =
        if (state != null) {
            // Keys missing from the JSON read as 0 through optInt, so a value of {"r":10} gives
            // [10, 0, 0].
            val colorJSONObject = state.value.toSafeJSONObject()
            intArrayOf(
                colorJSONObject.optInt("r"),
                colorJSONObject.optInt("g"),
                colorJSONObject.optInt("b"),
            )
        } else {
            // A missing state is reported as black, [0, 0, 0], rather than null.
            intArrayOf(0, 0, 0)
        }

    val currentColor: IntArray
        get() = getColorFromState("core:RGBColorState".state(this as Device))

    fun getColorFromAction(action: Action): IntArray =
        getColorFromState("core:RGBColorState".stateFrom(this as Device, action))

    companion object {
        const val FEATURE_NAME = "color"

        // Only the first three elements are used; an array shorter than three throws
        // ArrayIndexOutOfBoundsException.
        fun getCommandForColor(rgb: IntArray): Command =
            getCommandForColor(rgb[0], rgb[1], rgb[2])

        fun getCommandForColor(red: Int, green: Int, blue: Int): Command =
            DeviceCommandUtils.getCommandForRGB(red, green, blue, 0)
    }
}
