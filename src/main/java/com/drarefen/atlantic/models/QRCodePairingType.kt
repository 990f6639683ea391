/*
 * Configures the two QR-code pairing flows, thermostat and water drop. Each has its Wi-Fi SSID
 * prefix, titles, first fragment tag, starting progress and the two errors to report. Each
 * constant builds its own configuration fragment from the caller's bundle. Both share the default
 * success fragment, a PairingFinishFragment that receives the bundle unchanged.
 */
package com.drarefen.atlantic.models

import android.os.Bundle

import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.pairing.devices.PairingFinishFragment
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat.ThermostatWifiFragment
import com.drarefen.atlantic.fragments.wifi.WifiPhoneConnectionFragment

enum class QRCodePairingType(
    val ssidPrefix: String,
    val pageTitle: Int,
    val successTitle: Int,
    val firstFragmentTag: String?,
    val firstProgress: Int,
    val firstPairingError: PairingError,
    val secondPairingError: PairingError,
) {
    /**
     * Thermostat has no success title (-1) and no first fragment tag, and starts at progress 0.
     */
    Thermostat("GA-", R.string.prepare_your_equipment, -1, null, 0, PairingError.THERMOSTAT_CONNECTION_FAILED, PairingError.THERMOSTAT_SECOND_ERROR) {
        override fun getConfigurationFragment(bundle: Bundle): PairingFragment {
            return ThermostatWifiFragment().apply { arguments = bundle }
        }
    },
    /**
     * Water drop starts at progress 15 and opens on the fragment tagged WDWifiInstruction.
     */
    WaterDrop("GA-",  R.string.water_drop_pairing_connection_title, R.string.water_drop_pairing_success, "WDWifiInstruction", 15, PairingError.WATER_DROP_WIFI_CONNECTION_FAILED, PairingError.WATER_DROP_SECOND_ERROR) {
        override fun getConfigurationFragment(bundle: Bundle): PairingFragment {
            return  WifiPhoneConnectionFragment().apply {
                arguments = Bundle().apply {
                    // The type is stored first and putAll runs after, so a "newPairingType" entry
                    // in the caller's bundle replaces it.
                    putSerializable("newPairingType", this@WaterDrop)
                    putAll(bundle)
                }
            }
        }
    };

    open fun getSuccessFragment(bundle: Bundle): PairingFragment {
        return PairingFinishFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Each constant supplies its own fragment; Thermostat uses the caller's bundle directly as
     * arguments, while WaterDrop copies it into a new bundle.
     */
    abstract fun getConfigurationFragment(bundle: Bundle): PairingFragment
}
