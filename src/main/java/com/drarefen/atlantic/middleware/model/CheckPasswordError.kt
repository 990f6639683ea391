package com.drarefen.atlantic.middleware.model

/**
 * Error returned when a password check fails
 */
class CheckPasswordError {
    /**
     * Both fields default to empty strings, never null.
     */
    var key: String = ""

    var label: String = ""

}
