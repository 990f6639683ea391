package com.drarefen.epos.events

/**
 * Base of every event decoded from the event poll: the time the server raised it and its name,
 * such as "DeviceStateChangedEvent".
 */
open class Event(val timestamp: Long, val name: String) {
    override fun toString(): String = "$name@$timestamp"
}
