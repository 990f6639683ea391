package com.drarefen.epos.models

/**
 * What a triggered rule does for the user.
 */
object Effects {

    /** How a notification reaches the user; toString gives the wire name, e.g. "PUSH". */
    enum class NotificationType {
        PUSH,
        EMAIL,
        SMS
    }
}
