/*
 * Labels each bar with its y value, formatted by ConsoHelper and followed by the currency symbol.
 */
package com.drarefen.atlantic.models.conso

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.drarefen.atlantic.helpers.ConsoHelper

class BarchartValueFormatter : ValueFormatter() {
    override fun getBarLabel(barEntry: BarEntry?): String {
      // A null entry or null y gives an empty label.
      return barEntry?.y?.let{value ->
          ConsoHelper.format(value).plus(ConsoHelper.getCurrencySymbol())
      }?:run{
          ""
      }
    }
}
