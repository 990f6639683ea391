/*
 * Mutable account profile where most fields have a getter and setter pair. Every string field
 * starts from a non-null default, so a fresh instance can be read without null checks until a
 * setter stores null. Several fields hold the name of an enum constant as text rather than the
 * enum itself, and state is the one converted back here, through AccountState. Two getters derive
 * their values instead of returning fields: the fuel oil tank capacity is parsed to an int, and
 * the country string is resolved to a GAMCountry through the CountrySoapManager singleton.
 */
package com.drarefen.atlantic.middleware.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.drarefen.atlantic.middleware.manager.country.CountrySoapManager;
import com.drarefen.atlantic.middleware.model.country.GAMCountry;
import com.drarefen.atlantic.middleware.model.enums.AccountState;
import com.drarefen.atlantic.middleware.model.enums.HeatingEnergyType;
import com.drarefen.atlantic.middleware.model.enums.HotWaterEnergyType;
import com.drarefen.atlantic.middleware.model.enums.HouseSubType;
import com.drarefen.atlantic.middleware.model.enums.HouseType;
import com.drarefen.atlantic.middleware.model.enums.HouseYear;

public class AtlanticAccount {
    private boolean acceptToReceiveInfos;
    private String brand = "";
    private String city = "";
    private String country = "";
    private String defaultCurrency = "";
    /**
     * Enum defaults are stored as text; for example HotWaterEnergyType.Undefined.toString() yields
     * "Undefined", which HotWaterEnergyType.fromString maps back ignoring case. The setters accept
     * any string without checking it against the enum.
     */
    private String domesticHotWater = HotWaterEnergyType.Undefined.toString();
    private String email = "";
    private String heatingEnergy = HeatingEnergyType.Undefined.toString();
    private String houseSubtype = HouseSubType.Undefined.toString();
    /**
     * Defaults to Other because HouseType declares no Undefined constant, and
     * HouseType.getFromValue falls back to Other as well.
     */
    private String houseType = HouseType.Other.toString();
    private String houseYear = HouseYear.Undefined.toString();
    private String locale = "";
    private String password = "";
    private String postalCode = "";
    private String retypedPassword = "";
    /**
     * Kept as text, and getSurfaceArea returns the "-1" default as is without parsing it.
     */
    private String surfaceArea = "-1";
    private String timeZone = "";
    private String numberOfPersons = "";
    private String fuelOilTankCapacity = "";
    /**
     * Stored as the AccountState name and exposed as an enum only through getState.
     */
    private String state = AccountState.None.toString();
    private int numberOfRooms = 0;
    /**
     * Gson maps this field to the JSON key "GPSCoordinate" instead of its Java name. It has no
     * default, so it is null until assigned.
     */
    @SerializedName("GPSCoordinate")
    private GPSCoordinate gpsCoordinate;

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

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public String getDomesticHotWater() {
        return domesticHotWater;
    }

    public String getEmail() {
        return email;
    }

    public String getHeatingEnergy() {
        return heatingEnergy;
    }

    public String getHouseSubtype() {
        return houseSubtype;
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

    public String getPassword() {
        return password;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getRetypedPassword() {
        return retypedPassword;
    }

    public String getSurfaceArea() {
        return surfaceArea;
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

    public String getNumberOfPersons() {
        return numberOfPersons;
    }

    public void setNumberOfPersons(String numberOfPersons) {
        this.numberOfPersons = numberOfPersons;
    }

    public void setAcceptToReceiveInfos(boolean acceptToReceiveInfos) {
        this.acceptToReceiveInfos = acceptToReceiveInfos;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setDomesticHotWater(String domesticHotWater) {
        this.domesticHotWater = domesticHotWater;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeatingEnergy(String heatingEnergy) {
        this.heatingEnergy = heatingEnergy;
    }

    public void setHouseSubtype(String houseSubtype) {
        this.houseSubtype = houseSubtype;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public void setHouseYear(String houseYear) {
        this.houseYear = houseYear;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setRetypedPassword(String retypedPassword) {
        this.retypedPassword = retypedPassword;
    }

    public void setSurfaceArea(String surfaceArea) {
        this.surfaceArea = surfaceArea;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Returns -1 when the stored text is null or empty, since TextUtils.isEmpty covers both, and
     * otherwise parses it: "300" gives 300 and "" gives -1. Non-numeric text such as "300L" makes
     * Integer.parseInt throw NumberFormatException. The setter stores text unchecked, so the
     * exception surfaces here rather than when the value is set.
     */
    public int getFuelOilTankCapacity() {
        return TextUtils.isEmpty(fuelOilTankCapacity) ? -1 : Integer.parseInt(fuelOilTankCapacity);
    }

    public void setFuelOilTankCapacity(String fuelOilTankCapacity) {
        this.fuelOilTankCapacity = fuelOilTankCapacity;
    }

    /**
     * Resolves again on each call by passing the stored country string to the CountrySoapManager
     * singleton; nothing is cached on this object.
     */
    public GAMCountry getGAMCountry() {
        return CountrySoapManager.Companion.getInstance().getGAMCountry(country);
    }

    /**
     * Converts the stored state text on every call through AccountState.Companion.fromValue.
     */
    public AccountState getState() {
        return AccountState.Companion.fromValue(state);
    }

    public void setNumberOfRooms(int numberOfRooms) {
        this.numberOfRooms = numberOfRooms;
    }

    public int getNumberOfRooms() {
        return numberOfRooms;
    }
}
