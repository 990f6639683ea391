/*
 * Exposes a device's IPv4 network details as raw strings, read from core states on each access
 * with no parsing or validation. The implementing object must be a Device for the casts to
 * succeed.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue

interface Networkv4Feature : OGPFeature {
    companion object {
         const val FEATURE_NAME = "networkv4"
    }

    // STATE

    val networkMac: String
        get() {
            return stateValue("core:NetworkMacState", this as Device)
        }

    val ipv4: String
        get() {
            return stateValue("core:Ipv4State", this as Device)
        }

    val networkMask: String
        get() {
            return stateValue("core:NetworkMaskState", this as Device)
        }

    val networkGateway: String
        get() {
            return stateValue("core:NetworkGatewayState", this as Device)
        }
}
