package com.drarefen.epos.device;

import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceState;

import java.util.List;

/**
 * Contract of every {@link Device}: its URL and the states it is expected to reach once the given
 * commands have run on it.
 * <p>
 * Declared in Java so that each device class may override {@link #getStateFromCommandList} with
 * the nullability it needs ({@code List<Command>?}, {@code MutableList<Command>},
 * {@code List<Command?>?} ...), and so that Kotlin code may read the URL both as
 * {@code deviceUrl} and as {@code getDeviceUrl()}.
 */
public interface IDevice {

    /**
     * @return the URL of the device, e.g. "io://1234-5678-9012/12345678#1"
     */
    String getDeviceUrl();

    /**
     * @param commandList commands sent to this device
     * @return the states those commands lead to, in command order
     */
    List<DeviceState> getStateFromCommandList(List<Command> commandList);
}
