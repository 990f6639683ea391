/*
 * An open class whose mutable city list starts empty for each instance.
 */
package com.drarefen.atlantic.middleware.model.output

import com.drarefen.atlantic.middleware.model.country.GAMCity

open class GetCitiesByNameOutput {
    val cities = mutableListOf<GAMCity>()
}
