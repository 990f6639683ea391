/*
 * Keeps an in-memory map of secrets keyed by oid and wraps the secret requests (create, update,
 * value update, delete and fetch) built by EPSecretRequest. Most start methods take a request id,
 * register a listener on the shared EPRequestManager that handles only events carrying that id,
 * unregister it, and then report through the callback. A successful create, update or value update
 * triggers startGetSecrets, so the caller hears back only after a refetch. A fetch hands the
 * response body to InitParserManager, and the callback then receives this manager's current map
 * values.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.extension.request
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EposError
import com.drarefen.epos.models.Secret
import com.drarefen.epos.parsers.JSONOidParser
import com.drarefen.epos.provider.secret.EPSecretRequest
import com.drarefen.epos.requests.EPRequestManager
import java.io.ByteArrayInputStream
import java.util.ArrayList
import java.util.HashMap

internal class EPSecretsManager private constructor() : EPOSManager {

    companion object {
        @Volatile
        private var INSTANCE: EPSecretsManager? = null

        @JvmStatic
        fun getInstance(): EPSecretsManager {
            // The volatile read skips locking once the instance exists, and the second check
            // inside synchronized keeps two racing threads from each building an instance.
            return INSTANCE ?:
            synchronized(this) {
                INSTANCE ?: EPSecretsManager().also { INSTANCE = it }
            }
        }
        /**
         * Sent as the scope of every fetch; it starts empty, so startGetSecrets throws until a
         * caller assigns it.
         */
        @JvmField
        var SCOPE_NAME = ""
    }


    /**
     * Keyed by oid, so adding a secret whose oid is already present replaces the earlier entry.
     */
    private val secretsMap = HashMap<String, Secret>()

    /**
     * Returns the map's live values view, so later changes to the map show through it.
     */
    fun getSecrets(): Collection<Secret> = secretsMap.values

    override fun clear() {
        secretsMap.clear()
    }

    fun setSecrets(list: ArrayList<Secret>) {
        // Clearing first makes the list a full replacement; if two entries share an oid, the later
        // one stays.
        secretsMap.clear()
        list.forEach {
            addSecretToManager(it)
        }
    }

    fun addSecretToManager(secret: Secret){
        secretsMap[secret.oid] = secret
    }

    internal fun removeSecret(secretOid: String) {
        secretsMap.remove(secretOid)
    }

    fun startCreateSecret(secret: Secret, callback: ((Boolean, EPError?) -> Unit)? = null): Int {
        val reqId = EPSecretRequest.createSecret(secret)
        EPRequestManager.getInstance().registerListener(object: EPRequestManager.EPRequestManagerListener{
            override fun onRequestStarted(requestId: Int, requestPath: String) {}

            override fun onRequestComplete(
                requestId: Int,
                content: ByteArray?,
                requestPath: String,
                responseHeaders: Map<String, String>
            ) {
                // The listener receives events for every request, so only the matching id is
                // handled, and unregistering makes it fire once.
                if (requestId == reqId) {
                    EPRequestManager.getInstance().unregisterListener(this)
                    // Success needs a non-null body that JSONOidParser reports as parsed; a null
                    // body fails without parsing.
                    val result = content != null && JSONOidParser().parse(ByteArrayInputStream(content))
                    if (!result) {
                        callback?.invoke(false, null)
                        return
                    }

                    // The refetch's list and error are ignored, so the caller gets true once the
                    // refetch finishes, whatever its outcome.
                    startGetSecrets { _, _ ->
                        callback?.invoke(true, null)
                    }
                }
            }

            override fun onRequestError(eposError: EposError.Network) {
                if (eposError.requestId == reqId) {
                    EPRequestManager.getInstance().unregisterListener(this)
                    // The numeric status becomes the string code of the EPError, with the details
                    // passed through.
                    callback?.invoke(false, EPError(eposError.statusCode.toString(), eposError.details))
                }
            }

        })

        return reqId
    }

    fun startUpdateSecret(secret: Secret, callback: (Boolean, EPError?) -> Unit): Int {
        val reqId = EPSecretRequest.updateSecret(secret)
        EPRequestManager.getInstance().registerListener(object: EPRequestManager.EPRequestManagerListener{
            override fun onRequestStarted(requestId: Int, requestPath: String) {}

            override fun onRequestComplete(
                requestId: Int,
                content: ByteArray?,
                requestPath: String,
                responseHeaders: Map<String, String>
            ) {
                // Unlike create, any completion counts as success; the body is not inspected.
                if (requestId == reqId) {
                    EPRequestManager.getInstance().unregisterListener(this)
                    startGetSecrets { _, _ ->
                        callback.invoke(true, null)
                    }
                }
            }

            override fun onRequestError(eposError: EposError.Network) {
                if (eposError.requestId == reqId) {
                    EPRequestManager.getInstance().unregisterListener(this)
                    callback.invoke(false, EPError(eposError.statusCode.toString(), eposError.details))
                }
            }

        })

        return reqId
    }

    fun updateSecretValue(secretOid: String, value: String, callback: (Boolean, EPError?) -> Unit): Int {
        val reqId = EPSecretRequest.updateSecretValue(secretOid, value)
        // Here the request extension's success and error lambdas replace a hand-registered
        // listener.
        reqId.request(
            onSuccess = {
                startGetSecrets(callback = { _, _ ->
                    callback.invoke(true, null)
                })
            },
            onError = { _, epError ->
                callback.invoke(false, epError)
            }
        )

        return reqId
    }

    fun startDeleteSecret(secretOid: String): Int {
        // Only the request id comes back; no listener is registered and the local map is left as
        // is.
        return EPSecretRequest.deleteSecret(secretOid)
    }

    fun startGetSecrets(callback: ((List<Secret>, EPError?) -> Unit)? = null): Int {
        // The check runs before any request is issued, so an empty scope sends nothing.
        if (SCOPE_NAME.isNullOrEmpty()) {
            throw IllegalArgumentException("set a valid scope Name. Ex: Google.smarthome")
        }
        val reqId = EPSecretRequest.getSecrets(SCOPE_NAME)
        EPRequestManager.getInstance().registerListener(object : EPRequestManager.EPRequestManagerListener {
            override fun onRequestStarted(requestId: Int, requestPath: String) {}

            override fun onRequestComplete(
                requestId: Int,
                content: ByteArray?,
                requestPath: String,
                responseHeaders: Map<String, String>
            ) {
                if (requestId == reqId) {
                    EPRequestManager.getInstance().unregisterListener(this)
                    if (content != null) {
                        InitParserManager.getInstance().processSecrets(content = content, headers = responseHeaders)
                        // With a callback set, invoke returns Unit, which is non-null, so let
                        // returns; the empty-list call below is then reached only for a null body.
                        callback?.invoke(getSecrets().toList(), null)?.let { return }
                    }
                    callback?.invoke(emptyList(), null)
                }
            }

            override fun onRequestError(eposError: EposError.Network) {
                if (eposError.requestId == reqId) {
                    EPRequestManager.getInstance().unregisterListener(this)
                    // On a network error the callback gets an empty list together with the error.
                    callback?.invoke(emptyList(), EPError(eposError.statusCode.toString(), eposError.details))
                }
            }

        })

        return reqId
    }

    /**
     * Nothing to set up here; the only precondition is SCOPE_NAME for fetches.
     */
    override fun initialize() {}
}
