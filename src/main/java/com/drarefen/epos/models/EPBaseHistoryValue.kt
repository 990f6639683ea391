package com.drarefen.epos.models

/**
 * Base of the history values read for a device state.
 */
abstract class EPBaseHistoryValue
