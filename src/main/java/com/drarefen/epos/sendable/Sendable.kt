package com.drarefen.epos.sendable

/**
 * A model that can be sent to the cloud API as JSON.
 */
interface Sendable {
    fun toJSON(): String
}
