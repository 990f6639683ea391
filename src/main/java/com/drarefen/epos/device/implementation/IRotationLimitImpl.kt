/*
 * Provides the reverseDirection command, which takes no parameters, and sends it through
 * applyWithCommand on the implementing Device; the cast fails for implementers that are not a
 * Device.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command

interface IRotationLimitImpl {

    fun applyReverseDirection(label : String?) : String{
        val reverseDirectionCommand = getCommandForReverseDirection()
        return (this as Device).applyWithCommand(reverseDirectionCommand, label, false)
    }


    fun getCommandForReverseDirection(): Command {
        return Command("reverseDirection")
    }
}
