/*
 * Holds one toolbar action as three integers: icon, tint and description.
 */
package com.drarefen.atlantic.models

class ToolbarAction(val icon: Int, val iconTint: Int, val description: Int)
