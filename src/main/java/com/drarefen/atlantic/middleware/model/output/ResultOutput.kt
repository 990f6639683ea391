package com.drarefen.atlantic.middleware.model.output

/**
 * JvmName makes Java callers use isDone() instead of getDone().
 */
data class ResultOutput(@get:JvmName("isDone") var done: Boolean) {
    /**
     * The same flag under the name Kotlin callers read.
     */
    val isDone: Boolean @JvmName("isDoneValue") get() = done
}
