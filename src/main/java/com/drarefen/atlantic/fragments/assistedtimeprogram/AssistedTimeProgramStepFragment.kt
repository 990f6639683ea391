/*
 * Assisted time program step screen built on the temperature fragment; it always allows going back
 * and uses the assisted-program toolbar menu.
 */
package com.drarefen.atlantic.fragments.assistedtimeprogram

import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.prog.temperature.I2GTemperatureFragment

open class AssistedTimeProgramStepFragment : I2GTemperatureFragment() {

    override fun canGoBack(): Boolean {
        return true
    }

    override fun getToolbarMenu(): Int {
        return R.menu.menu_assisted_program
    }

}
