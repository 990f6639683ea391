/*
 * Small list helpers: a vararg add, null-tolerant size and index checks, and a collector that
 * turns each command into device states through a caller-supplied function.
 */
package com.drarefen.epos.extension.list

import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

fun <T> MutableList<T>.add(vararg value: T) {
    if (value.isNotEmpty()) addAll(value)
}

fun List<Command>?.filterCommands(call: (String, List<CommandParameter>?) -> Array<DeviceState>): List<DeviceState> {
    return if (!isNullOrEmpty()) {
        this.run {
            val deviceStates = mutableListOf<DeviceState>()
            this.forEach {
                val commandName = it.commandName
                val parameters = it.parameters
                // Each command's name and parameters go to call; states with an empty name are
                // dropped and the rest are spread into the vararg add.
                deviceStates.add(*call(commandName, parameters).filter { it.name.isNotEmpty() }.toTypedArray())
            }
            deviceStates
        }
    } else {
        emptyList()
    }
}

fun <T> MutableList<T>.addList(list: List<T>): MutableList<T> {
    this.addAll(list)
    return this
}

fun <T> List<T?>.getSafe(index: Int): T? {
    // An index equal to or past the size gives null instead of throwing; with size 3, index 3
    // gives null.
    return if (isEmpty()|| index> size - 1) null else this[index]
}

fun List<CommandParameter>?.hasMinParamsSize(size: Int): Boolean {
    // A null or empty list is false even when the required size is zero.
    return !isNullOrEmpty() && this.size >= size
}
