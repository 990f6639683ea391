/*
 * Describes four I2G sub-types, each carrying an ordered list of five pairing steps. Each step
 * pairs a string resource with a drawable resource, and every list ends with the
 * pairing_step_all_done label. The variants differ in their images and in some labels: the first
 * step names a different control on each model, and BD1 uses its own parameters and connectivity
 * strings.
 */
package com.drarefen.atlantic.models

import com.drarefen.atlantic.R

/**
 * List order is the step order; the position in steps is the only sequencing information a step
 * has.
 */
enum class I2GSubType(val steps: List<I2GSubTypeStep>) {

    BD3_3(listOf(
        I2GSubTypeStep(R.string.pairing_step_central_button, R.drawable.image_bd3_3_home),
        I2GSubTypeStep(R.string.pairing_step_settings, R.drawable.image_bd3_3_parameters),
        I2GSubTypeStep(R.string.pairing_step_connectivities, R.drawable.image_bd3_3_connectivity),
        I2GSubTypeStep(R.string.pairing_step_connection, R.drawable.image_bd3_3_connection),
        I2GSubTypeStep(R.string.pairing_step_all_done, R.drawable.image_bd3_3_ready)
    )),
    /**
     * Uses pairing_step_parameters and pairing_step_connectivity where the other three use
     * pairing_step_settings and pairing_step_connectivities.
     */
    BD1(listOf(
        I2GSubTypeStep(R.string.pairing_step_central_button, R.drawable.image_bd1_home),
        I2GSubTypeStep(R.string.pairing_step_parameters, R.drawable.image_bd1_parameters),
        I2GSubTypeStep(R.string.pairing_step_connectivity, R.drawable.image_bd1_connectivity),
        I2GSubTypeStep(R.string.pairing_step_connection, R.drawable.image_bd1_connection),
        I2GSubTypeStep(R.string.pairing_step_all_done, R.drawable.image_bd1_done)
    )),
    /**
     * Starts from the menu button step instead of the central button used by BD3_3 and BD1.
     */
    BD3_2(listOf(
        I2GSubTypeStep(R.string.pairing_step_menu_button, R.drawable.image_bd3_2_home),
        I2GSubTypeStep(R.string.pairing_step_settings, R.drawable.image_bd3_2_parameters),
        I2GSubTypeStep(R.string.pairing_step_connectivities, R.drawable.image_bd3_2_connectivity),
        I2GSubTypeStep(R.string.pairing_step_connection, R.drawable.image_bd3_2_connection),
        I2GSubTypeStep(R.string.pairing_step_all_done, R.drawable.image_bd3_2_done)
    )),
    /**
     * Starts from the scroll wheel step; the remaining labels match BD3_3 and BD3_2.
     */
    BD4(listOf(
        I2GSubTypeStep(R.string.pairing_step_scroll_wheel, R.drawable.image_bd4_home),
        I2GSubTypeStep(R.string.pairing_step_settings, R.drawable.image_bd4_parameters),
        I2GSubTypeStep(R.string.pairing_step_connectivities, R.drawable.image_bd4_connectivity),
        I2GSubTypeStep(R.string.pairing_step_connection, R.drawable.image_bd4_connection),
        I2GSubTypeStep(R.string.pairing_step_all_done, R.drawable.image_bd4_done)
    ))
}
