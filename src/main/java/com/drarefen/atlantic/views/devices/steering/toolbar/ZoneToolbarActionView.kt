/*
 * Drives the toolbar icons for a zone device. Its heating icon follows the device's heating flag,
 * and a temperature shortcut appears only while the zone is in PROG mode. Clicks are forwarded to
 * the base class's listener along with the device, and toolbarActionGroup lists the heating icon's
 * two appearances.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticPassAPCZone
import com.drarefen.atlantic.extensions.setActionToolbarIconColor
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.models.ToolbarAction
import com.drarefen.atlantic.models.ToolbarActionGroup

class ZoneToolbarActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        DeviceToolbarActionView<AtlanticPassAPCZone>(context, attrs) {

    private val mHeatingImg by lazy { findViewById<ImageView>(R.id.heating_imageView) }
    private val mTemperatureImg by lazy { findViewById<ImageView>(R.id.temperature_imageView) }


    override fun updateDisplay() {
        mHeatingImg.setActionToolbarIconColor { mDevice.isHeating }
        // For example, if currentDeviceMode is PROG the icon becomes VISIBLE; any other mode hides
        // it with GONE.
        mTemperatureImg.visibility = if (mDevice.currentDeviceMode != DeviceMode.PROG) View.GONE else View.VISIBLE
        // The listener is reassigned on every update and receives the clicked view, so the handler
        // can tell which icon fired.
        mTemperatureImg.setOnClickListener { mListener?.onActionClicked(mDevice, it) }
    }

    override val toolbarActionGroup: List<ToolbarActionGroup> get() {
        // The two actions form one group: activeColor goes with the "on" description and
        // inactiveColor with "off".
        val actions = arrayListOf(ToolbarAction(
                R.drawable.steering_menu_heating,
                activeColor,
                R.string.working_desc_on_pass_apc_zone),
        ToolbarAction(
                R.drawable.steering_menu_heating,
                inactiveColor,
                R.string.working_desc_off_pass_apc_zone
                ))
        return arrayListOf(ToolbarActionGroup(actions))
    }
}
