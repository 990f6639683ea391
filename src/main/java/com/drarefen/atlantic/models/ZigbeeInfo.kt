/*
 * Pulls a MAC and an install code out of one string with two regex patterns when the object is
 * built.
 */
package com.drarefen.atlantic.models

import com.drarefen.atlantic.extensions.matchValue
import java.io.Serializable

// Parses content of the form "Z:<mac>$I:<install code>"
class ZigbeeInfo(content: String): Serializable {
    val mac: String? = content.matchValue("Z:(.*)\\\$I")

    val installCode: String? = content.matchValue("\\\$I:(.*)")
    /**
     * False when either pattern found no value, that is, when mac or installCode is null.
     */
    val isValid: Boolean = mac != null && installCode != null

    override fun toString(): String {
        return "MAC : $mac\nInstall Code : $installCode\nisValid : $isValid"
    }
}
