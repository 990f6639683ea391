package com.drarefen.epos.provider.configuration.dedietrich

/**
 * Overrides nothing, so every IDeDietrichRequest call uses the interface defaults and no server is
 * reached.
 */
object DeDietrichRequestOffline : IDeDietrichRequest
