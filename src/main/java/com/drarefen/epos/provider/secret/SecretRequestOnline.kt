package com.drarefen.epos.provider.secret

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.models.Secret
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

/**
 * Each call builds and sends one request under "enduser/secrets" and returns what send() gives
 * back. Bodies carry secret values, so they stay out of the log.
 */
object SecretRequestOnline : ISecretRequest {

    /**
     * The answer is {"oid": new secret OID}.
     */
    override fun createSecret(secret: Secret): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("enduser", "secrets")
        .setPostData(secret)
        .setLogRestricted(true)
        .send()

    override fun updateSecret(secret: Secret): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("enduser", "secrets", secret.oid)
        .setPostData(secret)
        .setLogRestricted(true)
        .send()

    override fun updateSecretValue(secretOid: String, value: String): Int {
        val postData = JSONObject()
        postData.put("value", value)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .setUrl("enduser", "secrets", secretOid, "value")
            .setPostData(postData)
            .setLogRestricted(true)
            .send()
    }

    override fun deleteSecret(secretOid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("enduser", "secrets", secretOid)
        .send()

    /**
     * The answer is the array of the secrets of the scope.
     */
    override fun getSecrets(scopeName: String): Int = EPRequestBuilder.create()
        .setUrl("enduser", "secrets", "scopes", scopeName.encodeUtf8())
        .send()
}
