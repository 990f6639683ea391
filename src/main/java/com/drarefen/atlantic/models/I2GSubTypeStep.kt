/*
 * Holds one step's integer label and integer icon.
 */
package com.drarefen.atlantic.models

data class I2GSubTypeStep(
    val label: Int,
    val icon: Int
)
