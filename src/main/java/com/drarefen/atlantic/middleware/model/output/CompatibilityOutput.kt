package com.drarefen.atlantic.middleware.model.output

/**
 * @property isCompatible Vrai si compatible
 */

class CompatibilityOutput {
    /**
     * Starts false, so an unfilled result reads as incompatible.
     */
    var isCompatible = false
}
