/*
 * Lists the in-app video tutorials, each with a title, a description and a raw video. One entry
 * also has two array resources. The enum is Parcelable by writing only its ordinal, and CREATOR
 * reads that ordinal back through values(). Parcels therefore depend on the declaration order of
 * the constants.
 */
package com.drarefen.atlantic.models

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.ArrayRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes

import com.drarefen.atlantic.R

/**
 * timesOfOccurrence and strings default to 0, which is not a resource ID; they are var, so an
 * assignment changes the shared constant everywhere.
 */
enum class Tutorial(@StringRes val title: Int, @StringRes val description: Int, @RawRes val video: Int, @ArrayRes var timesOfOccurrence: Int = 0, @ArrayRes var strings: Int = 0):
    Parcelable {
    HOME(
        R.string.onboarding_step_1_title,
        R.string.onboarding_step_1_description,
        R.raw.video_home
    ),
    CONSUMPTION(
        R.string.onboarding_step_3_title,
        R.string.onboarding_step_3_description,
        R.raw.video_consumption
    ),
    ASSISTANT_MES(
        R.string.settings_tutorial_prog_assistant,
        R.string.assisted_time_program_tutorial_explanations,
        R.raw.video_mes
    ),
    ASSISTANT_TARIFF_HP_HC(
        R.string.tariff_hc_hp,
        R.string.customized_pricing_hc_hp,
        R.raw.video_hp_hc,
        R.array.tutorial_pricing_hc_hp_times,
        R.array.tutorial_pricing_hc_hp_strings);

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tutorial> {

        /**
         * An int outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         */
        override fun createFromParcel(parcel: Parcel) = Tutorial.values()[parcel.readInt()]

        override fun newArray(size: Int) = arrayOfNulls<Tutorial>(size)
    }
}
