/*
 * Shows a fixed set of place types as selectable cards and passes the tapped type to the Listener.
 * Rows follow the order of the items list. Each bind gives the card its localized label, its icon
 * and a click handler for that row's type.
 */
package com.drarefen.atlantic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.atlantic.views.SelectableCardView

class PlaceTypeAdapter(val context: Context, val listener: Listener) : RecyclerView.Adapter<PlaceTypeAdapter.PlaceTypeViewHolder>() {
    interface Listener {
        fun onPlaceTypeClick(item: PlaceType)
    }

    /**
     * Twelve types, shown in this order. getItemCount and onBindViewHolder both read this list.
     */
    private val items = listOf(
        PlaceType.KITCHEN,
        PlaceType.BEDROOM,
        PlaceType.OFFICE,
        PlaceType.LIVING_ROOM,
        PlaceType.STAIRS,
        PlaceType.CORRIDOR,
        PlaceType.TOILETS,
        PlaceType.BATHROOM,
        PlaceType.ATTIC,
        PlaceType.VERANDA,
        PlaceType.OTHER,
        PlaceType.GARAGE
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceTypeViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_place, parent, false)
        return PlaceTypeViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PlaceTypeViewHolder, position: Int) {
        val item = items[position]
        holder.cardView.init(context.getString(item.stringResource), item.icon)
        // A new handler is set on each bind so that a reused card reports its current row's item.
        // The position passed in by the card is not used.
        holder.cardView.setOnClickListener(object : SelectableCardView.OnSelectableCardViewClickListener {
            override fun onSelectableCardViewClicked(position: Int) {
                listener.onPlaceTypeClick(item)
            }
        })
    }

    class PlaceTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: SelectableCardView = view.findViewById(R.id.item_place_selectableCardView)
    }
}
