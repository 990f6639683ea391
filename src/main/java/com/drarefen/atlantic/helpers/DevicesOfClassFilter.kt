/*
 * Keeps devices whose runtime class equals clazz exactly; subclasses of clazz do not match.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.epos.device.Device

class DevicesOfClassFilter(
    private val clazz: Class<*>
) : (Device?) -> Boolean {

    override fun invoke(device: Device?) = device!!.javaClass == clazz
}
