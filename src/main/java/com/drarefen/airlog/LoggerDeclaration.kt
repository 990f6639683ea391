/*
 * Holds the settings filled in by the startAirLog block; any property the block leaves unset keeps
 * its default here.
 */
package com.drarefen.airlog

data class LoggerDeclaration(
    var appToken: String = "",
    var environment: String = "default",
    var reference: String = "default",
    var userName: String = "unknown",
    var logcatCommand: String = DEFAULT_LOGCAT_COMMAND,
    var uploadType: UploadType = UploadType.MANUAL,
    var logOnDebugMode: Boolean = false
)
