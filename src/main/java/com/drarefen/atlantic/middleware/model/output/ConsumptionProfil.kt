/*
 * Lists four consumption profiles, Undefined among them, with no attached data.
 */
package com.drarefen.atlantic.middleware.model.output

enum class ConsumptionProfil {
    Eco,
    Standard,
    Gourmand,
    Undefined
}
