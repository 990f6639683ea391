/*
 * Holds a status message parsed from JSON and passes it between Android components as a
 * Parcelable. The JSON constructor reads every field with org.json's opt getters, so a missing key
 * becomes an empty string, false or 0, and a missing playbackPolicy object becomes a policy with
 * every flag false. Parcelling is positional: writeToParcel and CREATOR.createFromParcel must list
 * fields in the same order. The nested PlaybackPolicy is written last and read back by its own
 * creator from the same parcel position.
 */
package com.drarefen.epos.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class SonosStatus(
        val namespace: String,
        val houseHoldId: String,
        val groupId: String,
        val playerId: String,
        val cmdId: String,
        val response: String,
        val success: Boolean,
        val type: String,
        val itemId: String,
        val playbackState: String,
        val positionMillis: Int,
        val previousItemId: String,
        val previousPositionMillis: Int,
        val queueVersion: String,
        val repeat: Boolean,
        val repeatOne: Boolean,
        val crossFade: Boolean,
        val shuffle: Boolean,
        val playbackPolicy: PlaybackPolicy
) : Parcelable {

    /**
     * This constructor does not throw on absent keys; each one silently takes its default value,
     * so callers cannot tell a missing value from a real empty string, false or 0.
     */
    constructor(json: JSONObject) : this(json.optString("namespace"),
            json.optString("houseHoldId"),
            json.optString("groupId"),
            json.optString("playerId"),
            json.optString("cmdId"),
            json.optString("response"),
            json.optBoolean("success"),
            json.optString("type"),
            json.optString("itemId"),
            json.optString("playbackState"),
            json.optInt("positionMillis"),
            json.optString("previousItemId"),
            json.optInt("previousPositionMillis"),
            json.optString("queueVersion"),
            json.optBoolean("repeat"),
            json.optBoolean("repeatOne"),
            json.optBoolean("crossFade"),
            json.optBoolean("shuffle"),
            PlaybackPolicy(json.optJSONObject("playbackPolicy") ?: JSONObject()))

    override fun describeContents() = 0

    /**
     * Fields are written in constructor order, and booleans are written as the ints 1 or 0. To add
     * a field, insert it at the same position here and in createFromParcel, or every later value
     * will be read into the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeString(namespace)
        dest.writeString(houseHoldId)
        dest.writeString(groupId)
        dest.writeString(playerId)
        dest.writeString(cmdId)
        dest.writeString(response)
        dest.writeInt(if (success) 1 else 0)
        dest.writeString(type)
        dest.writeString(itemId)
        dest.writeString(playbackState)
        dest.writeInt(positionMillis)
        dest.writeString(previousItemId)
        dest.writeInt(previousPositionMillis)
        dest.writeString(queueVersion)
        dest.writeInt(if (repeat) 1 else 0)
        dest.writeInt(if (repeatOne) 1 else 0)
        dest.writeInt(if (crossFade) 1 else 0)
        dest.writeInt(if (shuffle) 1 else 0)
        // The policy's eight ints follow shuffle directly, with no marker or length, so the reader
        // must call PlaybackPolicy.createFromParcel at exactly this point.
        playbackPolicy.writeToParcel(dest, 0)
    }

    data class PlaybackPolicy(
            val allowCrossfade: Boolean,
            val allowResume: Boolean,
            val allowSeek: Boolean,
            val allowSkip: Boolean,
            val allowSkipBack: Boolean,
            val allowShuffle: Boolean,
            val allowRepeat: Boolean,
            val allowRepeatOne: Boolean
    ) : Parcelable {
        /**
         * Each permission defaults to false, so a policy object that is empty or missing allows
         * nothing.
         */
        constructor(json:JSONObject):this(json.optBoolean("allowCrossfade"),
        json.optBoolean("allowResume"),
        json.optBoolean("allowSeek"),
        json.optBoolean("allowSkip"),
        json.optBoolean("allowSkipBack"),
        json.optBoolean("allowShuffle"),
        json.optBoolean("allowRepeat"),
        json.optBoolean("allowRepeatOne"))

        override fun describeContents() = 0

        /**
         * Writes one int per flag, in declaration order, which is the order createFromParcel reads
         * them back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (allowCrossfade) 1 else 0)
            dest.writeInt(if (allowResume) 1 else 0)
            dest.writeInt(if (allowSeek) 1 else 0)
            dest.writeInt(if (allowSkip) 1 else 0)
            dest.writeInt(if (allowSkipBack) 1 else 0)
            dest.writeInt(if (allowShuffle) 1 else 0)
            dest.writeInt(if (allowRepeat) 1 else 0)
            dest.writeInt(if (allowRepeatOne) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<PlaybackPolicy> {
            override fun createFromParcel(parcel: Parcel): PlaybackPolicy {

                // Any nonzero int reads as true, which matches the 1 or 0 written by
                // writeToParcel.
                return PlaybackPolicy(
                        parcel.readInt()!=0,
                        parcel.readInt()!=0,
                        parcel.readInt()!=0,
                        parcel.readInt()!=0,
                        parcel.readInt()!=0,
                        parcel.readInt()!=0,
                        parcel.readInt()!=0,
                        parcel.readInt()!=0
                )
            }

            override fun newArray(size: Int): Array<PlaybackPolicy?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The Parcelable framework looks up a member named CREATOR, so this name must not change.
     */
    companion object CREATOR : Parcelable.Creator<SonosStatus> {
        override fun createFromParcel(parcel: Parcel): SonosStatus {
            // Reads mirror writeToParcel exactly; for example, reading an int where a string was
            // written shifts every later field. The !! checks hold because the non-null String
            // properties are always written as non-null strings.
            return SonosStatus(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()!=0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt()!=0,
                    parcel.readInt()!=0,
                    parcel.readInt()!=0,
                    parcel.readInt()!=0,
                    PlaybackPolicy.createFromParcel(parcel)
            )
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<SonosStatus?> {
            return arrayOfNulls(size)
        }
    }

}
