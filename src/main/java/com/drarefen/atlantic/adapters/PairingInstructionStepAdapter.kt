/*
 * Shows a fixed list of I2GSubTypeStep items as numbered instruction rows, each with an optional
 * label and icon taken from the step. setStep stores a step index and asks RecyclerView to rebind
 * that row and the one before it. onBindViewHolder builds each row from its item and position
 * alone.
 */
package com.drarefen.atlantic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.models.I2GSubTypeStep

class PairingInstructionStepAdapter(val context: Context, private val items: List<I2GSubTypeStep>) : RecyclerView.Adapter<PairingInstructionStepAdapter.PairingInstructionStepViewHolder>() {
    private var currentStep = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PairingInstructionStepViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_i2g_pairing_instruction_step, parent, false)
        return PairingInstructionStepViewHolder(v)
    }

    fun setStep(value: Int) {
        currentStep = value
        notifyItemChanged(currentStep - 1)
        notifyItemChanged(currentStep)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PairingInstructionStepViewHolder, position: Int) {
        val step = items[position]
        // Numbers start at 1, so position 0 shows "1-".
        holder.numberTxt.text = "${position + 1}-"
        // -1 marks a step with no label, and the text view is then cleared. Icons follow
        // the same rule below.
        if (step.label != -1) {
            holder.labelTxt.setText(step.label)
        } else {
            // Holders are reused, so without this a row with no label would keep the text of the
            // row it showed before.
            holder.labelTxt.text = ""
        }
        if (step.icon != -1) {
            holder.imageView.setImageResource(step.icon)
        } else {
            // Clears an image left by a previously bound row.
            holder.imageView.setImageDrawable(null)
        }
    }

    class PairingInstructionStepViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val numberTxt: TextView = view.findViewById(R.id.step_number_textView)
        val labelTxt: TextView = view.findViewById(R.id.label_textView)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }
}
