/*
 * Synchronization result flag, which defaults to false when no value is given.
 */
package com.drarefen.atlantic.middleware.model.output

data class IsSynchronizedOutput(val isSynchronized: Boolean = false)
