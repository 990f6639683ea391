package com.drarefen.epos.enums

/**
 * State of an execution as the server reports it; [value] is the wire text.
 */
enum class EPExecutionState(private val value: String) {
    UNKNOWN(""),
    INITIALIZED("INITIALIZED"),
    NOT_TRANSMITTED("NOT_TRANSMITTED"),
    TRANSMITTED("TRANSMITTED"),
    QUEUED_SERVER_SIDE("QUEUED_SERVER_SIDE"),
    QUEUED_GATEWAY_SIDE("QUEUED_GATEWAY_SIDE"),
    IN_PROGRESS("IN_PROGRESS"),
    COMPLETED("COMPLETED"),
    FAILED("FAILED");

    fun getValue(): String = value

    override fun toString(): String = value

    companion object {
        /**
         * Matching ignores case; null, empty or unknown text gives UNKNOWN.
         */
        @JvmStatic
        fun fromString(state: String?): EPExecutionState =
            values().firstOrNull { it != UNKNOWN && it.value.equals(state, ignoreCase = true) } ?: UNKNOWN
    }
}
