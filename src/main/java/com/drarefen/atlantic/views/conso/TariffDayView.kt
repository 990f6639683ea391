/*
 * Draws a day's tariff slots as colored bars across a 24-hour strip. updateSlots replaces the
 * stored list and redraws. Drawing is posted to the container so that it runs after layout, when
 * the width is known. Each slot becomes one or two bars, with width and left margin scaled by
 * hours and minutes; full-hours slots use hp and the others use hc.
 */
package com.drarefen.atlantic.views.conso

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.dp2px
import com.drarefen.atlantic.models.conso.TariffSlot
import kotlin.math.roundToInt

class TariffDayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private lateinit var container: RelativeLayout
    val slots = mutableListOf<TariffSlot>()

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.tariff_day_view, this)

        container = findViewById(R.id.container)
    }

    fun updateSlots(slots: List<TariffSlot>) {
        this.slots.clear()
        this.slots.addAll(slots)
        updateDisplay()
    }

    private fun updateDisplay() {
        container.post {
            // Clearing first keeps repeated updates from stacking old bars.
            container.removeAllViews()
            slots.forEach {
                val oneHourWidth = container.width / 24f
                val oneMinWidth = oneHourWidth / 60f
                // An end before the start wraps past midnight, so the slot is split into
                // start-to-midnight and midnight-to-end bars. For example, 22:30–06:00 on a 240px
                // strip (10px per hour) gives a 15px bar at offset 225 and a 60px bar at 0. Equal
                // start and end takes the normal branch, with width 0.
                if (it.endHour < it.startHour || (it.endHour == it.startHour && it.endMin < it.startMin)) {
                    // cross day slot
                    var endWidth = oneHourWidth * (24 - it.startHour)
                    if (it.startMin != 0) {
                        endWidth -= oneMinWidth * it.startMin
                    }
                    val endOffset = oneHourWidth * it.startHour + oneMinWidth * it.startMin
                    container.addView(getView(endWidth, endOffset, it.isFullHours))

                    val startWidth = oneHourWidth * it.endHour + oneMinWidth * it.endMin
                    container.addView(getView(startWidth, 0f, it.isFullHours))

                } else {
                    // normal slot
                    var startWidth = oneHourWidth * (it.endHour - it.startHour) + oneMinWidth * it.endMin
                    if (it.startMin != 0) {
                        startWidth -= oneMinWidth * it.startMin
                    }
                    val startOffset = oneHourWidth * it.startHour + oneMinWidth * it.startMin
                    container.addView(getView(startWidth, startOffset, it.isFullHours))
                }
            }
        }

    }

    private fun getView(width: Float, margin: Float, isFullHours: Boolean): View {
        return View(context).apply {
            val finalWidth = width.roundToInt()
            val height = dp2px(context, 18f)

            val params = RelativeLayout.LayoutParams(finalWidth, height)
            // Each bar is placed by its left margin alone, independent of the other bars.
            params.setMargins(margin.roundToInt(), 0, 0, 0)

            layoutParams = params
            setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    if (isFullHours) R.color.hp else R.color.hc
                )
            )
        }
    }
}
