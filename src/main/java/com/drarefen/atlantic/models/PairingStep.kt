/*
 * Describes each step of a device pairing flow as a fixed set of display resources: a string for
 * the step in progress, one for success and one for failure, plus either a JSON animation file
 * name or a drawable. Steps fall into heater and bridge (I2G), thermostat and water-drop groups. A
 * value of -1 or an empty file name marks a resource the step does not have, so code that shows a
 * step has to treat these values as absent.
 */
package com.drarefen.atlantic.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.drarefen.atlantic.R

/**
 * Thanks to the defaults, an animated step leaves image at -1 and a picture step leaves
 * animationFileName empty.
 */
enum class PairingStep(
    @StringRes val description: Int,
    @StringRes val result: Int,
    @StringRes val error: Int,
    val animationFileName: String = "",
    @DrawableRes val image: Int = -1
) {
    I2G_SEARCH(
        R.string.heater_search,
        R.string.heater_found,
        R.string.heater_search_failed,
        "i2g_search_heater.json"
    ),
    /**
     * Uses the same animation file as I2G_CONFIGURATION, so both steps look alike on screen.
     */
    I2G_CONNECTION(
        R.string.heater_connexion,
        R.string.heater_connected,
        R.string.heater_connexion_failed,
        "i2g_heater_connection_to_bridge.json"
    ),
    I2G_CONFIGURATION(
        R.string.heater_configuration,
        R.string.heater_configured,
        R.string.heater_configuration_failed,
        "i2g_heater_connection_to_bridge.json"
    ),
    I2G_TWINNING(
        R.string.twinning_configuration,
        R.string.twinning_configured,
        R.string.twinning_configuration_failed,
        "i2g_twinning_configuration.json"
    ),
    /**
     * No animation or image is given, so animationFileName stays empty and image stays -1.
     */
    I2G_PLACE_PREPARATION(
        R.string.place_preparation,
        R.string.place_ready,
        R.string.place_preparation_failed
    ),
    I2G_RELOCATE(
        R.string.heater_relocate,
        R.string.heater_relocated,
        R.string.heater_relocate_failed,
        "relocate_single_heater.json"
    ),
    /**
     * Reuses the single-heater failure string; only the description, result and animation differ
     * from I2G_RELOCATE.
     */
    I2G_RELOCATE_MULTIPLE(
        R.string.heaters_relocate,
        R.string.heaters_relocated,
        R.string.heater_relocate_failed,
        "relocate_multiple_heaters.json"
    ),
    I2G_SYNCHRONISATION(
        R.string.heaters_synchronization,
        R.string.heaters_synchronized,
        R.string.heaters_synchronization_failed,
        "heaters_synchronisation.json"
    ),
    /**
     * Closing step with an animation only: all three text resources are -1, so it has no
     * description, result or error text.
     */
    I2G_DONE(
        -1,
        -1,
        -1,
        "configuration_validated.json"
    ),
    /**
     * The four thermostat steps differ only in their texts; each plays thermostat_connection.json.
     */
    THERMOSTAT_SEND_CREDENTIALS(
        R.string.thermostat_step_credentials,
        R.string.thermostat_step_credentials_ok,
        R.string.thermostat_step_credentials_failed,
        "thermostat_connection.json"
    ),
    THERMOSTAT_FAI(
        R.string.thermostat_step_fai,
        R.string.thermostat_step_fai_ok,
        R.string.thermostat_step_fai_failed,
        "thermostat_connection.json"
    ),
    THERMOSTAT_IOT_HUB(
        R.string.thermostat_step_iot_hub,
        R.string.thermostat_step_iot_hub_ok,
        R.string.thermostat_step_iot_hub_failed,
        "thermostat_connection.json"
    ),
    THERMOSTAT_MAGELLAN(
        R.string.thermostat_step_synchronisation,
        R.string.thermostat_step_synchronisation_ok,
        R.string.thermostat_step_synchronisation_failed,
        "thermostat_connection.json"
    ),
    /**
     * The water-drop steps reuse the thermostat texts for FAI, IoT hub and synchronisation. They
     * show one shared drawable instead of an animation, and use named arguments to skip
     * animationFileName.
     */
    WATERDROP_WIFI(
        R.string.thermostat_step_fai,
        R.string.thermostat_step_fai_ok,
        R.string.thermostat_step_fai_failed,
        image = R.drawable.image_waterdrop_connection
    ),
    WATERDROP_SERVER(
        R.string.thermostat_step_iot_hub,
        R.string.thermostat_step_iot_hub_ok,
        R.string.thermostat_step_iot_hub_failed,
        image = R.drawable.image_waterdrop_connection
    ),
    WATERDROP_CONFIGURATION(
        R.string.thermostat_step_synchronisation,
        R.string.thermostat_step_synchronisation_ok,
        R.string.thermostat_step_synchronisation_failed,
        image = R.drawable.image_waterdrop_connection
    ),
}
