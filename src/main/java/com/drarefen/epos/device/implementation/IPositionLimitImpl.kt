/*
 * Builds position-limit commands and sends them through the implementing Device. Each apply method
 * first builds a Command with the matching getCommandFor method. It then casts this to Device,
 * passes the command to applyWithCommand and returns that call's String result. Because of the
 * cast, only Device subclasses can use these methods; any other implementer gets a
 * ClassCastException.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

interface IPositionLimitImpl {

    fun applySetPositionLimitation(upLimit: Boolean, label: String?): String {
        val setPositionLimitationCommand = getCommandForSetPositionLimitation(upLimit)
        return (this as Device).applyWithCommand(setPositionLimitationCommand, label, false)
    }

    fun applySetPositionNoLimit(isUp: Boolean, timeoutValueInMs: Int, label: String?): String {
        val setPositionNoLimitCommand = getCommandForSetPositionNoLimit(isUp, timeoutValueInMs)
        return (this as Device).applyWithCommand(setPositionNoLimitCommand, label, false)
    }
    /**
     * Adds one STRING parameter: true gives "limit up" and false gives "limit down".
     */
    fun getCommandForSetPositionLimitation(upLimit: Boolean): Command {
        val commandSetPositionLimitation = Command("setPositionLimitation")
        commandSetPositionLimitation.addParameter(
            CommandParameter(
                if (upLimit) "limit up" else "limit down",
                CommandParameter.Type.STRING
            )
        )
        return commandSetPositionLimitation
    }

    /**
     * Parameters are added in order, direction first and then timeout. For example, (true, 5000)
     * gives setPositionNoLimit with "up" as a STRING and "5000" as an INTEGER.
     */
    fun getCommandForSetPositionNoLimit(upLimit: Boolean, timeoutValueInMs: Int): Command {
        val commandSetPositionNoLimit = Command("setPositionNoLimit")
        commandSetPositionNoLimit.addParameter(
            CommandParameter(
                if (upLimit) "up" else "down",
                CommandParameter.Type.STRING
            )
        )
        commandSetPositionNoLimit.addParameter(
            CommandParameter(
                timeoutValueInMs.toString(),
                CommandParameter.Type.INTEGER
            )
        )
        return commandSetPositionNoLimit
    }
}
