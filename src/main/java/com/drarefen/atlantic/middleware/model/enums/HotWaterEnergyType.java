/*
 * Lists domestic hot water energy choices with label resources and gacomaKey values 0 to 5 that
 * follow declaration order.
 */
package com.drarefen.atlantic.middleware.model.enums;

import com.drarefen.atlantic.R;

public enum HotWaterEnergyType {
    Undefined(R.string.empty, 0),
    IndividualElec(R.string.energy_individual_electric, 1),
    IndividualGas(R.string.energy_individual_gas, 2),
    /**
     * Solar takes gacomaKey 3, the slot HeatingEnergyType gives to Wood, so the same key means
     * different energies in the two enums.
     */
    Solar(R.string.energy_solar, 3),
    HeatingOil(R.string.energy_fuel_oil, 4),
    Other(R.string.energy_other, 5);

    private int stringResource;
    private int gacomaKey;

    HotWaterEnergyType(int stringResource, int gacomaKey) {
        this.stringResource = stringResource;
        this.gacomaKey = gacomaKey;
    }

    public int getStringResource() {
        return stringResource;
    }

    /**
     * Name match ignoring case, with Undefined for null or no match; "IndividualCityGas" therefore
     * gives Undefined here.
     */
    public static HotWaterEnergyType fromString(String value) {
        if (value == null) {
            return Undefined;
        }
        for (HotWaterEnergyType type : HotWaterEnergyType.values()) {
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
