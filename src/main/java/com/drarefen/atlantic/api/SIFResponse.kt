/*
 * Base reply carrying a message and a success flag, extended by the richer responses.
 */
package com.drarefen.atlantic.api

open class SIFResponse {
    var message: String = ""
    var success: Boolean = false

    constructor()

    constructor(message: String, success: Boolean) {
        this.message = message
        this.success = success
    }
}
