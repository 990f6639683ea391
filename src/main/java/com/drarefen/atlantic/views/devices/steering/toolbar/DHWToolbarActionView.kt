/*
 * Toolbar actions for a hot water production device. The heating icon is tinted from the device's
 * heating state, and a consumption icon is shown only for some device types. Tapping that icon
 * opens the consumption screen directly when the account already has a number of persons.
 * Otherwise a setup dialog comes first: on success it stores a flag and opens the screen, and on
 * failure it shows a snackbar. The description dialog lists two heating entries, active and
 * inactive.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.consumption.DHWConsoActivity
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction
import com.drarefen.atlantic.extensions.gone
import com.drarefen.atlantic.extensions.setActionToolbarIconColor
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.models.ToolbarAction
import com.drarefen.atlantic.models.ToolbarActionGroup
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.dialogs.DHWCEConsumptionDialog

import fr.drarefen.core.LocalDataManager

public class DHWToolbarActionView : DeviceToolbarActionView<AtlanticDomesticHotWaterProduction> {
    /**
     * Lazy lookups resolve on first access, so updateDisplay must run once the layout has its
     * children.
     */
    private val mHeatingImg: ImageView by lazy { findViewById(R.id.heating_imageView) }
    private val mConsoImg: ImageView by lazy { findViewById(R.id.dhw_conso_imageView) }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun updateDisplay() {
        mHeatingImg.setActionToolbarIconColor { mDevice.isHeating }

        // Only CE, CV4 and CV4E devices get the consumption icon; for others it is GONE, so it
        // takes no space.
        val isCeOrCV = mDevice.isCE() || mDevice.isCV4() || mDevice.isCV4E()
        mConsoImg.visibility = if (isCeOrCV) View.VISIBLE else View.GONE
        // Reassigned on every update; only the latest listener is kept.
        mConsoImg.setOnClickListener {
            checkDHWPopupDisplay()
        }
    }

    fun hideHeatingDote() {
        mHeatingImg.gone()
    }

    /**
     * Rebuilt on each read as one group whose two entries share the heating drawable and differ by
     * color and on/off description.
     */
    override val toolbarActionGroup: List<ToolbarActionGroup>
        get() {
            val actions = arrayListOf(
                ToolbarAction(
                    R.drawable.steering_menu_heating,
                    activeColor,
                    R.string.working_desc_on_dhw
                ),
                ToolbarAction(
                    R.drawable.steering_menu_heating,
                    inactiveColor,
                    R.string.working_desc_off_dhw
                )
            )

            return arrayListOf(ToolbarActionGroup(actions))

        }

    /**
     * With no account, nothing happens. A non-empty numberOfPersons skips the setup dialog.
     */
    private fun checkDHWPopupDisplay() {
        val account: AtlanticAccount? = ATAccountManager.getAccount()
        account?.let { myAccount ->
            if (!StringUtils.isEmpty(myAccount.numberOfPersons)) {
                goToDHWCEConsumptionActivity()
            } else {
                showDHWFirstTimeConsumption()
            }
        }
    }

    /**
     * Reads mDevice, so the device must be set before the icon is tapped.
     */
    private fun goToDHWCEConsumptionActivity() {
        val intent = Intent(context, DHWConsoActivity::class.java)
        // The receiving screen reads the device URL under the key "deviceUrl".
        intent.putExtra("deviceUrl", mDevice.deviceUrl)
        context.startActivity(intent)
    }

    private fun showDHWFirstTimeConsumption() {
        context?.let {
            DHWCEConsumptionDialog(context, object : DHWCEConsumptionDialog.DHWCEConsumptionDialogListener {
                override fun onDHWSetParamsComplete(
                    dialog: DialogInterface?, isSuccess: Boolean, nbPersons: Int, errorMessage: String?,
                ) {
                    // The dialog is dismissed in both outcomes before acting on the result.
                    dialog?.dismiss()
                    if (isSuccess) {
                        // Stores the string "true" under "dhwCEConsumption" through saveCrypte;
                        // nbPersons from the dialog is not used here.
                        LocalDataManager.getInstance().saveCrypte(
                            "dhwCEConsumption",
                            "true"
                        )
                        goToDHWCEConsumptionActivity()
                    } else {
                        // The snackbar shows the dialog's message as received and is attached to
                        // the actions container.
                        SnackBarHelper.getSimpleSnackBar(errorMessage)
                            .setView(mActionsContainer)
                            .show()
                    }
                }
            }).show()
        }
    }

}
