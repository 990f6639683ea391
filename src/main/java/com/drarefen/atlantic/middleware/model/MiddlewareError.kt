/*
 * A Throwable carrying a middleware fault, with fields Gson fills from the JSON keys named below.
 */
package com.drarefen.atlantic.middleware.model

import com.google.gson.annotations.SerializedName

class MiddlewareError : Throwable() {
    @SerializedName("gamFaultCode")
    var gamFaultCode: Int = 0

    @SerializedName("gamFaultType")
    var gamFaultType: String = ""

    /**
     * Read from the JSON key "message", not from errorMessage.
     */
    @SerializedName("message")
    var errorMessage: String = ""

    @SerializedName("error_code")
    var errorCode: String = ""

    var throwable: Throwable? = Throwable()
}
