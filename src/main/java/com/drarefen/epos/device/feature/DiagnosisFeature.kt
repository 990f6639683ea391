package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.extension.device.toSafeJSONObject
import org.json.JSONObject

interface DiagnosisFeature: OGPFeature {

    data class ErrorState(
        val key: String,
        val message: String
    ) {
        /**
         * optString turns missing keys into empty strings, so an ErrorState is built even from an
         * empty object.
         */
        constructor(jsonObject: JSONObject) : this(jsonObject.optString("key"), jsonObject.optString("message"))
    }

    /**
     * Returns the current errors, read from the error state as a JSON array.
     */
    fun getCurrentErrorsState(): List<ErrorState> {
        val state = "core:ErrorState".stateValue(this as Device).toSafeJSONArray()
        val errors = arrayListOf<ErrorState>()
        for (i in 0 until state.length()) {
            // Entries that are not JSON objects become an ErrorState with empty key and message.
            // The result therefore has the same length as the array.
            errors.add(ErrorState(state.optJSONObject(i) ?: JSONObject()))
        }
        return errors
    }

    /**
     * Returns the current error, read from the error state as a single JSON object.
     */
    fun getCurrentErrorState(): ErrorState {
        // Reads the same state as getCurrentErrorsState, but parses it as one object rather than
        // an array.
        return ErrorState("core:ErrorState".stateValue(this as Device).toSafeJSONObject())
    }

    /**
     * Returns the signal quality state as an integer.
     */
    fun getCurrentSignalQuality(): Int {
        return "core:SignalQualityState".state(this as Device).toInt()
    }

    companion object {

        const val FEATURE_NAME = "diagnosis"

    }

}
