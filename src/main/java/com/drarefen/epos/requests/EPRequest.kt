package com.drarefen.epos.requests

/**
 * Vocabulary of the requests sent to the cloud API.
 */
object EPRequest {

    /** HTTP method of a request. */
    enum class Method {
        get,
        post,
        put,
        delete
    }

    /** Why a request failed. */
    enum class Error {
        /** No answer before the request timed out. */
        TIMEOUT,
        /** No connection could be opened. */
        NO_CONNECTION,
        /** The server refused the credentials or the session. */
        AUTH_FAILURE,
        /** The server answered with an error status. */
        SERVER,
        /** The connection failed while the request was under way. */
        NETWORK,
        /** The answer could not be read. */
        PARSE,
        /** Any other failure. */
        UNKNOWN
    }
}
