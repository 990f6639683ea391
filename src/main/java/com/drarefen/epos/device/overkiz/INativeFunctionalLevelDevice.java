package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.EPOSDevicesStates;

/**
 * A heater telling its native functional level ("io:NativeFunctionalLevelState").
 * <p>
 * Declared in Java so that Kotlin code may read it both as {@code nativeFunctionalLevelState} and
 * as {@code getNativeFunctionalLevelState()} on the app's Java subclasses.
 */
public interface INativeFunctionalLevelDevice {

    /**
     * @return the native functional level of the heater, UNKNOWN when none was received
     */
    EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel getNativeFunctionalLevelState();
}
