/*
 * Shows Wi-Fi scan entries in a RecyclerView, with at most one row highlighted as selected and
 * taps reported to an optional listener. setData replaces the list and keeps the selection by
 * matching SSID. onBindViewHolder colours each name, picks a signal icon from the RSSI magnitude
 * and sets a click handler. On a tap, a name longer than the configured resource length gets a
 * dialog; any other name moves the selection and is passed to the listener.
 */
package com.drarefen.atlantic.adapters

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.models.RssiLevelState
import com.drarefen.atlantic.models.WifiItem
import kotlin.math.abs

class WifiAdapter(
    private val mContext: Context,
    private val mListener: OnWifiSelectedListener?
) : RecyclerView.Adapter<WifiAdapter.WifiViewHolder>() {
    /**
     * The adapter's own list: setData copies entries into it rather than keeping the caller's
     * list.
     */
    private val mScanResults: MutableList<WifiItem> = mutableListOf()
    /**
     * Index into mScanResults of the highlighted row, or NO_POSITION when nothing is selected.
     */
    private var mSelectedPosition = RecyclerView.NO_POSITION

    interface OnWifiSelectedListener {
        fun onWifiSelected(item: WifiItem)
    }

    fun setData(results: List<WifiItem>) {
        // Read before clearing, because the old index means nothing once the list changes;
        // getOrNull gives null for NO_POSITION or an index past the end.
        val selectedSsid = mScanResults.getOrNull(mSelectedPosition)?.ssid
        mScanResults.clear()
        mScanResults.addAll(results)
        // indexOfFirst returns -1, which is NO_POSITION, when the SSID is gone; e.g. "B" selected
        // at 2, new list [B, A] gives 0, and a list without B clears the selection.
        mSelectedPosition = selectedSsid?.let { s -> mScanResults.indexOfFirst { it.ssid == s } }
            ?: RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi, parent, false)
        return WifiViewHolder(view)
    }

    override fun onBindViewHolder(holder: WifiViewHolder, position: Int) {
        // The holder's current adapter position is used for both the lookup and the selection
        // test.
        val scanResult = mScanResults[holder.adapterPosition]
        val selected = mSelectedPosition == holder.adapterPosition
        holder.mWifiNameTxt.setTextColor(
            ContextCompat.getColor(
                mContext,
                if (selected) R.color.colorPrimary else R.color.disable_text_color
            )
        )

        holder.mWifiNameTxt.text = scanResult.ssid
        holder.mStrengthImageView.setImageDrawable(
            ContextCompat.getDrawable(
                mContext,
                RssiLevelState.getIcon(abs(scanResult.rssi))
            )
        )

        holder.mRootLayout.setOnClickListener {
            // Ignores taps on a row whose position is no longer known, such as one just removed.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // The limit is read from resources on each tap, so no name is checked at bind time.
            val maxSize = mContext.resources.getInteger(R.integer.wifi_ssid_length)
            if (scanResult.ssid.length > maxSize) {
                AlertDialog.Builder(mContext)
                    .setMessage(R.string.wifi_ssid_max_length)
                    .setPositiveButton(R.string.ok) { di: DialogInterface, _: Int -> di.dismiss() }.show()
            } else {
                // Both the old and new rows are refreshed so the old one goes back to the disabled
                // colour. The scanResult sent is the one captured at bind time.
                val previousPosition = mSelectedPosition
                mSelectedPosition = holder.adapterPosition
                notifyItemChanged(previousPosition)
                notifyItemChanged(mSelectedPosition)
                mListener?.onWifiSelected(scanResult)
            }
        }
    }

    override fun getItemCount(): Int {
        return mScanResults.size
    }

    /**
     * Looks up the three row views once per holder so binding does not search the layout again.
     */
    class WifiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mRootLayout: LinearLayout
        var mStrengthImageView: ImageView
        var mWifiNameTxt: TextView

        init {
            mRootLayout = itemView.findViewById(R.id.wifi_root_layout)
            mStrengthImageView = itemView.findViewById(R.id.wifi_signal_strength_imageView)
            mWifiNameTxt = itemView.findViewById(R.id.wifi_name_textView)
        }
    }
}
