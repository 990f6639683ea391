package com.drarefen.atlantic.fragments.steering

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.DemoApp
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.views.BottomDeviceModeDurationControlView
import com.drarefen.atlantic.views.CustomDiscreteSeekBar
import com.drarefen.atlantic.views.DeviceModeButton
import com.drarefen.atlantic.views.NewSeekBar
import com.drarefen.epos.device.Device
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Opens a device's steering screen from its home tile, drags its seek bars, and picks the times of
 * a program's slot, as a user does.
 */
object SteeringScreen {

    /** Taps the home tile of the device with this URL; gives the steering fragment it opens. */
    fun open(main: MainActivity, deviceUrl: String): SteeringFragment {
        val grid = DemoApp.await {
            main.findViewById<RecyclerView>(R.id.fragment_home_recyclerView)?.takeIf { it.adapter != null && it.childCount > 0 }
        }
        val position = DeviceHelper.getHomeDevicesOrdered().indexOfFirst { (it as Device).deviceUrl == deviceUrl }
        grid.scrollToPosition(position)
        val tile = DemoApp.await { grid.findViewHolderForAdapterPosition(position) }
        tile.itemView.findViewById<View>(R.id.home_device_handle_view).performClick()
        return DemoApp.await { main.supportFragmentManager.fragments.filterIsInstance<SteeringFragment>().firstOrNull()?.takeIf { it.view != null } }
    }

    /** The first view of type [T] in the steering screen (the open device's page: one of a kind in the demo's rooms). */
    inline fun <reified T : View> SteeringFragment.page(): T = DemoApp.await { find(requireView(), T::class.java) }

    fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** Taps the button of [mode] in the steering screen, as a user does. */
    fun SteeringFragment.choose(mode: DeviceMode) {
        fun buttons(view: View): List<DeviceModeButton> = if (view is DeviceModeButton) listOf(view)
            else (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { buttons(group.getChildAt(it)) } }.orEmpty()
        DemoApp.await { buttons(requireView()).firstOrNull { it.deviceMode == mode } }.performClick()
    }

    /** Drags the bar to [progress] and lets it go; its listener hears the release a second later. */
    fun drag(bar: NewSeekBar, progress: Int) {
        val seekBar = bar.findViewById<SeekBar>(R.id.seek_bar)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = progress
        listener.onStopTrackingTouch(seekBar)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    /** Drags a zone's bar in Program to [progress] and confirms the override for [hours] in the sheet that opens. */
    fun override(main: MainActivity, bar: NewSeekBar, progress: Int, hours: Int) {
        drag(bar, progress)
        val sheet = DemoApp.await { main.supportFragmentManager.fragments.filterIsInstance<BottomDeviceModeDurationControlView>().firstOrNull()?.dialog }
        sheet.findViewById<CustomDiscreteSeekBar>(R.id.device_bottom_sheet_time_seekbar).progress = hours
        sheet.findViewById<View>(R.id.device_bottom_sheet_confirm).performClick()
    }

    /** Taps the time [field] of the slot editor [edit] and picks [hour] o'clock in the dialog that opens. */
    fun pickHour(edit: Activity, field: Int, hour: Int) {
        edit.findViewById<View>(field).performClick()
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<TimePicker>(R.id.custom_time_picker_dialog_picker).apply { this.hour = hour; minute = 0 }
        picker.findViewById<View>(R.id.custom_time_picker_dialog_validate_button).performClick()
    }
}
