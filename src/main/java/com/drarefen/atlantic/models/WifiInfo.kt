/*
 * Parses the Wi-Fi section of a QR code, keyed by W, $S and $P, into MAC, SSID and password.
 */
package com.drarefen.atlantic.models

import com.drarefen.atlantic.extensions.matchValue

import java.io.Serializable

class WifiInfo(content: String) : Serializable {
    val mac = content.matchValue("W:(.*)\\${'$'}S")
    val ssid = content.matchValue("\\${'$'}S:(.*)\\${'$'}P")
    val password = content.matchValue("\\${'$'}P:(.*)")

    /**
     * The MAC is optional; only the SSID and password must be found.
     */
    val isValid: Boolean =
        ssid != null && password != null

    override fun toString(): String {
        return "MAC : $mac\n" +
                "SSID : $ssid\n" +
                "Password : $password\n" +
                "isValid : $isValid"
    }
}
