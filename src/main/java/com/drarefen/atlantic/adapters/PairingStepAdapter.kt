/*
 * Shows pairing steps as numbered text rows whose wording and look depend on the current step and
 * an error flag. setStep and setHasError store their value and rebind the whole list.
 * onBindViewHolder then picks the result, description or error text for each row, along with a
 * matching alpha, weight and colour.
 */
package com.drarefen.atlantic.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.models.PairingStep

class PairingStepAdapter(val context: Context, private val items: List<PairingStep>) : RecyclerView.Adapter<PairingStepAdapter.PairingStepViewHolder>() {
    private var currentStep = 0
    private var hasError = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PairingStepViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_pairing_step, parent, false)
        return PairingStepViewHolder(v)
    }

    fun setStep(value: Int) {
        currentStep = value
        notifyDataSetChanged()
    }

    /**
     * Every row's alpha depends on hasError, so the whole list is rebound.
     */
    fun setHasError(value: Boolean) {
        hasError = value
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PairingStepViewHolder, position: Int) {
        val step = items[position]
        // Example with currentStep 2: rows 0 and 1 show result, and row 2 onward shows
        // description. With hasError set, row 2 shows error instead, or description when error is
        // -1.
        val description = context.getString(
            if (hasError && holder.adapterPosition == currentStep)
                if (step.error != -1) step.error else step.description
            else if (holder.adapterPosition < currentStep)
                step.result
            else
                step.description
        )
        holder.textView.text = "${holder.adapterPosition + 1}- $description"
        // Without an error, finished rows are fully opaque and the current and later rows are
        // dimmed to 0.5. An error brings every row to full opacity.
        val alpha = if (hasError || holder.adapterPosition < currentStep) 1.0f else 0.5f
        holder.textView.alpha = alpha
        holder.textView.typeface =
            if (hasError && holder.adapterPosition == currentStep) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.textView.setTextColor(
            ContextCompat.getColor(
                context,
                if (hasError && holder.adapterPosition == currentStep) R.color.error else R.color.secondary_text_color
            )
        )
    }

    class PairingStepViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.pairing_step_textView)
    }
}
