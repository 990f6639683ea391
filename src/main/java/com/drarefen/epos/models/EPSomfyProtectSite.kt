/*
 * Models a security site read from a JSON object and passed between Android components as a
 * Parcel, with nested Diagnosis and Profile records. createFromJSON fills missing strings with
 * empty strings, a missing diagnosis with null and a missing profiles array with an empty list.
 * writeToParcel and CREATOR.createFromParcel must agree field for field and in the same order:
 * four strings, a presence flag with an optional diagnosis, a profile count followed by that many
 * profiles, the shutter flag as an int, then the label. A change to one side needs the matching
 * change on the other.
 */
package com.drarefen.epos.models

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

data class EPSomfyProtectSite(
    val siteId: String,
    val securityLevel: String,
    val diagnosisStatus: String,
    val diagnosisMessage: String,
    val diagnosis: Diagnosis?,
    val profiles: List<Profile>,
    val shutterAutomaticEnabled: Boolean,
    val label: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(siteId)
        dest.writeString(securityLevel)
        dest.writeString(diagnosisStatus)
        dest.writeString(diagnosisMessage)
        // A 1 or 0 marker comes before the optional diagnosis so the reader knows whether
        // Diagnosis fields follow; createFromParcel reads this int before deciding.
        if (diagnosis != null) {
            dest.writeInt(1)
            diagnosis.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // The count is written first so the reader knows how many profiles to read back; for two
        // profiles the Parcel holds 2, then two type and enabled pairs.
        dest.writeInt(profiles.size)
        profiles.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(if (shutterAutomaticEnabled) 1 else 0)
        dest.writeString(label)
    }

    companion object {
        @JvmStatic
        fun createFromJSON(json: JSONObject): EPSomfyProtectSite {
            val siteId = json.optString("siteId", "")
            val securityLevel = json.optString("securityLevel", "")
            val diagnosisStatus = json.optString("diagnosisStatus", "")
            val diagnosisMessage = json.optString("diagnosisMessage", "")

            // optJSONObject gives null when the key is absent or not an object, and
            // Diagnosis.createFromJSON turns that null into a null diagnosis.
            val diagnosis = Diagnosis.createFromJSON(json.optJSONObject("diagnosis"))

            // An array entry that is not an object is replaced by an empty JSONObject, so it still
            // yields a Profile with type "" and enabled false, keeping the list as long as the
            // array.
            val profiles = json.optJSONArray("profiles")?.let { jsonArray ->
                (0 until jsonArray.length()).map { index ->
                    Profile.createFromJSON(jsonArray.optJSONObject(index) ?: JSONObject())
                }.filterNotNull()
            } ?: emptyList()

            // Without a default, optBoolean gives false when the key is missing or cannot be read
            // as a boolean.
            val shutterAutomaticEnabled = json.optBoolean("shutterAutomaticEnabled")
            // optString without a fallback gives "" for a missing key in org.json, matching the
            // other string fields.
            val label = json.optString("label")

            return EPSomfyProtectSite(
                siteId,
                securityLevel,
                diagnosisStatus,
                diagnosisMessage,
                diagnosis,
                profiles,
                shutterAutomaticEnabled,
                label
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<EPSomfyProtectSite> {
            override fun createFromParcel(source: Parcel): EPSomfyProtectSite {
                // The !! holds only because writeToParcel writes these from non-null String
                // fields; the reads must follow the write order exactly.
                val siteId = source.readString()!!
                val securityLevel = source.readString()!!
                val diagnosisStatus = source.readString()!!
                val diagnosisMessage = source.readString()!!
                val diagnosis = if (source.readInt() != 0) Diagnosis.CREATOR.createFromParcel(source) else null
                val profilesSize = source.readInt()
                // Capacity is set from the count written by writeToParcel, so the list does not
                // grow while filling.
                val profiles = ArrayList<Profile>(profilesSize)
                for (i in 0 until profilesSize) {
                    profiles.add(Profile.CREATOR.createFromParcel(source))
                }
                val shutterAutomaticEnabled = source.readInt() != 0
                val label = source.readString()!!

                return EPSomfyProtectSite(
                    siteId,
                    securityLevel,
                    diagnosisStatus,
                    diagnosisMessage,
                    diagnosis,
                    profiles,
                    shutterAutomaticEnabled,
                    label
                )
            }

            override fun newArray(size: Int): Array<EPSomfyProtectSite?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Diagnosis(
        val mainStatus: String,
        val mainMessage: String,
    ): Parcelable {
        override fun describeContents(): Int = 0

        /**
         * mainStatus is written before mainMessage, the same order CREATOR reads them back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(mainStatus)
            dest.writeString(mainMessage)
        }

        companion object {
            @JvmStatic
            fun createFromJSON(json: JSONObject?): Diagnosis? {
                return json?.let {
                    val mainStatus = it.optString("mainStatus", "")
                    val mainMessage = it.optString("mainMessage", "")
                    Diagnosis(mainStatus, mainMessage)
                }
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<Diagnosis> {
                override fun createFromParcel(source: Parcel): Diagnosis {
                    val mainStatus = source.readString()!!
                    val mainMessage = source.readString()!!
                    return Diagnosis(mainStatus, mainMessage)
                }

                override fun newArray(size: Int): Array<Diagnosis?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Profile(
        val type: String,
        val enabled: Boolean
    ): Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            // Stored as 1 or 0; createFromParcel treats any non-zero int as true.
            dest.writeInt(if (enabled) 1 else 0)
        }

        companion object {
            @JvmStatic
            fun createFromJSON(json: JSONObject?): Profile? {
                return json?.let {
                    val type = it.optString("type", "")
                    // A missing or unreadable enabled key yields false, and a missing type yields
                    // "".
                    val enabled = it.optBoolean("enabled", false)
                    Profile(type, enabled)
                }
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<Profile> {
                override fun createFromParcel(source: Parcel): Profile {
                    val type = source.readString()!!
                    val enabled = source.readInt() != 0
                    return Profile(type, enabled)
                }

                override fun newArray(size: Int): Array<Profile?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
