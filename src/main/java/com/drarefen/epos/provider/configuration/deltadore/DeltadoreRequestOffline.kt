package com.drarefen.epos.provider.configuration.deltadore

/**
 * Overrides nothing, so startRefreshToken returns the interface default and no server is reached.
 */
object DeltadoreRequestOffline : IDeltadoreRequest
