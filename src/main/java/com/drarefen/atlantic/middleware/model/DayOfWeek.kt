package com.drarefen.atlantic.middleware.model

/**
 * One day of the week, by the lowercase English name the middleware uses (e.g. "monday").
 */
data class DayOfWeek(val name: String)
