/*
 * Names five water-drop product subtypes; the constants carry no data.
 */
package com.drarefen.atlantic.models

enum class WaterDropSubType {
    WaterDrop, NO2_IO, NO2_WIFI, CETHI_2018, CESA
}
