/*
 * Maps integer codes to DeviceType entries; any unlisted code, such as 5, resolves to
 * TYPE_UNKNOWN.
 */
package com.drarefen.epos.enums

enum class DeviceType(val value: Int) {
    TYPE_UNKNOWN(0),
    TYPE_ACTUATOR(1),
    TYPE_SENSOR(2),
    TYPE_VIDEO_SYSTEM(3),
    TYPE_REMOTER_CONTROLLER(4),
    TYPE_GROUP(7);
    companion object {
        fun fromValue(value: Int): DeviceType {
            return values().find { it.value == value } ?: TYPE_UNKNOWN
        }
    }
}
