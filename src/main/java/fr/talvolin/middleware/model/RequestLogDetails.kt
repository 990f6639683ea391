/*
 * Holds one request and its response as text, each side split into start message, headers, body
 * and end message.
 */
package fr.talvolin.middleware.model

/**
 * Only requestTime is required and fixed; the other fields start empty or false and can be set
 * later.
 */
data class RequestLogDetails(val requestTime: Long,
                             var name: String = "",
                             var requestMethod: String = "",
                             var requestStartMessage: String = "",
                             var requestHeaders: String = "",
                             var requestBody: String = "",
                             var requestEndMessage: String = "",
                             var responseStartMessage: String = "",
                             var responseHeaders: String = "",
                             var responseBody: String = "",
                             var responseEndMessage: String = "",
                             var expanded: Boolean = false)
