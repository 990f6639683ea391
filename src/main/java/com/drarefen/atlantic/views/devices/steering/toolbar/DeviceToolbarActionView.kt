/*
 * Base for a steering device's toolbar action views. Subclasses supply the display update and the
 * action groups shown in the description dialog. setDevice stores the device, redraws, and then
 * makes a tap on the actions container open that dialog. Because mDevice is lateinit, calling
 * refresh or updateDisplay before setDevice throws UninitializedPropertyAccessException.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.ISteeringDevice
import com.drarefen.atlantic.models.ToolbarActionGroup

public abstract class DeviceToolbarActionView<D : ISteeringDevice> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    open lateinit var mDevice: D
    open var mListener: OnActionClickedListener? = null
    /**
     * Nullable lazy lookups: a layout without these ids yields null, and setDevice then attaches
     * no click handler.
     */
    open val mActionsContainer: LinearLayout? by lazy { findViewById(R.id.root) }
    open val mConstraintLayout: ConstraintLayout? by lazy { findViewById(R.id.constraint_layout) }

    abstract val toolbarActionGroup: List<ToolbarActionGroup>

    abstract fun updateDisplay()

    open fun setDevice(device: D) {
        mDevice = device
        updateDisplay()
        mActionsContainer?.setOnClickListener { v: android.view.View? -> showDescriptionDialog() }
    }

    fun setOnActionClickedListener(listener: OnActionClickedListener) {
        mListener = listener
    }

    open fun showDescriptionDialog() {
        ToolbarDescriptionDialog(context, toolbarActionGroup).show()
    }

    fun refresh() {
        updateDisplay()
    }

    /**
     * Both colors are color resource IDs, not resolved color values.
     */
    val activeColor: Int
        get() = R.color.colorPrimary

    val inactiveColor: Int
        get() = R.color.home_disabled_mode_color


    interface OnActionClickedListener {
        fun onActionClicked(device: ISteeringDevice?, sender: View?)
    }
}
