/*
 * Drives a towel dryer's toolbar icons. updateDisplay copies the device's heating flag and mode
 * into two image views, and toolbarActionGroup describes the heating icon's on and off looks. Both
 * use base-class state (mDevice, mListener, activeColor, inactiveColor), so mDevice must be set
 * before updateDisplay runs.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer
import com.drarefen.atlantic.extensions.setActionToolbarIconColor
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.models.ToolbarAction
import com.drarefen.atlantic.models.ToolbarActionGroup

class TowelDryerToolbarActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        DeviceToolbarActionView<AtlanticAtlanticElectricalTowelDryer>(context, attrs) {

    /**
     * Looked up on first access and then cached; if the id is missing from the layout, that first
     * use throws.
     */
    private val mHeatingImg by lazy { findViewById<ImageView>(R.id.heating_imageView) }
    private val mTemperatureImg by lazy { findViewById<ImageView>(R.id.temperature_imageView) }


    override fun updateDisplay() {
        mHeatingImg.setActionToolbarIconColor { mDevice.isHeating }
        // The icon is visible only in PROG mode; every other mode uses GONE, so it also takes no
        // layout space.
        mTemperatureImg.visibility = if (mDevice.currentDeviceMode != DeviceMode.PROG) View.GONE else View.VISIBLE
        // Each refresh replaces the previous listener, and a click does nothing while mListener is
        // null.
        mTemperatureImg.setOnClickListener { mListener?.onActionClicked(mDevice, it) }
    }

    override val toolbarActionGroup: List<ToolbarActionGroup> get() {
        // Both entries share one drawable and differ only in colour and description: active pairs
        // with the "on" text and inactive with "off".
        val actions = arrayListOf(ToolbarAction(
                R.drawable.steering_menu_heating,
                activeColor,
                R.string.working_desc_on_towel_dryer),
        ToolbarAction(
                R.drawable.steering_menu_heating,
                inactiveColor,
                R.string.working_desc_off_towel_dryer
                ))
        return arrayListOf(ToolbarActionGroup(actions))
    }
}
