/*
 * Shows the heat pump toolbar and starts the fuel quantity flow. updateDisplay tints the heating
 * icon, shows the fuel quantity icon only for hybrid devices, and shows the warning text only when
 * a hybrid device also reports a warning. Tapping the fuel icon checks the current account. A tank
 * capacity of -1 sends the user through the first-time FuelSettingsDialog, and
 * FuelQuantityActivity opens once a capacity is set, either already or from that dialog.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.steering.fuel.FuelQuantityActivity
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCHeatPump
import com.drarefen.atlantic.extensions.setActionToolbarIconColor
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.models.ToolbarAction
import com.drarefen.atlantic.models.ToolbarActionGroup
import com.drarefen.atlantic.views.dialogs.FuelSettingsDialog

/**
 * Toolbar view for the PAC appliances.
 */
class PACToolbarActionView
/**
 * Default constructor.
 * @param context the context
 * @param attrs the attributes
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) :
        DeviceToolbarActionView<AtlanticAtlanticPassAPCHeatPump>(context, attrs) {

    private val mHeatingImg by lazy { findViewById<ImageView>(R.id.heating_imageView) }
    private val mFuelQuantityImg by lazy { findViewById<ImageView>(R.id.fuel_quantity_imageView) }
    private val mWarningTxt by lazy { findViewById<TextView>(R.id.warning_textView) }

    override fun updateDisplay() {
        mHeatingImg.setActionToolbarIconColor { mDevice.isHeating }
        mFuelQuantityImg.visibility = if (mDevice.isHybrid) VISIBLE else GONE
        // The warning is visible only when isHybrid and hasWarning() are both true; for example, a
        // hybrid without a warning, or a non-hybrid with one, hides it.
        mWarningTxt.visibility = if (!mDevice.isHybrid || !mDevice.hasWarning()) GONE else VISIBLE
        // The listener is set on each refresh. A GONE view receives no taps, so the flow starts
        // only for hybrid devices.
        mFuelQuantityImg.setOnClickListener({ checkFuelQuantity() })
    }

    private fun checkFuelQuantity() {
        // When no account is returned, the tap does nothing.
        ATAccountManager.getAccount()?.let {
            if (it.fuelOilTankCapacity == -1) {
                showFuelQuantityDialog()
            } else {
                goToFuelActivity()
            }
        }
    }

    /**
     * Display the dialog allowing to configure the fuel quantity.
     */
    private fun showFuelQuantityDialog() {
        FuelSettingsDialog(context, FuelSettingsDialog.Mode.FIRST_TIME, object : FuelSettingsDialog.FuelQuantityDialogListener {

            // The dialog is dismissed in both outcomes. On failure, the error goes to a snackbar
            // anchored on the fuel icon instead of opening the activity.
            override fun onFuelQuantityComplete(dialog: DialogInterface, isFuelQuantitySet: Boolean, error: MiddlewareError?) {
                dialog.dismiss()
                if (isFuelQuantitySet) {
                    goToFuelActivity()
                } else {
                    SnackBarHelper.showErrorSnackBar(mFuelQuantityImg, error)
                }
            }
        }).show()
    }

    /**
     * Start the Fuel quantity activity.
     */
    private fun goToFuelActivity() {
        context.startActivity(Intent(context, FuelQuantityActivity::class.java))
    }

    override val toolbarActionGroup: List<ToolbarActionGroup>
        get() {
            val heatingActionList = arrayListOf(
                    ToolbarAction(R.drawable.steering_menu_heating, activeColor, R.string.working_desc_on_pass_apc_main_component),
                    ToolbarAction(R.drawable.steering_menu_heating, inactiveColor, R.string.working_desc_off_pass_apc_main_component))

            return arrayListOf(ToolbarActionGroup(heatingActionList))
        }
}
