package com.drarefen.epos.utils

import java.util.Calendar

object DateHelper {

    /**
     * Today as a Calendar.DAY_OF_WEEK value, from 1 (Sunday) to 7 (Saturday), in the default time
     * zone.
     */
    @JvmStatic
    fun getCurrentDay(): Int = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
}
