package com.drarefen.epos.listeners

/**
 * Marker of the SDK's listener interfaces.
 */
interface EPListener
