/*
 * Ties each consumption profile's int value to a color resource, with undefined as the fallback.
 */
package com.drarefen.atlantic.middleware.model.enums;

import com.drarefen.atlantic.R;

public enum DHWConsoProfile {
    eco(1, R.color.dhw_conso_green),
    standard(2, R.color.dhw_conso_blue),
    gourmand(3, R.color.dhw_conso_orange),
    undefined(0, R.color.transparent);

    private int value;
    private int color;

    DHWConsoProfile(int value, int color) {
        this.value = value;
        this.color = color;
    }

    public int getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    /**
     * Linear search on value: fromValue(2) gives standard. Any unmatched number, such as 7, gives
     * undefined, whose value is 0 and whose color is transparent.
     */
    public static DHWConsoProfile fromValue(int value) {
        for (DHWConsoProfile profile : values()) {
            if (profile.getValue() == value) {
                return profile;
            }
        }
        return DHWConsoProfile.undefined;
    }

}
