/*
 * Holds one account's profile as a value object. The constructor fixes eleven fields, which can
 * then only be read through getters. The GPS coordinate is left out of the constructor and is the
 * one field that can be changed afterwards, through its setter.
 */
package com.drarefen.atlantic.middleware.model;

public class AccountV1 {
    /**
     * Not set by the constructor, so it stays null until setGpsCoordinate is called, and
     * getGpsCoordinate can return null.
     */
    private GPSCoordinate gpsCoordinate;
    private boolean acceptToReceiveInfos;
    private String brand;
    private String city;
    private String country;
    private String email;
    private String houseType;
    private String houseYear;
    private String locale;
    private String oldMainUserId;
    private String postalCode;
    private String timeZone;

    public AccountV1(boolean acceptToReceiveInfos, String brand, String city, String country, String email, String houseType, String houseYear, String locale, String oldMainUserId, String postalCode, String timeZone) {
        this.acceptToReceiveInfos = acceptToReceiveInfos;
        this.brand = brand;
        this.city = city;
        this.country = country;
        this.email = email;
        this.houseType = houseType;
        this.houseYear = houseYear;
        this.locale = locale;
        this.oldMainUserId = oldMainUserId;
        this.postalCode = postalCode;
        this.timeZone = timeZone;
    }

    /**
     * Read accessor for the consent flag, without a get prefix. The flag has no setter, so it
     * keeps the constructor's value.
     */
    public boolean acceptToReceiveInfos() {
        return acceptToReceiveInfos;
    }

    public String getBrand() {
        return brand;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getHouseYear() {
        return houseYear;
    }

    public String getLocale() {
        return locale;
    }

    public String getOldMainUserId() {
        return oldMainUserId;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public GPSCoordinate getGpsCoordinate() {
        return gpsCoordinate;
    }

    public void setGpsCoordinate(GPSCoordinate gpsCoordinate) {
        this.gpsCoordinate = gpsCoordinate;
    }
}
