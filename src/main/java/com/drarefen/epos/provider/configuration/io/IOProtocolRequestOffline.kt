package com.drarefen.epos.provider.configuration.io

/**
 * Overrides nothing: in demo mode there is no gateway to configure, so every call returns the
 * interface default -1, which IOConfigurator reports to its listener as an invalid request.
 */
object IOProtocolRequestOffline : IIOProtocolRequest
