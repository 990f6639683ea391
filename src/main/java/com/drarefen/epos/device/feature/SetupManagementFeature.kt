/*
 * Issues the shareSetup and joinSetup commands for a Device. Neither carries parameters, and both
 * go through the two-argument applyWithCommand call, whose String result is returned directly.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command

interface SetupManagementFeature : OGPFeature {

    fun applyShareSetup(actionLabel: String?): String {
        return (this as Device).applyWithCommand(getCommandForShareSetup(), actionLabel)
    }

    fun applyJoinSetup(actionLabel: String?): String {
        return (this as Device).applyWithCommand(getCommandForJoinSetup(), actionLabel)
    }

    companion object {
        const val FEATURE_NAME = "setupManagement"

        fun getCommandForShareSetup() =
            Command(name = "shareSetup")

        fun getCommandForJoinSetup() =
            Command(name = "joinSetup")
    }
}
