package com.drarefen.epos.listeners;

import java.util.List;

/**
 * Outcome of a discovery of io devices. The actuator discovery callbacks do nothing unless
 * overridden, for listeners that only start a device discovery.
 */
public interface IOConfiguratorDiscoverListener {

    /** The discovery found these device urls. */
    void onIODiscoverSuccess(List<String> devices);

    /** The discovery ran but failed. */
    void onIODiscoverFail(String error);

    /** The discovery could not be started on the server. */
    void onIODiscoverServerError(String error);

    /** The actuator discovery found these device urls. */
    default void onDiscoverActuactorsSuccess(List<String> devices) {
    }

    /** The actuator discovery failed. */
    default void onDiscoverActuactorsFail(String error) {
    }
}
