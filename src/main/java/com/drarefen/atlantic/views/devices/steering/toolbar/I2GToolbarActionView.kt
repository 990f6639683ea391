/*
 * Drives the steering toolbar for the adjustable-setpoint electrical heater. updateDisplay tints
 * the heating and light icons from the device state, hides the light icon when the device has no
 * light, and shows the temperature icon only in PROG mode. toolbarActionGroup describes those
 * icons as groups of on/off entries and adds a light group only when mDevice.light is non-null, so
 * the shown icons and the described groups follow the same light check. Both read mDevice and the
 * colors from DeviceToolbarActionView.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.extensions.setActionToolbarIconColor
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.models.ToolbarAction
import com.drarefen.atlantic.models.ToolbarActionGroup
import com.drarefen.epos.device.EPOSDevicesStates

/**
 * Toolbar view for IO Control devices.
 */
class I2GToolbarActionView
/**
 * Default constructor.
 * @param context the context
 * @param attrs the attributes
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) :
        DeviceToolbarActionView<AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint>(context, attrs) {

    // Each icon is found by id on first use and cached after that, so the first read must come
    // once that child is part of this view.
    private val mHeatingImg by lazy { findViewById<ImageView>(R.id.heating_imageView) }
    private val mLightImg by lazy { findViewById<ImageView>(R.id.light_imageView) }
    private val mTemperatureImg by lazy { findViewById<ImageView>(R.id.temperature_imageView) }

    override fun updateDisplay() {
        mHeatingImg.setActionToolbarIconColor { mDevice.isHeating }
        mLightImg.visibility = if (mDevice.light != null) View.VISIBLE else View.GONE
        // The light icon is tinted only when a light exists; when it is null the icon is already
        // GONE and keeps its previous tint.
        mDevice.light?.let {
            mLightImg.setActionToolbarIconColor { it.lightState == EPOSDevicesStates.OnOffState.ON }
        }

        // This is an enum identity check, so the icon is hidden in every mode except PROG.
        mTemperatureImg.visibility = if (mDevice.currentDeviceMode !== DeviceMode.PROG) View.GONE else View.VISIBLE
        // The listener is reassigned on each refresh, replacing the previous one. A click is
        // forwarded to mListener with the device and the clicked view, and it is dropped when
        // mListener is null.
        mTemperatureImg.setOnClickListener({ v ->
            mListener?.onActionClicked(mDevice, v)
        })
    }

    override val toolbarActionGroup: List<ToolbarActionGroup>
        get() {
            val heatingActionList = arrayListOf(
                    ToolbarAction(R.drawable.steering_menu_heating, activeColor, R.string.working_desc_on_io_heater),
                    ToolbarAction(R.drawable.steering_menu_heating, inactiveColor, R.string.working_desc_off_io_heater))

            return if (mDevice.light != null) {
                // IO Control has a Light
                val lightActionList = arrayListOf(
                        ToolbarAction(R.drawable.ic_action_light, activeColor, R.string.working_desc_on_light),
                        ToolbarAction(R.drawable.ic_action_light, inactiveColor, R.string.working_desc_off_light))

                arrayListOf(ToolbarActionGroup(heatingActionList), ToolbarActionGroup(lightActionList))
            } else {
                // IO Control has no Light
                arrayListOf(ToolbarActionGroup(heatingActionList))
            }
        }
}
