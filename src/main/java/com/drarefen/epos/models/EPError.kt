package com.drarefen.epos.models

/**
 * Error reported by the cloud API: its code ("errorCode") and message ("error"). Either may be
 * null when the error does not come from the server.
 */
data class EPError(val errorCode: String?, val errorString: String?)
