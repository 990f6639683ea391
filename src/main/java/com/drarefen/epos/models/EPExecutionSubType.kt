/*
 * Maps an execution sub type string to one of the known constants.
 */
package com.drarefen.epos.models

enum class EPExecutionSubType(val value: String) {
    UNKNOWN(""),
    MANUAL_CONTROL("MANUAL_CONTROL"),
    TIME_TRIGGER("TIME_TRIGGER"),
    IFT_CONDITION("IFT_CONDITION")
    ;

    /**
     * For example, "time_trigger" gives TIME_TRIGGER, and any unmatched text gives UNKNOWN.
     */
    companion object {
        // Matches against the constant name, ignoring case
        fun fromValue(value: String): EPExecutionSubType =
            values().find { value.equals(it.toString(), ignoreCase = true) } ?: UNKNOWN
    }
}
