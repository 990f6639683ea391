/*
 * Handles device operating modes through a string-backed enum of known modes. It parses the
 * supported and available mode lists from JSON-array attributes, reads the current mode from
 * state, and builds the setMode command. Mode strings are matched case-insensitively against the
 * enum values, and anything unmatched becomes UNKNOWN, which the list getters then drop. Sending a
 * mode goes through Device.applyWithCommand with a single STRING parameter. The annotated method
 * turns setMode commands in a list back into ModeState values.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface ModeControlFeature : OGPFeature {

    /**
     * Each constant carries the string used in commands and state; toString returns it, so string
     * conversion yields that value rather than the enum name.
     */
    enum class OGPMode(val value: String) {
        HEAT("heat"),
        COOL("cool"),
        DRY("dry"),
        FAN("fan"),
        COMFORT("comfort"),
        ECO("eco"),
        ANTIFROST("antifrost"),
        AUTO("auto"),
        MANU("manu"),
        PROG("prog"),
        CONVENTIONAL("conventional"),
        CONVENTIONAL_FAN("conventionalFan"),
        BOTTOM_FAN("bottomFan"),
        FAN_COOKING("fanCooking"),
        GRILL_FAN("grillFan"),
        GRILL_POWER("grillPower"),
        DEFROST("defrost"),
        FANNED_GRILL("fannedGrill"),
        GUIDED_COOKING("guidedCooking"),
        KEEPING_WARM("keepingWarm"),
        PYROLITIC_105_CLEANING("pyrolitic105Cleaning"),
        PYROLITIC_120_CLEANING("pyrolitic120Cleaning"),
        PYROLITIC_90_CLEANING("pyrolitic90Cleaning"),
        PYROLITIC_AUTO_CLEANING("pyroliticAutoCleaning"),
        PYROLITIC_EXPRESS_CLEANING("pyroliticExpressCleaning"),
        ECO_COTTON("ecoCotton"),
        QUICK("quick"),
        SPONGE_COTTON("spongeCotton"),
        SYNTHETICS("synthetics"),
        WOOL("wool"),
        TOWEL("towel"),
        SHIRTS("shirts"),
        VERY_QUICK("veryQuick"),
        /**
         * fromString ignores case, so a device reporting "sport" still maps here; setMode sends
         * the uppercase string as written.
         */
        SPORT("SPORT"),
        STEAM_DELICATES("steamDelicates"),
        STEAM_MIXED("steamMixed"),
        STEAM_COTTON("steamCotton"),
        RINSE_SPIN("rinseSpin"),
        RINSE_HOLD("rinseHold"),
        BREAD("bread"),
        DRYING("drying"),
        COMBINED_HEAT("combinedHeat"),
        LOW_TEMPERATURE("lowTemperature"),
        /**
         * Fallback that fromString returns for null or unmatched input; the list getters filter it
         * out.
         */
        UNKNOWN("");

        override fun toString(): String {
            return value
        }

        companion object {
            @JvmStatic
            fun fromString(value: String?): OGPMode {
                // Linear scan over all constants, comparing value strings while ignoring case;
                // e.g. "ECOCOTTON" matches ECO_COTTON through "ecoCotton". A null input equals
                // nothing, so it yields UNKNOWN.
                return values().find { mode ->
                    mode.toString().equals(value, ignoreCase = true)
                } ?: UNKNOWN
            }
        }
    }

    companion object {
         const val FEATURE_NAME = "modeControl"

        // COMMAND

         fun getCommandForMode(ogpMode: OGPMode): Command {
            // setMode takes one STRING parameter holding the mode's value, e.g. "ecoCotton" for
            // ECO_COTTON.
            return Command(
                "setMode",
                CommandParameter(
                    ogpMode.toString(),
                    CommandParameter.Type.STRING
                )
            )
        }
    }

    val supportedModes: List<OGPMode>
        get() = attributeValue("core:SupportedModes", this as Device).toSafeJSONArray()
            .let { array ->
                mutableListOf<OGPMode>().apply {
                    for (i in 0 until array.length()) {
                        array.optString(i).let {
                            add(OGPMode.fromString(it))
                        }
                    }
                }.filter {
                    it != OGPMode.UNKNOWN
                }
            }

    val currentAvailableModesState: List<OGPMode>
        get() = attributeValue("core:AvailableModesState", this as Device).toSafeJSONArray()
            .let { array ->
                mutableListOf<OGPMode>().apply {
                    for (i in 0 until array.length()) {
                        array.optString(i).let {
                            add(OGPMode.fromString(it))
                        }
                    }
                }.filter {
                    it != OGPMode.UNKNOWN
                }
            }

    // STATE

    val currentModeState: OGPMode
        get() {
            // Unlike the list getters, this returns an unrecognised mode as UNKNOWN rather than
            // dropping it, so callers must handle that case.
            return OGPMode.fromString(stateValue("core:ModeState", this as Device))
        }

    /**
     * The device parameter defaults to this, which lets callers read the mode an action sets for
     * another device.
     */
    fun getModeStateFromAction(action: Action, device: Device = this as Device): OGPMode {
        return OGPMode.fromString(
            stateValueFrom(
                "core:ModeState",
                device,
                action
            )
        )
    }

    // COMMAND

    fun applySetMode(ogpMode: OGPMode, label: String?): String {
        return (this as Device).applyWithCommand(getCommandForMode(ogpMode), label)
    }

    @DeviceStateFromCommand
    fun getModeControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // A setMode command maps to a STRING ModeState holding its first parameter's value, or an
        // empty value when no parameter is present; e.g. setMode("eco") yields ModeState "eco".
        // Other commands add nothing.
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "setMode" -> arrayOf(
                    DeviceState(
                        "core:ModeState",
                        CommandParameter.Type.STRING,
                        parameters?.getOrNull(0)?.value ?: ""
                    )
                )
                else -> emptyArray()
            }
        }
    }
}
