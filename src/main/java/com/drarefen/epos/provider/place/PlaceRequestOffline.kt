package com.drarefen.epos.provider.place

/**
 * Overrides nothing, so every IPlaceRequest call uses the interface defaults and no server is
 * reached.
 */
object PlaceRequestOffline : IPlaceRequest
