/*
 * Edits an ordered list of tariff time slots, one row each, showing the start and end times, the
 * duration, and a delete icon. Rows whose slot has `isFullHours` set are read-only. Other rows
 * open a time picker, but only for the last slot, and the picker writes the chosen time straight
 * into the matching slot in `slots`. After each edit or delete request, the adapter reports to its
 * `Listener` and does not refresh any rows itself. Times are shown as "HH:mm" through one shared
 * formatter, and an hour of -1 marks a time that has not been set.
 */
package com.drarefen.atlantic.adapters

import android.content.DialogInterface
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.models.conso.TariffSlot
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.dialogs.CustomTimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TariffSlotAdapter(
    private val listener: Listener,
) : RecyclerView.Adapter<TariffSlotAdapter.TariffSlotViewHolder>() {
    /**
     * This list is exposed and changed in place by the picker callback, so it is the live model,
     * not a copy.
     */
    val slots: MutableList<TariffSlot> = java.util.ArrayList()
    private val dateFormat: SimpleDateFormat

    fun setData(slots: List<TariffSlot>) {
        this.slots.clear()
        this.slots.addAll(slots)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): TariffSlotViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tariff_slot, parent, false)
        return TariffSlotViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: TariffSlotViewHolder,
        position: Int,
    ) {
        val slot = slots[position]
        // Slots are numbered from 1 by their current position, so labels shift when a slot is
        // removed and the list is rebound.
        holder.labelTxt.text = StringUtils.formatString(R.string.tariff_slot_number, Pair("number", (position + 1).toString()))

        // Indicator color
        holder.indicator.setBackgroundColor(
            ContextCompat.getColor(
                holder.indicator.context,
                if (slot.isFullHours) R.color.hp else R.color.hc,
            ),
        )

        // Start time
        if (slot.startHour != -1) {
            holder.startEditTxt.setText(getDateFormatted(slot.startHour, slot.startMin))
        } else {
            holder.startEditTxt.setText("")
        }

        // End time
        if (slot.endHour != -1) {
            holder.endEditTxt.setText(getDateFormatted(slot.endHour, slot.endMin))
        } else {
            holder.endEditTxt.setText("")
        }

        // Start/End edit text
        if (!slot.isFullHours) {
            // The lambdas capture the position at bind time. `onTimeClick` then ignores clicks on
            // any row that is not the last one.
            holder.startEditTxt.setOnClickListener { onTimeClick(position, holder.startEditTxt, true) }
            holder.endEditTxt.setOnClickListener { onTimeClick(position, holder.endEditTxt, false) }
        } else {
            // Full-hours rows lose the edit-field look and their click listeners. Listeners must
            // be cleared because a recycled holder may still carry ones from an editable slot.
            holder.startEditTxt.background = null
            holder.endEditTxt.background = null
            holder.startEditTxt.setOnClickListener(null)
            holder.endEditTxt.setOnClickListener(null)
        }

        // Color red if over 8h
        if (!slot.isFullHours) {
            val color =
                if (TariffHelper.getTotalMinuteDuration(listOf(slot)) > TariffHelper.EIGHT_HOURS) {
                    R.color.red
                } else {
                    R.color.black
                }
            holder.startEditTxt.setTextColor(ContextCompat.getColor(holder.startEditTxt.context, color))
            holder.endEditTxt.setTextColor(ContextCompat.getColor(holder.endEditTxt.context, color))
        }

        // Duration
        if (slot.startHour == -1 || slot.endHour == -1) {
            // Show invisible placeholder
            holder.durationTxt.visibility = View.INVISIBLE
        } else {
            // An end before the start wraps over midnight
            val endHour = if (slot.endHour >= slot.startHour && (slot.endHour != slot.startHour || slot.endMin >= slot.startMin)) slot.endHour else slot.endHour + 24
            // The minutes can be negative. For example, 08:30 to 10:15 gives 2 hours and -15
            // minutes, which `getDateFormatted` rolls to "01:45".
            var hours = endHour - slot.startHour
            var minutes = slot.endMin - slot.startMin
            // When the hour difference is 0, only minutes are shown. For example, 10:00 to 10:45
            // displays "45min".
            val result = if (hours == 0) "${minutes}min" else getDateFormatted(hours, minutes)
            holder.durationTxt.text = StringUtils.formatString(R.string.tariff_slot_duration, Pair("duration", result))
            holder.durationTxt.visibility = View.VISIBLE
        }

        // Trash icon
        holder.deleteImg.visibility = if (slot.isFullHours || position <= 0 || !isLastItem(position)) View.GONE else View.VISIBLE
        holder.deleteImg.setOnClickListener { listener.onSlotRemoved(slot, position) }
    }

    override fun getItemCount() = slots.size

    private fun isLastItem(position: Int) = position == slots.size - 1

    private fun onTimeClick(
        position: Int,
        editText: EditText,
        isStart: Boolean,
    ) {
        if (!isLastItem(position)) return
        showTimePickerDialog(editText, position, isStart)
    }

    private fun showTimePickerDialog(
        editText: EditText,
        position: Int,
        isStart: Boolean,
    ) {
        CustomTimePickerDialog(
            editText.context,
            object : CustomTimePickerDialog.CustomTimePickerDialogListener {
                override fun onConfirm(
                    dialog: DialogInterface,
                    hour: Int,
                    minutes: Int,
                ) {
                    if (isStart) {
                        slots[position].startHour = hour
                        slots[position].startMin = minutes
                    } else {
                        // A chosen end of 00:00 is stored as hour 24, so it counts as the end of
                        // the day, while the field still shows "00:00".
                        slots[position].endHour = if (hour == 0 && minutes == 0) 24 else hour
                        slots[position].endMin = minutes
                    }
                    editText.setText(getDateFormatted(hour, minutes))
                    // The model is already updated at this point. The row's duration and colour
                    // only change once the listener causes this row to be rebound.
                    listener.onSlotEdited(slots[position])
                    dialog.dismiss()
                }

                override fun onCancel(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            },
        ).show()
    }

    /**
     * Calendar is lenient here, so out-of-range values roll over. For example, (2, -15) formats as
     * "01:45" and (24, 0) as "00:00".
     */
    private fun getDateFormatted(
        hours: Int,
        minutes: Int,
    ): String {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hours
        calendar[Calendar.MINUTE] = minutes
        return dateFormat.format(calendar.time)
    }

    /**
     * Implemented by the owner, which is expected to persist edits and perform removals. The
     * adapter only reports them.
     */
    interface Listener {
        fun onSlotEdited(slot: TariffSlot)

        fun onSlotRemoved(
            slot: TariffSlot,
            position: Int,
        )
    }

    class TariffSlotViewHolder(
        v: View,
    ) : RecyclerView.ViewHolder(v) {
        val startEditTxt: EditText = v.findViewById(R.id.start_editText)
        val endEditTxt: EditText = v.findViewById(R.id.end_editText)
        val indicator: View = v.findViewById(R.id.indicator)
        val labelTxt: TextView = v.findViewById(R.id.slot_label_textView)
        val durationTxt: TextView = v.findViewById(R.id.slot_duration_textView)
        val deleteImg: ImageView = v.findViewById(R.id.delete_imageView)
    }

    init {
        // Built once per adapter with the device locale and reused by every `getDateFormatted`
        // call.
        dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    }
}
