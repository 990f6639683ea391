package com.drarefen.epos.agent

/**
 * Thrown when an SDK accessor is used before startEpos has been called.
 */
class EposNotStartedException(message: String) : RuntimeException(message)
