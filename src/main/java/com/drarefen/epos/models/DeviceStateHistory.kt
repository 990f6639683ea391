/*
 * Holds a device state's recorded values, how they were historized and their unit, all read from
 * one JSON object. Missing keys give an empty list, 0 or an empty string.
 */
package com.drarefen.epos.models

import org.json.JSONArray
import org.json.JSONObject

data class DeviceStateHistory(
    val historyValue: List<DeviceStateHistoryValue>,
    val historizationMethod: Int,
    val deviceUnit: String
) {

    constructor(json: JSONObject) : this(
        parseHistoryValues(json.optJSONArray("historyValues")),
        json.optInt("historizationMethod"),
        json.optString("deviceUnit")
    )

    companion object {
        private fun parseHistoryValues(array: JSONArray?): List<DeviceStateHistoryValue> {
            if (array == null) return listOf()
            val values: MutableList<DeviceStateHistoryValue> = mutableListOf()

            val valueClass = DeviceStateHistoryValue::class.java

            // Each entry is built by reflection through a JSONObject constructor. If that
            // constructor is absent, the first lookup throws and an empty list is returned.
            try {
                for (i in 0 until array.length()) {
                    val value = valueClass
                        .getConstructor(JSONObject::class.java)
                        .newInstance(array.optJSONObject(i))
                    values.add(value)
                }
            } catch (e: NoSuchMethodException) { }

            return values
        }
    }
}
