/*
 * Names of the REST actions for shower time, remaining hot water, water consumption and password
 * quality checks.
 */
package com.drarefen.atlantic.middleware;

public interface RestMethods {

    String GET_LEFT_TIME_BEFORE_SHOWER = "GetLeftTimeBeforeShower";
    String GET_REMAINING_HOT_WATER = "GetRemainingHotWater";
    String GET_WATER_CONSUMPTION = "GetWaterConsumption";
    String PASSWORD_QUALITY_CHECK = "PasswordQualityCheck";

}
