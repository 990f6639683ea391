package com.drarefen.epos.provider.secret

import com.drarefen.epos.models.Secret

/**
 * Requests on the secrets of the user. Every method has a default that returns -1 and sends
 * nothing.
 */
interface ISecretRequest {

    fun createSecret(secret: Secret): Int = -1

    fun updateSecret(secret: Secret): Int = -1

    fun updateSecretValue(secretOid: String, value: String): Int = -1

    fun deleteSecret(secretOid: String): Int = -1

    fun getSecrets(scopeName: String): Int = -1
}
