/*
 * Groups water consumption detail entries with a default UTC timestamp. getDetails returns the
 * held list itself, which starts empty, so changes callers make to it alter this object.
 */
package com.drarefen.atlantic.middleware.model;

import java.util.ArrayList;
import java.util.List;

public class DHWWaterConsumption {
    private long defaultTimeStampUTC;
    private List<WaterConsumptionDetail> waterConsumptionDetail = new ArrayList<>();

    public List<WaterConsumptionDetail> getDetails() {
        return waterConsumptionDetail;
    }

    public long getDefaultTimeStampUTC() {
        return defaultTimeStampUTC;
    }
}
