package com.drarefen.airlog

/**
 * Only the simple class name is persisted, so renaming an object changes the stored value.
 */
sealed class UploadType {
    /**
     * Default upload type
     */
    object MANUAL : UploadType()

    /**
     * If selected, a foreground service is started when logging is enabled
     */
    object APP_KILL : UploadType()
}
