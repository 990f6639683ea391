/*
 * Holds a minute count that stays -1 when never populated; there is no setter.
 */
package com.drarefen.atlantic.middleware.model;

public class LeftTimeBeforeShower {
    private int numberOfMinutes = -1;

    public int getNumberOfMinutes() {
        return numberOfMinutes;
    }
}
