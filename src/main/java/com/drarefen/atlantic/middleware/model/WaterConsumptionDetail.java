/*
 * Read-only record of one consumption entry: liters consumed, an int profil code and a UTC
 * timestamp.
 */
package com.drarefen.atlantic.middleware.model;

public class WaterConsumptionDetail {
    private int litersConsumed;
    private int profil;
    private long timeStampUTC;

    public int getLitersConsumed() {
        return litersConsumed;
    }

    public int getProfil() {
        return profil;
    }

    public long getTimeStampUTC() {
        return timeStampUTC;
    }
}
