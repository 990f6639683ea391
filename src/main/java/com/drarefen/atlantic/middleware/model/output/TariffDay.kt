/*
 * Names the seven weekdays, Monday first, used by tariff plannings.
 */
package com.drarefen.atlantic.middleware.model.output

enum class TariffDay {
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday,
    Saturday,
    Sunday
}
