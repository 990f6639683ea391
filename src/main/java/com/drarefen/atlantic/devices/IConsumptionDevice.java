/*
 * Two flags: whether a device has consumption data and whether to display it.
 */
package com.drarefen.atlantic.devices;

public interface IConsumptionDevice {
    boolean hasConso();

    boolean shouldDisplayConso();
}
