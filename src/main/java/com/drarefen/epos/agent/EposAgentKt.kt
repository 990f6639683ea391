@file:JvmName("EposAgentKt")

package com.drarefen.epos.agent

import android.content.Context

/**
 * SDK bootstrap entry point.
 *
 * Builds the [EposConfig] from the [eposDeclaration] block on the given
 * [context], loads the request settings, and stores the configuration into
 * [EPOSAgent.epos] so that every subsequent facade call can resolve its
 * dependencies.
 *
 * Typically called once from `Application.onCreate`.
 *
 * @param context the host application [Context]
 * @param eposDeclaration the builder block configuring the [EposConfig]
 */
fun startEpos(context: Context, eposDeclaration: EposConfig.() -> Unit) {
    val config = EposConfig(context).apply(eposDeclaration)
    config.loadRequestSettings()
    // Assigned last, so accessors never see a half-built config; if the block or
    // loadRequestSettings throws, epos keeps its previous value. A repeat call replaces it.
    EPOSAgent.epos = config
}

/**
 * Fails fast when an SDK accessor is used before [startEpos] has been called.
 *
 * @throws EposNotStartedException always
 */
internal fun eposNotStarted(): Nothing =
    throw EposNotStartedException("Epos has not been started. Call startEpos on your application onCreate")
