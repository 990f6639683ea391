package com.drarefen.epos.provider.auth

/**
 * Overrides nothing: in demo mode there is no server to log in to, and every call returns the
 * interface default -1.
 */
internal object AuthenticatorRequestOffline : IAuthenticatorRequest
