package com.drarefen.epos.models.local

import com.drarefen.epos.models.CommandParameter

/**
 * How long the server should take to run a command on a one-way device.
 */
sealed class ServerExecTime {
    /** The device's own timing; no parameter is added to the command. */
    object Default : ServerExecTime()

    /** Run over [seconds] seconds. */
    class TimeInSeconds(val seconds: Int) : ServerExecTime()
}

/**
 * The command parameter carrying the duration: an INTEGER with the number of seconds.
 */
fun ServerExecTime.TimeInSeconds.toCommandParameter(): CommandParameter =
    CommandParameter(seconds.toString(), CommandParameter.Type.INTEGER)
