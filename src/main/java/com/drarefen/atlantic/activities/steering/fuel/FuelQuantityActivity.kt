/*
 * Hosts FuelQuantityFragment, passing the intent extras on as its arguments. An options menu adds
 * an edit item that opens a FuelSettingsDialog in capacity-editing mode. When the dialog reports
 * completion, the activity dismisses it, shows a success or error snackbar on the root content
 * view, and then calls onActivityNotify(null) on the current fragment. Unlike the geolocation
 * screens, this one sets up the toolbar before placing the fragment.
 */
package com.drarefen.atlantic.activities.steering.fuel

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.steering.fuel.FuelQuantityFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.views.dialogs.FuelSettingsDialog

class FuelQuantityActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)
        replaceFragment(getFragment(intent.extras))
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        // The extras go through unchanged, so a null bundle leaves the fragment with no arguments.
        val fragment = FuelQuantityFragment()
        fragment.arguments = bundle
        return fragment
    }

    public override fun getFragmentTag(): String {
        return "FuelQuantityFragment"
    }

    public override fun getActivityTitle(): String? {
        return Atlantic.APP_RESOURCES.getString(R.string.device_type_heatpump_hybrid)
    }

    override fun shouldAddFragment(): Boolean {
        return true
    }

    private fun showEditDialog() {
        val dialog = FuelSettingsDialog(
            this,
            FuelSettingsDialog.Mode.EDIT_CAPACITY,
            object : FuelSettingsDialog.FuelQuantityDialogListener {
                // The dialog calls this for both outcomes; error is read only on the failure path
                // and is nullable there.
                override fun onFuelQuantityComplete(dialogInterface: DialogInterface, success: Boolean, error: MiddlewareError?) {
                    dialogInterface.dismiss()
                    if (success) {
                        SnackBarHelper.showSuccessSnackBar(
                            findViewById(android.R.id.content),
                            getString(R.string.ok)
                        )
                    } else {
                        SnackBarHelper.showErrorSnackBar(
                            findViewById(android.R.id.content),
                            error)
                    }
                    // Runs after either snackbar, so the fragment is notified whether or not the
                    // edit succeeded; the safe call skips it when no fragment is current.
                    currentFragment?.onActivityNotify(null)
                }
            }
        )
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_fuel_settings, menu)
        // Inflates the fuel menu first, then returns whatever the base implementation decides.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.fuel_edit -> {
                // Consumes the event after opening the dialog; every other item falls through to
                // the base handler.
                showEditDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
