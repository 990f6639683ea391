/*
 * Checks runtime permissions through ContextCompat, either one at a time or as a group.
 */
package com.drarefen.atlantic.helpers

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionHelper {
    fun hasPermission(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns true only if every entry is granted, and an empty array gives true.
     */
    fun hasPermission(context: Context, permission: Array<String>) =
            permission.all { hasPermission(context, it) }
}
