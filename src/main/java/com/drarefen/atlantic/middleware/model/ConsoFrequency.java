/*
 * Enumerates consumption frequencies, each with an int code; Undefined uses -1, and no constant
 * uses 2.
 */
package com.drarefen.atlantic.middleware.model;

public enum ConsoFrequency {
    Daily(1), Monthly(3), Yearly(4), Undefined(-1);

    private int value;

    ConsoFrequency(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
