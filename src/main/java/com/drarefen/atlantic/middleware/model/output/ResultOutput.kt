package com.drarefen.atlantic.middleware.model.output

/**
 * JvmName makes Java callers use isDone() instead of getDone().
 */
data class ResultOutput(@get:JvmName("isDone") var done: Boolean)
