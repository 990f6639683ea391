package com.drarefen.epos.models

/**
 * Base of the setup's history entries.
 *
 * @param eventTime unix timestamp of the entry
 * @param id unique identifier of the entry
 * @param type kind of entry, see [EPHistoryType]
 */
open class EPHistory(
    val eventTime: Long,
    val id: String,
    val type: String
) {

    /**
     * Kinds of history entries; [value] is the wire text.
     */
    enum class EPHistoryType(val value: String) {
        UNKNOWN(""),
        EXECUTION("execution"),
        DEVICE("device");

        override fun toString(): String = value

        companion object {
            /**
             * Matching ignores case; any other text gives UNKNOWN.
             */
            @JvmStatic
            fun fromString(type: String?): EPHistoryType =
                values().firstOrNull { it != UNKNOWN && it.value.equals(type, ignoreCase = true) } ?: UNKNOWN
        }
    }
}
