/*
 * Shows the two ConsoHomeItem entries as selectable cards and tracks which one is highlighted. A
 * tap first forwards the item to the Listener. It then moves the selection to the tapped position
 * and asks for both the previous and the new card to be redrawn. On tablets the first card starts
 * selected; elsewhere nothing is selected until the first tap.
 */
package com.drarefen.atlantic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.views.SelectableCardView

class ConsoHomeAdapter(
    val context: Context,
    val listener: Listener
) : RecyclerView.Adapter<ConsoHomeAdapter.ConsoHomeViewHolder>() {

    private val items = ConsoHomeItem.entries.toTypedArray()
    /**
     * -1 means no selection. Position 0 is CONSO, the first enum entry.
     */
    private var selectedPosition: Int = if (Atlantic.isTablet) 0 else -1

    interface Listener {
        fun onConsoHomeItemClick(item: ConsoHomeItem)
    }

    enum class ConsoHomeItem(val titleRes: Int, val icon: Int) {
        CONSO(R.string.consumption_short, R.drawable.ic_fairs),
        TARIFF(R.string.my_tariff, R.drawable.ic_conso)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsoHomeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_conso_home, parent, false)
        return ConsoHomeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ConsoHomeViewHolder, position: Int) {
        val item = items[position]
        holder.cardView.init(
            context.getString(item.titleRes),
            item.icon
        )
        holder.cardView.setState(
            if (selectedPosition == position) SelectableCardView.SelectableCardViewState.SELECTED else SelectableCardView.SelectableCardViewState.UNSELECTED
        )
        holder.cardView.setOnClickListener(object : SelectableCardView.OnSelectableCardViewClickListener {
            // The index passed by the card view is ignored; the position captured at bind time is
            // used instead, which holds because the item list never changes.
            override fun onSelectableCardViewClicked(index: Int) {
                listener.onConsoHomeItemClick(item)
                val oldIdx = selectedPosition
                selectedPosition = position
                // With no previous selection, oldIdx is -1 here. Tapping the card that is already
                // selected notifies the same position twice.
                notifyItemChanged(oldIdx)
                notifyItemChanged(selectedPosition)
            }
        })
    }

    class ConsoHomeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: SelectableCardView = view.findViewById(R.id.selectable_cardView)
    }
}
