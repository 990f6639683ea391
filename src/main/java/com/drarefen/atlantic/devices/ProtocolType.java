/*
 * The two protocols a device can report through IAtlanticDevice.
 */
package com.drarefen.atlantic.devices;

public enum ProtocolType {IO, WIFI}
