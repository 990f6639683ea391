package com.drarefen.epos.models

/**
 * A command to run on a device of [protocol] after [timeDelayInSeconds] seconds.
 */
class DelayCommand(
    val command: Command,
    val protocol: Protocol,
    val label: String?,
    val timeDelayInSeconds: Int
)
