/*
 * Lists currencies, each with a display string resource and symbol, and turns stored currency text
 * into an entry. Long names resolve to their code entries, and unknown text falls back to EUR.
 */
package com.drarefen.atlantic.middleware.model.country

import com.drarefen.atlantic.R

enum class GAMCurrency(val stringRes: Int, val symbol: String) {
    Euro(R.string.currency_eur, "€"),
    PoundSterling(R.string.currency_gbp, "£"),
    Zloty(R.string.currency_pln, "zł"),
    FrancSuisse(R.string.currency_chf, "CHF"),
    CouronneTcheque(R.string.currency_czk, "Kč"),
    EUR(R.string.currency_eur, "€"),
    GBP(R.string.currency_gbp, "£"),
    PLN(R.string.currency_pln, "zł"),
    CHF(R.string.currency_chf, "CHF"),
    CZK(R.string.currency_czk, "Kč"),
    BGN(R.string.currency_bgn, "Лв."),
    AUD(R.string.currency_aud, "$"),
    CLP(R.string.currency_clp, "$"),
    RMB(R.string.currency_rmb, "¥"),
    RUB(R.string.currency_rub, "₽"),
    HUF(R.string.currency_huf, "Ft"),
    NZD(R.string.currency_nzd, "$"),
    DKK(R.string.currency_dkk, "kr."),
    RON(R.string.currency_ron, "lei"),
    MKD(R.string.currency_mkd, "ден"),
    UAH(R.string.currency_uah, "₴"),
    /**
     * A -1 resource id is never a generated string id, so callers must not resolve it;
     * getAvailableCurrencies leaves this entry out.
     */
    Undefined(-1, "€");

    companion object {
        fun getCurrency(input: String): GAMCurrency {
            // Long names and the five codes are matched first, so long names come back as code
            // entries: "Zloty" gives PLN, not Zloty.
            return when (input) {
                "Euro" -> EUR
                "PoundSterling" -> GBP
                "Zloty" -> PLN
                "FrancSuisse" -> CHF
                "CouronneTcheque" -> CZK
                "EUR" -> EUR
                "GBP" -> GBP
                "PLN" -> PLN
                "CHF" -> CHF
                "CZK" -> CZK
                else -> {
                    // This is an exact, case-sensitive name match: "HUF" gives HUF and "Undefined"
                    // gives Undefined, while "huf" falls back to EUR.
                    GAMCurrency.entries.find { it.name == input } ?: EUR
                }
            }
        }

        /**
         * The property's default JVM getter would clash with getAvailableCurrencies(), so it is
         * renamed.
         */
        @get:JvmName("getAvailableCurrenciesProp")
        val availableCurrencies get() = getAvailableCurrencies()

        fun getAvailableCurrencies(): List<GAMCurrency> {
            // A new list is built on each call, leaving out Undefined and the long-name entries.
            return listOf(EUR, GBP, PLN, CHF, CZK, BGN, AUD, CLP, RMB, RUB, DKK, HUF, NZD, RON, MKD, UAH)
        }
    }
}
