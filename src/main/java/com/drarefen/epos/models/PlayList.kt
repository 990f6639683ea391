/*
 * A playlist value built from JSON and passed between Android components as a Parcelable;
 * writeToParcel and CREATOR must agree on field order.
 */
package com.drarefen.epos.models

import android.os.Parcel
import android.os.Parcelable

import com.drarefen.epos.extension.asStringList

import org.json.JSONObject

data class PlayList(
    val title: String,
    val streamURI: String,
    val albumArtURIs: List<String>
) : Parcelable {
    constructor(json: JSONObject) : this(
        json.optString("title"),
        json.optString("streamURI"),
        json.optJSONArray("albumArtURIs").asStringList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written as title, streamURI, then albumArtURIs, and createFromParcel reads
        // them back in exactly this order; reordering either side scrambles the fields.
        parcel.writeString(title)
        parcel.writeString(streamURI)
        parcel.writeStringList(albumArtURIs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayList> {
            override fun newArray(size: Int): Array<PlayList?> {
                return arrayOfNulls(size)
            }

            // The non-null assertions throw if a string or the list reads back as null, for
            // example from a parcel that writeToParcel did not write.
            override fun createFromParcel(source: Parcel): PlayList? {
                return PlayList(
                    title = source.readString()!!,
                    streamURI = source.readString()!!,
                    albumArtURIs = source.createStringArrayList()!!
                )
            }
        }
    }
}
