package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.Protocol
import org.json.JSONObject

/**
 * [Device]
 *
 * Dimmer lamp with Color Temperature management
 *
 */
open class DimmerColorTemperatureLight(
    json: JSONObject) : DimmerHueSatOrCTLight(json) {

    /**
     * Apply set color temperature
     *
     * @param temperature       Color temperature
     * @param label             The launcher identification string
     *
     * @return                  label which is notify when device state is synchronized
     */
    fun applySetColorTemperature(temperature: Int, label: String?) =
        applyWithCommand(DeviceCommandUtils.getCommandForLightTemperature(temperature), label, false)

    /**
     * Only IO lights with a non-zero intensity send both commands together. Every other case,
     * including intensity 0, goes to the parent implementation.
     */
    override fun setTemperatureColorAndIntensity(
        temperature: Int,
        intensity: Int,
        timer: Int,
        label: String?
    ) =
        // on IO, the light temperature is sent together with the intensity
        if (isProtocol(Protocol.IO)
            && intensity != 0
        ) {
            // The temperature command is added before the intensity one. A timer above 0 uses the
            // timed variant with end intensity 0; zero or negative timers use plain setIntensity.
            val commands = mutableListOf<Command>().apply {
                // setLightTemperature
                add(DeviceCommandUtils.getCommandForLightTemperature(temperature))
                // set the Intensity
                if (timer > 0) {
                    // setIntensityWithTimer
                    add(
                        DeviceCommandUtils.getCommandForSetIntensityWithTime(
                            intensity, timer, 0
                        )
                    )
                } else {
                    // setIntensity
                    add(DeviceCommandUtils.getCommandForIntensity(intensity))
                }
            }
            // Both commands go in one apply call with force false, sharing a single label.
            applyWithCommand(commands, label, false)
        } else {
            super.setTemperatureColorAndIntensity(temperature, intensity, timer, label)
        }

}
