/*
 * Parses response bytes or text into EPError or JSONObject values. Both toEPError variants read
 * the "error" and "errorCode" keys. If the input is not a JSON object, they log the parse message
 * and return the caller's default, which is an EPError of two empty strings if none is given.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.EPOS
import com.drarefen.epos.models.EPError
import com.drarefen.epos.utils.StringUtils
import java.io.ByteArrayInputStream
import org.json.JSONException
import org.json.JSONObject

@JvmOverloads
fun ByteArray.toEPError(default: EPError = EPError("", "")): EPError {
    return try {
        val json = JSONObject(String(this))
        val errorMessage = json.optString("error")
        val errorCode = json.optString("errorCode")
        // The code goes first and the message second, the reverse of the order they are read in.
        EPError(errorCode, errorMessage)
    } catch (e: JSONException) {
        EPOS.log.i("", e.localizedMessage.orEmpty())
        default
    }
}

fun String.toEPError(default: EPError = EPError("", "")): EPError {
    return try {
        val json = JSONObject(this)
        val errorMessage = json.optString("error")
        val errorCode = json.optString("errorCode")
        EPError(errorCode, errorMessage)
    } catch (e: JSONException) {
        EPOS.log.i("", e.localizedMessage.orEmpty())
        default
    }
}

/**
 * Converts the [ByteArray] to a [JSONObject]
 *
 * @return JSONObject if conversion success, null otherwise
 */
fun ByteArray.toJsonObject(): JSONObject? {
    return try {
        // Input that is not a JSON object gives null here, not an exception.
        JSONObject(StringUtils.convertStreamToString(ByteArrayInputStream(this)))
    } catch (ignored: JSONException) {
        null
    }
}
