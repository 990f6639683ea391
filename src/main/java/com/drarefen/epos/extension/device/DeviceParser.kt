/*
 * Pulls device fields out of JSON payloads into strings and model lists. Each function accepts
 * JSON that may be null and returns an empty string or an empty list rather than null, so callers
 * never have to check for missing input. The string readers try a top-level key first and fall
 * back to the nested "definition" object. The list readers walk a JSON array and pass each element
 * to a model constructor or to DeviceClassifier.fromString.
 */
package com.drarefen.epos.extension.device

import android.text.TextUtils
import com.drarefen.epos.enums.DeviceClassifier
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceCommandDefinition
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.DeviceStateDefinition
import org.json.JSONArray
import org.json.JSONObject

object DeviceParser {

    @JvmStatic
    fun parseDeviceUrl(jsonObject: JSONObject?): String = jsonObject?.optString("deviceURL") ?: ""

    @JvmStatic
    fun parseControllable(jsonObject: JSONObject?): String = jsonObject?.optString("controllableName") ?: ""

    @JvmStatic
    fun parseWidgetName(jsonObject: JSONObject?): String {
        if (jsonObject == null) return ""

        var widgetName = jsonObject.optString("widget")
        if (TextUtils.isEmpty(widgetName)) {
            widgetName = jsonObject.optJSONObject("definition")?.optString("widgetName") ?: ""
        }

        return widgetName
    }

    @JvmStatic
    fun parseUiClassName(jsonObject: JSONObject?): String {
        if (jsonObject == null) return ""

        var uiClassName = jsonObject.optString("uiClass")
        if (TextUtils.isEmpty(uiClassName)) {
            uiClassName = jsonObject.optJSONObject("definition")?.optString("uiClass") ?: ""
        }

        return uiClassName
    }

    @JvmStatic
    fun parseDeviceStates(jsonState: JSONArray?): List<DeviceState> {
        if (jsonState == null) return emptyList()

        return ArrayList<DeviceState>(jsonState.length()).apply {
            for (i in 0 until jsonState.length()) {
                // Elements that are not objects are not skipped here: optJSONObject returns null
                // for them, and that null goes to DeviceState, so the list has one entry per
                // element.
                val jsonObject = jsonState.optJSONObject(i)
                add(DeviceState(jsonObject))
            }
        }
    }

    @JvmStatic
    fun parseDeviceAttributes(jsonAttributes: JSONArray?): List<DeviceAttribute> {
        if (jsonAttributes == null) return emptyList()

        return ArrayList<DeviceAttribute>(jsonAttributes.length()).apply {
            for (i in 0 until jsonAttributes.length()) {
                val jsonObject = jsonAttributes.optJSONObject(i)
                // Elements that are not objects are dropped, so the result can be shorter than the
                // array.
                jsonObject ?: continue
                add(DeviceAttribute(jsonObject))
            }
        }
    }

    @JvmStatic
    fun parseDeviceCommandDefinition(jsonDefinition: JSONObject?): List<DeviceCommandDefinition> {
        if (jsonDefinition == null) return emptyList()

        // A missing "commands" key, or one that is not an array, returns an empty list early.
        val commands =
            jsonDefinition.optJSONArray("commands") ?: return emptyList()

        return ArrayList<DeviceCommandDefinition>().apply {
            for (i in 0 until commands.length()) {
                // Substituting an empty object keeps one definition per array element, in array
                // order.
                val definition = commands.optJSONObject(i) ?: JSONObject()
                add(DeviceCommandDefinition(definition))
            }
        }
    }

    @JvmStatic
    fun parseDeviceStateDefinition(jsonDefinition: JSONObject?): List<DeviceStateDefinition> {
        if (jsonDefinition == null) return emptyList()

        val states =
            jsonDefinition.optJSONArray("states") ?: return emptyList()

        return mutableListOf<DeviceStateDefinition>().apply {
            for (i in 0 until states.length()) {
                val definition = states.optJSONObject(i) ?: JSONObject()
                add(DeviceStateDefinition(definition))
            }
        }
    }

    @JvmStatic
    fun parseDeviceClassifier(jsonDefinition: JSONObject?): List<DeviceClassifier> {
        if (jsonDefinition == null) return emptyList()

        val classifiers =
            jsonDefinition.optJSONArray("uiClassifiers") ?: return emptyList()

        return mutableListOf<DeviceClassifier>().apply {
            for (i in 0 until classifiers.length()) {
                // Every element is read with optString, so each array entry yields exactly one
                // classifier.
                val classifier = classifiers.optString(i)
                add(DeviceClassifier.fromString(classifier))
            }
        }
    }
}
