package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attribute
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

/**
 * Every member casts this to Device, so only a Device may implement this interface; any other
 * implementer fails with a ClassCastException.
 */
interface SpinControlFeature : OGPFeature {

    /**
     * @param label spin control action label
     * @return The action id
     */
    fun applySetTargetSpinSpeed(targetSpinSpeed: Int, label: String?): String {
        // The speed is sent as its decimal text with an INTEGER parameter type, so 800 goes out as
        // "800".
        return (this as Device).applyWithCommand(getCommandForTargetSpinSpeed(targetSpinSpeed), label)
    }

    /**
     * List<Integer> available target spin speeds
     */
    val availableTargetSpinSpeeds: List<Int>
        get() {
            // The available speeds come from a device state and can change at run time. The
            // supported speeds below come from a fixed attribute.
            val jsonArray = "core:AvailableTargetSpinSpeedsState".stateValue(this as Device).toSafeJSONArray()
            val availableTargetSpinSpeeds: MutableList<Int> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                // JSONArray.optInt gives 0 for an entry that is not a number, so such an entry
                // adds 0 to the list and is not skipped.
                availableTargetSpinSpeeds.add(jsonArray.optInt(i))
            }
            return availableTargetSpinSpeeds
        }

    /**
     * @return Recommended target spin speed
     */
    val recommendedTargetSpinSpeed: Int
        get() = "core:RecommendedTargetSpinSpeedState".state(this as Device).toInt()

    /**
     * @return List<Integer> of supported target spin speeds
     */
    val supportedTargetSpinSpeeds: List<Int>
        get() {
            // This list is read from an attribute, not a state, unlike the available speeds above.
            val jsonArray = "core:SupportedTargetSpinSpeeds".attributeValue(
                this as Device
            ).toSafeJSONArray()
            val supportedTargetSpinSpeeds: MutableList<Int> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                supportedTargetSpinSpeeds.add(jsonArray.optInt(i))
            }
            return supportedTargetSpinSpeeds
        }

    /**
     * @return Current target spin speed
     */
    val targetSpinSpeed: Int
        get() = "core:TargetSpinSpeedState".state(this as Device).toInt()

    /**
     * @return Current target spin speed lower bound
     */
    val targetSpinSpeedCurrentLowerBound: Int
        get() = "core:TargetSpinSpeedCurrentLowerBoundState".state(this as Device).toInt()

    /**
     * @return Current target spin speed upper bound
     */
    val targetSpinSpeedCurrentUpperBound: Int
        get() = "core:TargetSpinSpeedCurrentUpperBoundState".state(this as Device).toInt()

    /**
     * @return Target spin speed lower bound
     */
    val targetSpinSpeedLowerBound: Int
        get() = "core:TargetSpinSpeedLowerBound".attribute(this as Device).toInt()

    /**
     * @return Target spin speed upper bound
     */
    val targetSpinSpeedUpperBound: Int
        get() = "core:TargetSpinSpeedUpperBound".attribute(this as Device).toInt()

    /**
     * This is kept in the companion so a command can be built without a device instance.
     */
    companion object {
        const val FEATURE_NAME = "spinControl"

        /**
         * @param targetSpinSpeed target spin speed
         * @return Set target spin speed command
         */
        fun getCommandForTargetSpinSpeed(targetSpinSpeed: Int): Command =
            Command(
                "setTargetSpinSpeed",
                CommandParameter(
                    targetSpinSpeed.toString(),
                    CommandParameter.Type.INTEGER
                )
            )
    }
}
