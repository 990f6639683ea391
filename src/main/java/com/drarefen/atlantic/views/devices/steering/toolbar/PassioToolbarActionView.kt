/*
 * Shows the Passio electrical heater toolbar: updateDisplay tints the single heating icon from
 * mDevice.isHeating, and toolbarActionGroup describes that icon as one group of two entries.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater
import com.drarefen.atlantic.extensions.setActionToolbarIconColor
import com.drarefen.atlantic.models.ToolbarAction
import com.drarefen.atlantic.models.ToolbarActionGroup

/**
 * Toolbar view for Passio devices.
 */
class PassioToolbarActionView
/**
 * Default constructor.
 * @param context the context
 * @param attrs the attributes
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) :
        DeviceToolbarActionView<AtlanticAtlanticElectricalHeater>(context, attrs) {

    private val mHeatingImg by lazy { findViewById<ImageView>(R.id.heating_imageView) }

    override fun updateDisplay() {
        // Only the icon color changes here; no visibility or click handling is set.
        mHeatingImg.setActionToolbarIconColor { mDevice.isHeating }
    }

    override val toolbarActionGroup: List<ToolbarActionGroup>
        get() {
            // A new list is built on each read, with the active entry before the inactive one,
            // each tied to the Passio on and off descriptions.
            val heatingActionList = arrayListOf(
                    ToolbarAction(R.drawable.steering_menu_heating, activeColor, R.string.working_desc_on_passio),
                    ToolbarAction(R.drawable.steering_menu_heating, inactiveColor, R.string.working_desc_off_passio))

            return arrayListOf(ToolbarActionGroup(heatingActionList))
        }
}
