/*
 * Exposes secret create, update, value-update, delete and listing calls as static entry points;
 * each call asks Factory for an ISecretRequest and forwards its arguments unchanged, returning
 * that implementation's Int.
 */
package com.drarefen.epos.provider.secret

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.Secret
import com.drarefen.epos.provider.IProvider

class EPSecretRequest {
    companion object {
        @JvmStatic
        fun createSecret(secret: Secret): Int = Factory.provide().createSecret(secret)

        @JvmStatic
        fun updateSecret(secret: Secret): Int = Factory.provide().updateSecret(secret)

        @JvmStatic
        fun updateSecretValue(secretOid: String, value: String): Int =
            Factory.provide().updateSecretValue(secretOid, value)

        @JvmStatic
        fun deleteSecret(secretOid: String): Int = Factory.provide().deleteSecret(secretOid)

        @JvmStatic
        fun getSecrets(scopeName: String): Int =
            Factory.provide().getSecrets(scopeName)

        object Factory : IProvider<ISecretRequest> {
            override fun provide(): ISecretRequest {
                // The offline check runs on every provide() call and nothing is cached, so a
                // change in EPOSAgent's offline state takes effect on the very next request.
                return if (EPOSAgent.isOffLine()) {
                    SecretRequestOffline
                } else {
                    SecretRequestOnline
                }
            }
        }
    }
}
