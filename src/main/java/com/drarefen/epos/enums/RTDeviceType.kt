package com.drarefen.epos.enums

/**
 * A device type of a one-way (RT) protocol, named by its widget.
 */
interface RTDeviceType {
    val widget: String
}
