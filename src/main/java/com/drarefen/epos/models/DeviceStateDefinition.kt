/*
 * Describes a device state's kind, its allowed values and its qualified name, built from a JSON
 * object and passed between Android components as a Parcelable. JSON parsing maps the "type" text
 * to an enum case regardless of case and falls back to UNKNOWN. Parceling writes the enum's
 * constant name, so createFromParcel can read it back with valueOf.
 */
package com.drarefen.epos.models

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray
import org.json.JSONObject

data class DeviceStateDefinition(
    val type: Type,
    val value: List<String>,
    val qualifiedName: String
) : Parcelable {

    enum class Type(private val value: String) {
        UNKNOWN(""),
        DATA_STATE("DataState"),
        DISCRETE_STATE("DiscreteState"),
        CONTINUOUS_STATE("ContinuousState");

        override fun toString(): String = value

        companion object {
            /**
             * Matching ignores case, so "datastate" gives DATA_STATE, and an empty or unlisted
             * string gives UNKNOWN.
             */
            fun fromString(value: String): Type =
                values().find { value.equals(it.toString(), true) } ?: UNKNOWN
        }
    }

    constructor(json: JSONObject) : this(
        Type.fromString(json.optString("type")),
        parseValues(json.optJSONArray("values")),
        json.optString("qualifiedName")
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Writes the constant name (DATA_STATE), not the toString text ("DataState"), because
            // Type.valueOf at read time only accepts constant names.
            writeString(type.name)
            writeStringList(value)
            writeString(qualifiedName)
        }
    }

    companion object {
        private fun parseValues(array: JSONArray?): List<String> {
            if (array == null) return listOf()
            val values: MutableList<String> = mutableListOf()

            for (i in 0 until array.length()) {
                values.add(array.optString(i))
            }

            return values
        }

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceStateDefinition> =
            object : Parcelable.Creator<DeviceStateDefinition> {
                // Fields are read in the same order writeToParcel writes them, so changing the
                // order on one side alone breaks reading.
                override fun createFromParcel(parcel: Parcel): DeviceStateDefinition =
                    DeviceStateDefinition(
                        Type.valueOf(parcel.readString()!!),
                        parcel.createStringArrayList()!!,
                        parcel.readString()!!
                    )

                override fun newArray(size: Int): Array<DeviceStateDefinition?> = arrayOfNulls(size)
            }
    }
}
