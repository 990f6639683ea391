/*
 * Lists dwelling size classes with label resources and a gacomaKey from 1 to 5 that follows the T
 * number, with Undefined at 0.
 */
package com.drarefen.atlantic.middleware.model.enums;

import com.drarefen.atlantic.R;

public enum HouseSubType {
    Undefined(R.string.empty, 0),
    T1(R.string.house_type_t1, 1),
    T2(R.string.house_type_t2, 2),
    T3(R.string.house_type_t3, 3),
    T4(R.string.house_type_t4, 4),
    T5AndMore(R.string.house_type_t5_and_more, 5);

    private int stringResource;
    private int gacomaKey;

    HouseSubType(int stringResource, int gacomaKey) {
        this.stringResource = stringResource;
        this.gacomaKey = gacomaKey;
    }

    public int getStringResource() {
        return stringResource;
    }

    /**
     * Matches names ignoring case, so "t3" gives T3. Null or unmatched text such as "T6" gives
     * Undefined.
     */
    public static HouseSubType fromString(String value) {
        if (value == null) {
            return Undefined;
        }
        for (HouseSubType type : HouseSubType.values()) {
            if (type.toString().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return Undefined;
    }

    public int getGacomaKey() {
        return gacomaKey;
    }
}
