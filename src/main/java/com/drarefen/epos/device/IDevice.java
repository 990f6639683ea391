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
 * {@code List<Command?>?} ...), so that Kotlin code may read the URL both as {@code deviceUrl} and
 * as {@code getDeviceUrl()}, and so that a state value reads as nullable or not, as each caller
 * needs.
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

    /**
     * @param name name of the state, e.g. "core:NameState"
     * @return the current state of the device with this name, or null
     */
    DeviceState findStateWithName(String name);

    /**
     * @param name name of the state, e.g. "core:NameState"
     * @return the value of the current state with this name, or null when the device has no such
     * state
     */
    default String getValueForDeviceStateName(String name) {
        DeviceState state = findStateWithName(name);
        return state == null ? null : state.getValue();
    }

    /**
     * Same as {@link #findStateWithName(String)}.
     */
    default DeviceState getState(String name) {
        return findStateWithName(name);
    }

    /**
     * TRUE for a heat pump working with a fossil energy boiler. Declared here so that Kotlin code
     * may read it as {@code isHybrid} or call {@code isHybrid()} on any device.
     */
    default boolean isHybrid() {
        return false;
    }
}
