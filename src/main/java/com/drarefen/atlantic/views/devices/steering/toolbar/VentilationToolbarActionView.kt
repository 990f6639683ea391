/*
 * Reflects a heat recovery ventilation unit's heating state on a single toolbar icon. It also
 * declares one action group with matching on and off appearances. It reads mDevice and the active
 * or inactive colours from the base class.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation
import com.drarefen.atlantic.extensions.setActionToolbarIconColor
import com.drarefen.atlantic.models.ToolbarAction
import com.drarefen.atlantic.models.ToolbarActionGroup

class VentilationToolbarActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        DeviceToolbarActionView<AtlanticAtlanticHeatRecoveryVentilation>(context, attrs) {

    /**
     * Resolved lazily, so the lookup runs on first use rather than at construction.
     */
    private val mHeatingImg by lazy { findViewById<ImageView>(R.id.heating_imageView) }


    override fun updateDisplay() {
        mHeatingImg.setActionToolbarIconColor { mDevice.isHeating }
    }

    /**
     * A getter, so every read builds fresh lists: one group holding the active/on and inactive/off
     * variants of the same icon.
     */
    override val toolbarActionGroup: List<ToolbarActionGroup> get() {
        val actions = arrayListOf(ToolbarAction(
                R.drawable.steering_menu_heating,
                activeColor,
                R.string.working_desc_on_ventilation),
        ToolbarAction(
                R.drawable.steering_menu_heating,
                inactiveColor,
                R.string.working_desc_off_ventilation
                ))
        return arrayListOf(ToolbarActionGroup(actions))
    }
}
