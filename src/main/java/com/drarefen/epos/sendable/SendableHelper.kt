package com.drarefen.epos.sendable

object SendableHelper {

    /**
     * Joins the JSON of every sendable into a JSON array, in list order. A null list gives "[]".
     */
    @JvmStatic
    fun formatSendables(sendables: List<Sendable>?): String =
        sendables.orEmpty().joinToString(separator = ",", prefix = "[", postfix = "]") { it.toJSON() }
}
