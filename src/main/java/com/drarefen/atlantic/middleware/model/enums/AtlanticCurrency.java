/*
 * Maps each supported currency to an ISO code, a display string resource and a symbol. Both
 * lookups default to Euro rather than Undefined.
 */
package com.drarefen.atlantic.middleware.model.enums;

import com.drarefen.atlantic.R;

public enum AtlanticCurrency {
    /**
     * Undefined carries the same symbol as Euro.
     */
    Undefined("", R.string.empty, "€"),
    Euro("EUR", R.string.currency_eur, "€"),
    Pound("GBP", R.string.currency_gbp, "£"),
    Zloty("PLN", R.string.currency_pln, "ZŁ"),
    FrancSuisse("CHF", R.string.currency_chf, "CHF"),
    CouronneTcheque("CZK", R.string.currency_czk, "CZK");

    private String code;
    private int stringResource;
    private String symbol;

    AtlanticCurrency(String code, int stringResource, String symbol) {
        this.code = code;
        this.stringResource = stringResource;
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public int getStringResource() {
        return stringResource;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Matches the constant name ignoring case, so "pound" gives Pound. Null or an unknown name
     * such as "Dollar" gives Euro.
     */
    public static AtlanticCurrency getCurrencyFromValue(String value) {
        if (value == null) {
            return Euro;
        }
        for (AtlanticCurrency currency : AtlanticCurrency.values()) {
            if (currency.toString().equalsIgnoreCase(value)) {
                return currency;
            }
        }
        return Euro;
    }

    /**
     * Matches the code exactly and case-sensitively, so "GBP" gives Pound but "gbp" falls through
     * to Euro, as does null.
     */
    public static AtlanticCurrency getCurrencyFromCode(String code) {
        if (code == null) {
            return Euro;
        }
        for (AtlanticCurrency currency : AtlanticCurrency.values()) {
            if (currency.getCode().equals(code)) {
                return currency;
            }
        }
        return Euro;
    }
}
