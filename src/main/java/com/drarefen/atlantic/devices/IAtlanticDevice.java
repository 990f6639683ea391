/*
 * Lets a device report its ProtocolType; AtlanticPod returns null here.
 */
package com.drarefen.atlantic.devices;

public interface IAtlanticDevice {
    ProtocolType getProtocolType();
}
