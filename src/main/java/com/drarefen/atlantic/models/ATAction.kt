/*
 * Bundles an integer description, a text label and an Action.
 */
package com.drarefen.atlantic.models

import com.drarefen.epos.models.Action

data class ATAction(
    val description: Int,
    val label: String,
    val action: Action
)
