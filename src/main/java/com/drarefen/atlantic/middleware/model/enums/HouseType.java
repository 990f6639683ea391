/*
 * Lists dwelling types with label resources and gacomaKey values that do not follow declaration
 * order: House is 2, Appartment 1 and Other 0.
 */
package com.drarefen.atlantic.middleware.model.enums;

import com.drarefen.atlantic.R;

public enum HouseType {
    House(R.string.home_type_house, 2),
    Appartment(R.string.home_type_apartment, 1),
    Other(R.string.place_other, 0);

    private int stringResource;
    private int gacomaKey;

    HouseType(int stringResource, int gacomaKey) {
        this.stringResource = stringResource;
        this.gacomaKey = gacomaKey;
    }

    public int getStringResource() {
        return stringResource;
    }

    /**
     * There is no null check, but equalsIgnoreCase(null) returns false, so null gives Other. Any
     * unmatched text, including a spelling other than Appartment, also gives Other.
     */
    public static HouseType getFromValue(String str) {
        for (HouseType houseType : HouseType.values()) {
            if (houseType.toString().equalsIgnoreCase(str)) {
                return houseType;
            }
        }
        return Other;
    }

    public int getGacomaKey() {
        return gacomaKey;
    }
}
