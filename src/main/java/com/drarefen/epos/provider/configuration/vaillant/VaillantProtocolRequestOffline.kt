package com.drarefen.epos.provider.configuration.vaillant

/**
 * Overrides nothing: every call returns the interface default -1, which VaillantConfigurator
 * reports to its listener as an invalid request.
 */
object VaillantProtocolRequestOffline : IVaillantProtocolRequest
