/*
 * Lists consumption details as legend rows, each with a colour swatch, a label, and a text giving
 * percentage, cost with currency, and consumption in kWh. setData replaces the backing list in
 * place. It then rewrites each entry's percentage into whole numbers that sum to 100 before asking
 * the list to redraw. The rounding changes the ConsoDetails objects themselves, so callers holding
 * them see the new values.
 */
package com.drarefen.atlantic.adapters

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.helpers.ConsoHelper
import com.drarefen.atlantic.models.conso.ConsoDetails
import com.drarefen.atlantic.utils.StringUtils

class ConsoLegendAdapter(val legends: MutableList<ConsoDetails>)
    : RecyclerView.Adapter<ConsoLegendAdapter.ConsoPlaceViewHolder>() {

    fun setData(places: List<ConsoDetails>) {
        legends.clear()
        legends.addAll(places)
        // Reading this Unit property runs its getter, which does the rounding. It must come after
        // addAll and before the notify, so that rows bind with the rounded values.
        percentageSumToOneHundred
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ConsoPlaceViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_conso_place, viewGroup, false)
        return ConsoPlaceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return legends.size
    }

    // Rounds the percentages to integers that add up to 100, giving the remaining points
    // to the entries with the largest fractional parts
    private val percentageSumToOneHundred: Unit
        get() {
            if (legends.isEmpty()) return
            var sum = 0.0
            for (placesModel in legends) {
                sum += placesModel.percentage
            }
            // When every share is zero, the values are left as given: they are not scaled or
            // padded to 100.
            if (sum == 0.0) return
            for (placesModel in legends) {
                // Values are treated as fractions of 1 and scaled to percent; the sum is only
                // checked against zero, never used to normalise.
                placesModel.percentage = placesModel.percentage * 100
            }
            val decimals: MutableList<Float> = legends.map { placesModel: ConsoDetails ->
                placesModel.percentage - placesModel.percentage.toInt()
            }.toMutableList()
            for (placesModel in legends) {
                placesModel.percentage = placesModel.percentage.toInt().toFloat()
            }
            // For example, 0.333, 0.333 and 0.334 become 33.3, 33.3 and 33.4, then truncate to 33
            // each. That leaves 1 point, which goes to index 2 (largest fraction, 0.4), giving 33,
            // 33, 34.
            val sortedIndices = decimals.indices.sortedByDescending { decimals[it] }
            var sumInt = 100 - legends.map { placesModel: ConsoDetails ->
                placesModel.percentage
            }.sum().toInt()
            // The modulo cycles through the entries again when more points remain than there are
            // entries. For example, 0.1 and 0.1 truncate to 10 and 10, leaving 80 points shared in
            // turn. A negative sumInt skips the loop.
            for (i in 0 until sumInt) {
                val legend = legends[sortedIndices[i % sortedIndices.size]]
                legend.percentage = legend.percentage + 1
            }
        }

    override fun onBindViewHolder(viewHolder: ConsoPlaceViewHolder, position: Int) {
        val place = legends[position]
        viewHolder.labelTxt.text = place.name.first
        viewHolder.colorView.setBackgroundResource(place.name.second)
        // A NaN percentage is shown as "0"; any other value is truncated, and after setData it is
        // already whole.
        val percentage = if ((place.percentage * 100).isNaN()) "0" else
            place.percentage.toInt().toString()
        val detailsTxt = StringUtils.formatString(
            R.string.consumption_detailed_indicators,
            listOf(
                Pair("percentage", percentage),
                Pair("cost", ConsoHelper.format(place.cost)),
                Pair("currency", ConsoHelper.getCurrencySymbol()),
                Pair("consumed", ConsoHelper.format(place.consumed)),
                Pair("unit", "kWh")
            ))
        viewHolder.detailsTextView.text = detailsTxt
    }

    class ConsoPlaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelTxt: TextView = view.findViewById(R.id.conso_place_textView)
        val colorView: View = view.findViewById(R.id.conso_color_view)
        val detailsTextView: TextView = view.findViewById(R.id.conso_details_textView)
    }

}
