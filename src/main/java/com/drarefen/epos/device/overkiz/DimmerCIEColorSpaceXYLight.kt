package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.feature.DimmingFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeFloat
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * [Device]
 *
 * Dimmer lamp with CIE ColorSpace XY management
 *
 */
open class DimmerCIEColorSpaceXYLight(json: JSONObject):
    Device (json),
    OnOffFeature,
    DimmingFeature {

    /**
     * Raw state string, returned without parsing or validation.
     */
    val colorMode: String
        get() = "core:ColorModeState".stateValue(this)

    /**
     * @return            CieColorSpaceX state
     */
    val cieColorSpaceX: Float
        get() = "core:CieColorSpaceXState".stateValue(this).toSafeFloat(
            DEFAULT_CIE
        )

    /**
     * @return            CieColorSpaceY state
     */
    val cieColorSpaceY: Float
        get() = "core:CieColorSpaceYState".stateValue(this).toSafeFloat(
            DEFAULT_CIE
        )


    /**
     * Apply set CieXY
     *
     * @param x                 CIE x value
     * @param y                 CIE y value
     *
     * @param actionLabel
     * @param force
     *
     * @return                  label which is notify when device state is synchronized
     */
    fun applySetCieColorSpaceXY(x: Float, y:Float, actionLabel: String?, force: Boolean)=
        applyWithCommand(getCommandForSetCieColorSpaceXY(x, y), actionLabel, force)

    /**
     * Apply command setIntensityWithTimer
     *
     * @param intensity - intensity value
     * @param seconds - time in seconds
     * @param endIntensity - final intensity value
     * @param actionLabel
     * @param force
     *
     * @return                  label which is notify when device state is synchronized
     */
    fun applySetIntensityWithTimer(intensity: Int, seconds: Int, endIntensity: Int = 0, actionLabel: String?, force: Boolean = false) =
        applyWithCommand(getCommandForSetIntensityWithTimer(intensity, seconds, endIntensity), actionLabel, force)

    /**
     * States come from on/off commands first, then dimming, then CIE XY. A command recognised by
     * more than one of these contributes states from each.
     */
    override fun getStateFromCommandList(commandList: List<Command>) = mutableListOf<DeviceState>().apply {
        addAll(getOnOffFeatureStateFromCommandList( commandList))
        addAll(getDimmingFeatureStateFromCommandList( commandList))
        // The first parameter maps to X and the second to Y. listOfNotNull drops a missing
        // parameter or a null conversion, so a command carrying only x updates X alone.
        addAll( commandList.filterCommands { commandName, commandParameters ->
            when (commandName) {
                "setCieColorSpaceXY" ->
                    listOfNotNull(
                        commandParameters?.getOrNull(0)?.toDeviceState(
                            "core:CieColorSpaceXState"
                        ),
                        commandParameters?.getOrNull(1)?.toDeviceState(
                            "core:CieColorSpaceYState"
                        )
                    ).toTypedArray()
                else -> emptyArray()
            }
        })
    }

    companion object {
        /**
         * Returns a command to change the light color
         *
         * @param x                 CIE x value
         * @param y                 CIE y value
         * @return Command object to change the light color in CIE XY value
         */
        fun getCommandForSetCieColorSpaceXY(x: Float, y:Float) =
            DeviceCommandUtils.getCommandForSetCieColorSpaceXY(x, y)

        /**
         * Returns a command to change the light intensity over time
         *
         * @param intensity - intensity value
         * @param seconds - time in seconds
         * @param endIntensity - final intensity value
         * @return Command object to change the light intensity with a timer
         */
        fun getCommandForSetIntensityWithTimer(intensity: Int, seconds: Int, endIntensity: Int = 0) =
            DeviceCommandUtils.getCommandForSetIntensityWithTimer(intensity, seconds, endIntensity)

        /**
         * Fallback that toSafeFloat receives when reading the X and Y states. Changing it changes
         * what both getters return when a state is absent.
         */
        const val DEFAULT_CIE = 0.001f
    }


}
