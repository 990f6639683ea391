/*
 * Lists heating energy choices, each with a label string resource and a gacomaKey numbered 0 to 5
 * in declaration order.
 */
package com.drarefen.atlantic.middleware.model.enums;

import com.drarefen.atlantic.R;

public enum HeatingEnergyType {
    Undefined(R.string.empty, 0),
    IndividualElec(R.string.energy_individual_electric, 1),
    IndividualCityGas(R.string.energy_individual_gas, 2),
    Wood(R.string.energy_wood, 3),
    HeatingOil(R.string.energy_fuel_oil, 4),
    Other(R.string.energy_other, 5);

    private int stringResource;
    private int gacomaKey;

    HeatingEnergyType(int stringResource, int gacomaKey) {
        this.stringResource = stringResource;
        this.gacomaKey = gacomaKey;
    }

    public int getStringResource() {
        return stringResource;
    }

    /**
     * Matches constant names ignoring case, so "heatingoil" gives HeatingOil, while null or any
     * unmatched text gives Undefined. The gas constant here is IndividualCityGas, unlike
     * IndividualGas in HotWaterEnergyType, so the names cannot be swapped between the two enums.
     */
    public static HeatingEnergyType fromString(String value) {
        if (value == null) {
            return Undefined;
        }
        for (HeatingEnergyType type : HeatingEnergyType.values()) {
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
