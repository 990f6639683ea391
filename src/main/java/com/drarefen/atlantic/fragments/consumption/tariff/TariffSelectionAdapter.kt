package com.drarefen.atlantic.fragments.consumption.tariff

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.middleware.model.output.ConsumptionType

/**
 *
 * Adapter which used to handle tariff selection list view in [TariffSelectionFragment].
 *
 * @property items List of [ConsumptionType]
 * @property listener listen the user's selection
 * @see TariffSelectionFragment
 */
class TariffSelectionAdapter(private val items: List<ConsumptionType>, private val listener: Listener): RecyclerView.Adapter<TariffSelectionAdapter.TariffSelectionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TariffSelectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tariff_selection, parent, false)
        return TariffSelectionViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TariffSelectionViewHolder, position: Int) {
        // The item and the delimiter both use holder.adapterPosition rather than the position
        // parameter.
        val consumption = items[holder.adapterPosition]
        holder.img.setImageResource(consumption.icon)
        holder.text.setText(consumption.text)
        // Only the first row draws the top delimiter. INVISIBLE on the other rows keeps every row
        // the same height.
        holder.delimiterTop.visibility = if (holder.adapterPosition == 0) View.VISIBLE else View.INVISIBLE
        // The listener is set on every bind, so a recycled holder reports the item it is currently
        // bound to.
        holder.root.setOnClickListener {
            listener.onTariffItemClick(consumption)
        }
    }

    /**
     * Listen click event from users and then redirect users to the corresponding tariff selection view by its consumption type.
     *
     * @see onTariffItemClick
     */
    interface Listener {
        /**
         * Receives the consumption type of the tapped row.
         */
        fun onTariffItemClick(type: ConsumptionType)
    }

    class TariffSelectionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val delimiterTop: View = view.findViewById(R.id.delimiter_top)
        val img: ImageView = view.findViewById(R.id.tariff_imageView)
        val text: TextView = view.findViewById(R.id.tariff_textView)
        val root: ConstraintLayout = view.findViewById(R.id.root)
    }
}
