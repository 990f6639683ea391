/*
 * Immutable pair of a notification tag and whether it is enabled.
 */
package com.drarefen.atlantic.middleware.model

data class NotificationTag(
    val tag: String,
    val enabled: Boolean
)
