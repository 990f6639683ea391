/*
 * Defines one compile-time Int constant, PROGRESS_DEFAULT_DURATION, set to 1000.
 */
package com.drarefen.atlantic.models

const val PROGRESS_DEFAULT_DURATION = 1000
