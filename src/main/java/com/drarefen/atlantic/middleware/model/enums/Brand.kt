/*
 * Lists brands, each with an integer key; None has key 0.
 */
package com.drarefen.atlantic.middleware.model.enums

enum class Brand(val key: Int) {
    Atlantic(1),
    Thermor(2),
    Sauter(3),
    Cozytouch(4),
    None(0)
}
