/*
 * Turns lists of node entries into addNodeEntry or deleteNodeEntry commands, one command per
 * entry, each carrying the entry as its single string parameter. It passes them as one batch to
 * the inherited applyWithCommand and returns that call's String result. deleteAllEntries goes
 * through the single-command overload instead, and sent commands yield no predicted device states.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import java.util.Collections

/** Device that manages configuration groups. */
class GroupConfiguration(json: JSONObject) : Device(json) {
    fun applyAddNodeEntry(entries: List<String>, label: String?): String {

        val commands = entries.map { parameter ->
            val command = Command("addNodeEntry")
            command.addParameter(CommandParameter(parameter, CommandParameter.Type.STRING))
            return@map command
        }

        // Both entry batches pass false as the third argument to applyWithCommand; an empty
        // entries list becomes an empty command list.
        return applyWithCommand(commands, label, false)
    }

    fun applyDeleteNodeEntry(entries: List<String>, label: String?): String {

        val commands = entries.map { parameter ->
            val command = Command("deleteNodeEntry")
            command.addParameter(CommandParameter(parameter, CommandParameter.Type.STRING))
            return@map command
        }

        return applyWithCommand(commands, label, false)
    }

    fun applyDeleteAllEntries(label: String?): String {

        val command = Command("deleteAllEntries")
        return applyWithCommand(command, label)
    }

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = Collections.emptyList<DeviceState>()
}
