package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.models.DHWErrorState;

/**
 * A water heater telling the error it is in.
 * <p>
 * Declared in Java so that Kotlin code may read it both as {@code errorState} and as
 * {@code getErrorState()} on the app's Java subclasses.
 */
public interface IDHWErrorDevice {

    /**
     * @return the error the water heater reports, null when none
     */
    DHWErrorState getErrorState();
}
