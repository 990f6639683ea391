package com.drarefen.epos.provider.secret

/**
 * Overrides nothing, so every ISecretRequest call uses the interface defaults and no server is
 * reached.
 */
object SecretRequestOffline : ISecretRequest
