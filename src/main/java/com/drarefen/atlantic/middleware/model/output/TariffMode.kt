/*
 * Distinguishes a base tariff from an off-peak hours tariff for pricing.
 */
package com.drarefen.atlantic.middleware.model.output

enum class TariffMode {
    Base,
    OffPeakHours
}
