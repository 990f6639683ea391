package com.drarefen.epos.models

/**
 * Model of a product: its name as the device reports it ("io:ModelState") and whether the product
 * is a boiler.
 */
data class DeviceModel(val name: String, val isABoiler: Boolean)
