package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command

interface DiscoveryFeature: OGPFeature {

    /**
     * Applies a discover command on this device.
     */
    fun applyDiscover(actionLabel: String?): String {
        val command = Companion.commandForDiscover
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    /**
     * commandForDiscover is a getter, so every access builds a new parameterless "discover"
     * Command rather than reusing one.
     */
    companion object {

        const val FEATURE_NAME = "discovery"

        /**
         * Returns a command to perform a device discovery.
         */
        val commandForDiscover: Command get() = Command("discover")
    }

}
