package com.drarefen.epos.provider.userPreference

/**
 * Overrides nothing, so every IUserPreferenceRequest call uses the interface defaults and no
 * server is reached.
 */
object UserPreferenceRequestOffline : IUserPreferenceRequest
