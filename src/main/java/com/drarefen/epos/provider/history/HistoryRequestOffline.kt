/*
 * Offline history source; it overrides nothing, so every IHistoryRequest member runs its interface
 * default body.
 */
package com.drarefen.epos.provider.history

object HistoryRequestOffline : IHistoryRequest
