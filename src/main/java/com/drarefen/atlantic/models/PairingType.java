/*
 * Tells IO pairing apart from WIFI pairing; the enum holds no data.
 */
package com.drarefen.atlantic.models;

public enum PairingType {
    IO, WIFI;
}
