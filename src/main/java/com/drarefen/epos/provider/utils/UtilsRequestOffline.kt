package com.drarefen.epos.provider.utils

/**
 * Overrides nothing, so getLocations returns the interface default and no server is reached.
 */
object UtilsRequestOffline : IUtilsRequest
