package com.drarefen.epos.models

import org.json.JSONObject

/**
 * One value of a device state's history: the value at a time ("when", unix time in ms).
 */
class DeviceStateHistoryValue : EPBaseHistoryValue {

    /** Unit a consumption value is counted in. */
    enum class ConsumtionUnitType {
        unknown,
        wh,
        kwh,
        abs;

        companion object {
            /**
             * Matching ignores case; any other text gives unknown.
             */
            @JvmStatic
            fun fromString(unit: String?): ConsumtionUnitType =
                values().firstOrNull { it.name.equals(unit, ignoreCase = true) } ?: unknown
        }
    }

    var value: Float = 0f
    var stringValue: String? = null
    var `when`: Long = 0L
    var consumtionType: ConsumtionUnitType = ConsumtionUnitType.unknown

    /**
     * Reads "value" (kept as number and as text), "when" and "unit". A null [json] gives an empty
     * value.
     */
    constructor(json: JSONObject?) : super() {
        if (json != null) {
            stringValue = json.opt("value")?.takeUnless { it == JSONObject.NULL }?.toString()
            value = stringValue?.toFloatOrNull() ?: 0f
            `when` = json.optLong("when")
            consumtionType = ConsumtionUnitType.fromString(json.optString("unit"))
        }
    }

    /**
     * A copy of [other].
     */
    constructor(other: DeviceStateHistoryValue) : super() {
        value = other.value
        stringValue = other.stringValue
        `when` = other.`when`
        consumtionType = other.consumtionType
    }

    override fun toString(): String = "${stringValue ?: value}@$`when`"
}
