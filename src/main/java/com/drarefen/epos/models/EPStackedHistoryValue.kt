package com.drarefen.epos.models

import org.json.JSONArray
import org.json.JSONObject

/**
 * Model of stacked history data
 *
 * @constructor Constructor of EPStackedHistoryValue model
 * @param json The data which will fill this model. Can be null to set default values
 */
class EPStackedHistoryValue @JvmOverloads constructor(
    json: JSONObject? = null
) : EPBaseHistoryValue() {
    /**
     * List containing the values.
     */
    private val valuesList = ArrayList<Double>()
    /**
     * List containing the values.
     */
    val values: List<Double>
        get() = valuesList

    /**
     * List containing the values as strings.
     */
    private val valuesStringList = ArrayList<String>()
    /**
     * List containing the values as strings.
     */
    val valuesString: List<String>
        get() = valuesStringList

    /**
     * List containing the min values.
     */
    private val minList = ArrayList<Double>()
    /**
     * List containing the min values.
     */
    val min: List<Double>
        get() = minList

    /**
     * List containing the max values.
     */
    private val maxList = ArrayList<Double>()
    /**
     * List containing the max values.
     */
    val max: List<Double>
        get() = maxList

    /**
     * List containing the samples.
     */
    private val samplesList = ArrayList<Int>()
    /**
     * List containing the samples.
     */
    val samples: List<Int>
        get() = samplesList

    /**
     * Date
     */
    var date = Long.MAX_VALUE

    /**
     * With null json, or with any array missing, the matching list stays empty. Each list is
     * filled on its own, so their lengths can differ.
     */
    init {
        if (json != null) {
            val jsonArrayValues: JSONArray? = json.optJSONArray("values")
            val jsonArrayMin: JSONArray? = json.optJSONArray("minValues")
            val jsonArrayMax: JSONArray? = json.optJSONArray("maxValues")
            val jsonArraySamples: JSONArray? = json.optJSONArray("samples")
            if (jsonArrayValues != null) {
                val jsonArrayLength = jsonArrayValues.length()
                for (i in 0 until jsonArrayLength) {
                    // Entries that are not numeric become Double.MAX_VALUE instead of being
                    // skipped, which keeps the indices aligned with the JSON array.
                    val value = jsonArrayValues.optDouble(i, Double.MAX_VALUE)
                    addValue(value)
                    // The same entry is also stored as text, for example 2.5 becomes "2.5". This
                    // gives values and valuesString equal length, with the same index in each.
                    val valueString = jsonArrayValues.optString(i, "")
                    addValue(valueString)
                }
            }
            if (jsonArrayMin != null) {
                val jsonArrayLength = jsonArrayMin.length()
                for (i in 0 until jsonArrayLength) {
                    val value = jsonArrayMin.optDouble(i, Double.MAX_VALUE)
                    addMin(value)
                }
            }
            if (jsonArrayMax != null) {
                val jsonArrayLength = jsonArrayMax.length()
                for (i in 0 until jsonArrayLength) {
                    val value = jsonArrayMax.optDouble(i, Double.MAX_VALUE)
                    addMax(value)
                }
            }
            if (jsonArraySamples != null) {
                val jsonArrayLength = jsonArraySamples.length()
                for (i in 0 until jsonArrayLength) {
                    // Entries that are not integers become Int.MAX_VALUE, which keeps the
                    // positions aligned.
                    val sample = jsonArraySamples.optInt(i, Int.MAX_VALUE)
                    addSamples(sample)
                }
            }
            // Long.MAX_VALUE is the same default as when no json is given, so it means no date.
            date = json.optLong("when", Long.MAX_VALUE)
        }
    }

    /**
     * This String overload fills only valuesString and the Double overload fills only values.
     * Callers must add to both to keep them index-aligned.
     */
    fun addValue(value: String):Boolean {
        return valuesStringList.add(value)
    }

    fun addValue(value: Double):Boolean {
        return valuesList.add(value)
    }

    fun addMin(min: Double):Boolean {
        return minList.add(min)
    }

    fun addMax(max: Double):Boolean {
        return maxList.add(max)
    }

    fun addSamples(samples: Int):Boolean {
        return samplesList.add(samples)
    }
}
