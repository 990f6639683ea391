/*
 * Lists DeviceSubType entries as cards in a RecyclerView, each showing the entry's icon and its
 * string resource resolved through the supplied context. Tapping a card hands that entry to the
 * Listener. The adapter keeps no selection state of its own, and it has no method to replace the
 * list given at construction.
 */
package com.drarefen.atlantic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.models.DeviceSubType

class ChooseDeviceSubTypeAdapter(
    val context: Context,
    items: List<DeviceSubType>,
    val listener: Listener
) : RecyclerView.Adapter<ChooseDeviceSubTypeAdapter.DeviceSubTypeViewHolder>() {

    private val items: List<DeviceSubType> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceSubTypeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device_type, parent, false)
        return DeviceSubTypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: DeviceSubTypeViewHolder, position: Int) {
        val item = items[position]

        holder.mDeviceImg.setImageResource(item.iconResource)
        // The text is resolved through the adapter's context, not the item view's, so strings
        // follow that context's configuration.
        holder.mDeviceTxt.text = context.getString(item.stringResource)

        // Each bind replaces the click listener, so a recycled card always reports the item it
        // currently shows, never the one it held before.
        holder.mCardView.setOnClickListener { view: View? ->
            listener.onDeviceSubTypeClick(
                item
            )
        }
    }

    class DeviceSubTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mCardView: CardView =
            itemView.findViewById<CardView>(R.id.item_device_type_cardView)
        var mDeviceImg: ImageView =
            itemView.findViewById<ImageView>(R.id.item_device_type_imageView)
        var mDeviceTxt: TextView = itemView.findViewById<TextView>(R.id.item_device_type_textView)
    }

    interface Listener {
        /**
         * This adapter always passes a non-null item.
         */
        fun onDeviceSubTypeClick(item: DeviceSubType)
    }
}
