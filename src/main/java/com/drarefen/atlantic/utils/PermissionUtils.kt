package com.drarefen.atlantic.utils

import android.app.Activity
import fr.drarefen.core.LocalDataManager

/**
 * Utils for android permissions
 */
object PermissionUtils {

    /**
     * Check if the permission has been denied and user has selected never ask again
     * @param activity
     * @param permission  permission  Manifest.permission_group.STORAGE etc
     * @return boolenan whether to navigate
     */
    fun neverAskAgainSelected(activity: Activity, permission: String): Boolean {
        // The stored flag is "true" only after setShouldShowStatus. A stored flag with no
        // rationale to show means the user chose never to ask again. Nothing stored and no
        // rationale (first request) returns false.
        return getRationaleDisplayStatus(permission) != activity.shouldShowRequestPermissionRationale(
            permission
        )
    }

    /**
     * Set permission should be remembered
     * @param permission  permission  Manifest.permission_group.STORAGE etc
     */
    fun setShouldShowStatus(permission: String) {
        // Kept per permission name, through the encrypted store.
        LocalDataManager.getInstance()
            .saveCrypte(permission, "true")
    }

    /**
     * Get permission should be remembered
     * @param permission  permission  Manifest.permission_group.STORAGE etc
     */
    private fun getRationaleDisplayStatus(permission: String): Boolean {
        // A missing or non-boolean value counts as false.
        return LocalDataManager.getInstance().getCrypte(permission)?.toBoolean() ?: false
    }

}
