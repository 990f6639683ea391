/*
 * Gives each device sub-type a string resource and a drawable resource, and marks the enum
 * Serializable so values can travel through Java serialization.
 */
package com.drarefen.atlantic.models

import com.drarefen.atlantic.R

import java.io.Serializable

enum class DeviceSubType(val stringResource: Int, val iconResource: Int): Serializable {
    I2G(R.string.device_type_connected_heater, R.drawable.image_i2g_io),
    I2G_WITH_PASSIO(R.string.device_type_i2g_with_passio, R.drawable.image_i2g_with_passio),
    /**
     * Shares its label resource with I2G, so only the drawable tells them apart.
     */
    BD1(R.string.device_type_connected_heater, R.drawable.image_bd1_wifi),

    TOWEL_DRYER(R.string.device_type_towel_dryer, R.drawable.image_towel_dryer_connected),
    TOWEL_DRYER_WITH_PASSIO(R.string.device_type_towel_dryer_with_passio, R.drawable.image_towel_dryer_with_passio)
}
