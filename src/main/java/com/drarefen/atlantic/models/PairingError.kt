/*
 * Maps each pairing failure to a layout resource, a page title string resource and a flag for
 * showing assistance. The errors are grouped by the flow they belong to (heater, thermostat, water
 * drop), and each group has a SECOND_ERROR entry. Those three SECOND_ERROR entries are the only
 * ones with showAssistance set to true.
 */
package com.drarefen.atlantic.models

import androidx.annotation.StringRes
import com.drarefen.atlantic.R

enum class PairingError(val layoutId: Int, @StringRes val pageTitle: Int, val showAssistance: Boolean) {
    /**
     * PROPAGATE_KEY, BRIDGE_DISCONNECTED and NO_ANSWER each have their own title; every other
     * entry uses R.string.connection_failure.
     */
    PROPAGATE_KEY(R.layout.pairing_heater_transfer_io_key, R.string.pairing_heater_no_answer, false),
    PROPAGATE_KEY_MULTI_REMOTE(R.layout.pairing_heater_multi_remote_controller, R.string.connection_failure, false),
    BRIDGE_DISCONNECTED(R.layout.pairing_bridge_disconnected, R.string.heater_search, false),
    NO_ANSWER(R.layout.pairing_heater_no_answer, R.string.connection_loss, false),
    TWIN_NOT_CONNECTED(R.layout.pairing_heater_twin_no_connection, R.string.connection_failure, false),
    /**
     * Heater-flow entry with showAssistance true, like THERMOSTAT_SECOND_ERROR and
     * WATER_DROP_SECOND_ERROR.
     */
    SECOND_ERROR(R.layout.pairing_second_error, R.string.connection_failure, true),
    THERMOSTAT_CONNECTION_FAILED(R.layout.pairing_thermostat_connection_failed, R.string.connection_failure, false),
    THERMOSTAT_SIF_CONNECTION_FAILED(R.layout.pairing_thermostat_sif_connection_failed, R.string.connection_failure, false),
    THERMOSTAT_FAI_CONNECTION_FAILED(R.layout.pairing_thermostat_fai_connection_failed, R.string.connection_failure, false),
    THERMOSTAT_IOT_HUB_CONNECTION_FAILED(R.layout.pairing_thermostat_iot_hub_connection_failed, R.string.connection_failure, false),
    THERMOSTAT_SERVER_CONNECTION_FAILED(R.layout.pairing_thermostat_server_connection_failed, R.string.connection_failure, false),
    THERMOSTAT_SECOND_ERROR(R.layout.pairing_thermostat_second_error, R.string.connection_failure, true),
    WATER_DROP_WIFI_CONNECTION_FAILED(R.layout.pairing_water_drop_wifi_connection_failed, R.string.connection_failure, false),
    WATER_DROP_SERVER_CONNECTION_FAILED(R.layout.pairing_water_drop_server_connection_failed, R.string.connection_failure, false),
    WATER_DROP_SECOND_ERROR(R.layout.pairing_water_drop_second_error, R.string.connection_failure, true)
}
