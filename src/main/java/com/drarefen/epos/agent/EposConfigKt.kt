/*
 * Configures and applies an `EposConfig`'s request settings through builder-style extensions.
 * `requestSettings` and `trustedCertificate` each create a fresh object, run the caller's block on
 * it, and store it on the receiver. `loadRequestSettings` then uses the stored values, so the
 * builders must run before it.
 */
@file:JvmName("EposConfigKt")

package com.drarefen.epos.agent

import com.drarefen.epos.requests.EPRequestManager

/**
 * Creates the shared request manager first, because the call to `EPRequestManager.getInstance()`
 * below depends on it existing.
 */
fun EposConfig.loadRequestSettings() {
    requestDefaults.instanceType.createRequestManagerInstance(context)

    requestDefaults.let { settings ->
        settings.requestSettings?.let {
            // Runs only when a trusted certificate was set; otherwise only the instance is
            // created.
            requestManagerFactory.requestManager.setSettingsHandler(
                context,
                it.keystoreId,
                it.keystorePassword,
                it.userAgentAppending
            )
            EPRequestManager.getInstance().setUserAgentAppending(it.userAgentAppending)
        }
    }
}

fun EposConfig.requestSettings(block: EposConfig.RequestSettings.() -> Unit) {
    // Starts from a new object, so any earlier settings are replaced rather than merged.
    val requestDefaults = EposConfig.RequestSettings()
    requestDefaults.block()
    this.requestDefaults = requestDefaults
}

fun EposConfig.RequestSettings.trustedCertificate(block: EposConfig.RequestSettings.TrustedCertificate.() -> Unit) {
    val trustedCertificate = EposConfig.RequestSettings.TrustedCertificate()
    trustedCertificate.block()
    this.requestSettings = trustedCertificate
}
