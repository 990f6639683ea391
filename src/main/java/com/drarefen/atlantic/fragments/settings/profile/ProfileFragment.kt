/*
 * Shows the signed-in user's profile settings (gateway id, email, country, currency, housing and
 * energy details) and offers buttons to edit the profile, email or password or to delete the
 * account. onCreateView binds every view, onActivityCreated attaches the click listeners, and
 * onResume reloads the current gateway and account before calling updateDisplay to fill the views.
 * mGateway and mAccount are the shared state read by both updateDisplay and deleteAccount. Every
 * edit or delete action first passes checkDemoMode, which shows a demo dialog and stops the action
 * in demo mode. Deletion goes through a confirmation dialog, runs the manager call off the main
 * thread, clears local account data, then returns to EntryActivity.
 */
package com.drarefen.atlantic.fragments.settings.profile

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.email.EmailNotReceivedActivity
import com.drarefen.atlantic.activities.settings.profile.EditEmailActivity
import com.drarefen.atlantic.activities.settings.profile.EditPasswordActivity
import com.drarefen.atlantic.activities.settings.profile.EditProfileActivity
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.DialogHelper
import com.drarefen.atlantic.helpers.FlavorHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.manager.SurveyManager
import com.drarefen.atlantic.middleware.manager.country.CountrySoapManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.country.GAMCurrency
import com.drarefen.atlantic.middleware.model.enums.HeatingEnergyType
import com.drarefen.atlantic.middleware.model.enums.HotWaterEnergyType
import com.drarefen.atlantic.middleware.model.enums.HouseSubType
import com.drarefen.atlantic.middleware.model.enums.HouseType
import com.drarefen.atlantic.middleware.model.enums.HouseYear
import com.drarefen.atlantic.views.dialogs.AuthenticateMailDialog
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.models.Gateway

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Profile Settings
 */
class ProfileFragment : DefaultFragment() {

    private lateinit var mProfileEditProfile: Button
    private lateinit var mProfileEditPassword: Button

    /**
     * The lateinit views from here down are assigned in onCreateView; reading one before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mProfileBridgeNumber: TextView
    lateinit var mProfileEmailAddress: TextView
    lateinit var mProfileCountry: TextView
    lateinit var mProfileCurrency: TextView
    lateinit var mProfilePostalCode: TextView
    lateinit var mProfileCity: TextView
    lateinit var mProfileHousingType: TextView
    lateinit var mProfileHomeAge: TextView
    lateinit var mProfileAllowEmail: TextView
    lateinit var mProfileDeleteAccount: Button
    lateinit var mHouseSubTypeTxt: TextView
    lateinit var mHeatingEnergyTxt: TextView
    lateinit var mHotWaterEnergyTxt: TextView
    lateinit var mSurfaceTxt : TextView
    lateinit var mNumberOfPersonTxt : TextView
    lateinit var mFuelCapacityTxt : TextView
    lateinit var mPostalCodeLayout: LinearLayout
    lateinit var mEmailAddressWarningLayout: RelativeLayout
    lateinit var mFuelCapacityLayout: LinearLayout
    lateinit var mNumberOfPersonLayout: LinearLayout

    /**
     * Set only in onResume from ATAccountManager; stays null until then, so updateDisplay and
     * deleteAccount do nothing without it.
     */
    private var mAccount: AtlanticAccount? = null
    private lateinit var mEditEmailBtn: Button
    /**
     * Set only in onResume from the GatewayManager singleton; its gateWayId is shown on screen and
     * is sent with the delete request.
     */
    private var mGateway: Gateway? = null

    /**
     * Opens EditProfileActivity with the "editProfile" extra set to true; does nothing if the
     * fragment has no host activity.
     */
    private val mEditProfileListener = View.OnClickListener {
            if (checkDemoMode())
                return@OnClickListener

            val intent = Intent(activity, EditProfileActivity::class.java)
            intent.putExtra("editProfile", true)
            activity?.startActivity(intent)
    }

    private val mEditEmailListener = View.OnClickListener {
            if (checkDemoMode())
                return@OnClickListener

            activity?.startActivity(
                Intent(
                    context,
                    EditEmailActivity::class.java
                )
            )
    }

    private val mEditPasswordListener = View.OnClickListener {
            if (checkDemoMode())
                return@OnClickListener

            activity?.startActivity(
                Intent(
                    context,
                    EditPasswordActivity::class.java
                )
            )
    }

    /**
     * Deletion is never started directly from the click; the user must confirm it in
     * showConfirmDeleteAccountDialog first.
     */
    private val mDeleteAccountListener = View.OnClickListener {
            if (checkDemoMode())
                return@OnClickListener

            showConfirmDeleteAccountDialog()
    }

    /**
     * @see Fragment.onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        // Init views
        mProfileBridgeNumber = view.findViewById(R.id.profile_bridge_number)
        mProfileEmailAddress = view.findViewById(R.id.profile_email_address)
        mProfileCountry = view.findViewById(R.id.profile_country)
        mProfileCurrency = view.findViewById(R.id.profile_currency)
        mProfilePostalCode = view.findViewById(R.id.profile_postal_code)
        mProfileCity = view.findViewById(R.id.profile_city)
        mProfileHousingType = view.findViewById(R.id.profile_housing_type)
        mProfileHomeAge = view.findViewById(R.id.profile_home_age)
        mProfileAllowEmail = view.findViewById(R.id.profile_allow_email)
        mProfileEditProfile = view.findViewById(R.id.profile_edit_profile)
        mProfileEditPassword = view.findViewById(R.id.profile_edit_password)
        mProfileDeleteAccount = view.findViewById(R.id.profile_delete_account)
        mHouseSubTypeTxt = view.findViewById(R.id.profile_house_sub_type)
        mHeatingEnergyTxt = view.findViewById(R.id.profile_heating_energy)
        mHotWaterEnergyTxt = view.findViewById(R.id.profile_hot_water_energy)
        mSurfaceTxt = view.findViewById(R.id.profile_surface_textView)
        mEditEmailBtn = view.findViewById(R.id.profile_edit_email_button)
        mNumberOfPersonTxt = view.findViewById(R.id.profile_number_of_persons_textView)
        mNumberOfPersonLayout = view.findViewById(R.id.profile_number_of_persons_layout)
        mFuelCapacityLayout = view.findViewById(R.id.fuel_capacity_layout)
        mFuelCapacityTxt = view.findViewById(R.id.fuel_capacity_textView)
        mPostalCodeLayout = view.findViewById(R.id.postal_code_layout)
        mEmailAddressWarningLayout = view.findViewById(R.id.profile_email_address_warning_layout)
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.settings_menu_profile))
        return view
    }

    /**
     * @see Fragment.onActivityCreated
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mProfileEditProfile.setOnClickListener(mEditProfileListener)
        mProfileEditPassword.setOnClickListener(mEditPasswordListener)
        mProfileDeleteAccount.setOnClickListener(mDeleteAccountListener)
        mEditEmailBtn.setOnClickListener(mEditEmailListener)
        // mGateway and mAccount are loaded only in onResume, which runs after this, so this first
        // call finds both null; the screen is filled by the onResume call.
        updateDisplay()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume means changes made in the edit activities appear when the user
        // comes back to this screen.
        mGateway = GatewayManager.getInstance().currentGateWay
        mAccount = ATAccountManager.getAccount()
        updateDisplay()
    }

    private fun updateDisplay() {
        // Both values must be present; the block uses them as non-null gateway and account.
        ifNotNull(mGateway, mAccount) { gateway, account ->

            // setup gateway id
            mProfileBridgeNumber.text = gateway.gateWayId

            // setup email address
            mProfileEmailAddress.text = account.email

            // setup country
            CountrySoapManager.getInstance().getGAMCountry(account.country)?.apply {
                // If getGAMCountry returns null, the country text and the postal code row keep
                // whatever they showed before.
                mProfileCountry.text = this.countryName
                // A null authorizedFunctions counts as false, so the postal code row is hidden
                // unless the country explicitly allows postal code search.
                mPostalCodeLayout.visibility =
                    if (this.authorizedFunctions?.isSearchableByPostalCode == true) View.VISIBLE else View.GONE
            }

            // set default currency
            val defaultCurrencyId = account.defaultCurrency
            // A stringRes of -1 means there is no label; the currency text is then left unchanged
            // rather than cleared.
            GAMCurrency.getCurrency(defaultCurrencyId).stringRes.let {
                if (it != -1) mProfileCurrency.text = getString(it)
            }

            // setup postal code
            mProfilePostalCode.text = account.postalCode

            // setup city
            mProfileCity.text = account.city

            // setup housing type
            mProfileHousingType.text = getString(HouseType.getFromValue(account.houseType).stringResource)

            // setup home age
            mProfileHomeAge.text = getString(HouseYear.fromString(account.houseYear).stringResource)

            //SubType
            mHouseSubTypeTxt.text = getString(HouseSubType.fromString(account.houseSubtype).stringResource)

            //HeatingEnergy
            mHeatingEnergyTxt.text = getString(
                HeatingEnergyType.fromString(account.heatingEnergy).stringResource)

            //HotWaterEnergy
            HotWaterEnergyType.fromString(account.domesticHotWater).stringResource.let {
                // Unlike the currency above, a missing label (-1) clears the text to an empty
                // string.
                mHotWaterEnergyTxt.text= if(it == -1) "" else getString(it)
            }

            // surface
            mSurfaceTxt.text = account.surfaceArea

            // setup allow email notifications
            val allowEmail = FlavorHelper.getReceiveCommercialKey(context, account.acceptToReceiveInfos())
            // FlavorHelper turns the account's acceptance flag into the label shown for commercial
            // email consent.
            mProfileAllowEmail.text = allowEmail

            // Number of person
            try {
                // A null count throws from !! and a non-numeric one such as "three" throws
                // NumberFormatException; either way the catch hides the row, while "3" shows 3.
                val numberOfPerson = account.numberOfPersons!!.toInt()
                mNumberOfPersonTxt.text = numberOfPerson.toString()
                mNumberOfPersonLayout.visibility = View.VISIBLE
            } catch (e: Exception) {
                mNumberOfPersonLayout.visibility = View.GONE
            }

            // Fuel tank size
            mFuelCapacityLayout.visibility =
                if (account.fuelOilTankCapacity > 0)
                    // Only a positive capacity shows the row; for 0 the text is still set to "0"
                    // but stays hidden.
                    View.VISIBLE
                else
                    View.GONE
            // Set on every refresh regardless of visibility, so the hidden row never holds a stale
            // value.
            mFuelCapacityTxt.text = account.fuelOilTankCapacity.toString()

            // Warn while the account email is not activated
            mEmailAddressWarningLayout.visibility =
                if (ATAccountManager.isAccountActivated()) View.GONE else View.VISIBLE
            // The listener is reattached on each refresh and replaces the previous one; it only
            // matters while the warning is visible.
            mEmailAddressWarningLayout.setOnClickListener {
                // Go to email not received activity
                AuthenticateMailDialog(it.context, object : AuthenticateMailDialog.Listener {
                    override fun onMailNotReceivedClick(dialogInterface: DialogInterface) {
                        // The dialog is dismissed before navigating; navigation happens only when
                        // the host is a DefaultActivity, otherwise the tap just closes the dialog.
                        dialogInterface.dismiss()
                        // Go to EmailNotReceivedActivity
                        (activity as? DefaultActivity)?.let { activity ->
                            activity.forceStartActivity(
                                Intent(it.context, EmailNotReceivedActivity::class.java)
                            )
                        }
                    }
                }).show()
            }
        }
    }

    /**
     * Returns true after showing the demo dialog so callers can return early; false lets the
     * action continue.
     */
    private fun checkDemoMode(): Boolean {
        if (Atlantic.isInDemoMode()) {
            DialogHelper.showDemoDialog(context)
            return true
        }
        return false
    }

    /**
     * Show confirm delete account confirmation dialog
     */
    private fun showConfirmDeleteAccountDialog() {
        // No dialog is built if the fragment is detached. Cancel only dismisses; OK dismisses and
        // then starts deleteAccount.
        activity?.let { activity ->
            AlertDialog.Builder(activity)
                .setTitle(R.string.caution)
                .setMessage(R.string.undoable_action)
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    deleteAccount()
                }.show()
        }
    }

    private fun deleteAccount() {
        // Needs both the account email and the gateway id; if either is missing nothing is sent
        // and no loading screen appears.
        ifNotNull(mAccount, mGateway) { account, gateway ->
            val loadingScreen = Atlantic.getLoadingScreen(requireContext())

            // The request runs on the io scheduler and results come back on the main thread, so
            // the dialog and snackbar code below may touch views.
            val subscription = ATAccountManager.deleteAccount(account.email, gateway.gateWayId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingScreen.show() }
                .subscribe({
                    loadingScreen.dismiss()

                    // Local account data and the gateway's survey preferences are cleared as soon
                    // as the server call succeeds, before any check on the fragment's state.
                    ATAccountManager.clear(removeKeys = true, clearConso = true)

                    SurveyManager.getInstance().clearSurveyPreference(gateway.gateWayId)

                    // If the fragment was removed while the request ran, requireContext below
                    // would throw, so the success dialog is skipped; the local data is already
                    // cleared.
                    if (!isAdded) return@subscribe

                    // Not cancelable, so the user must press OK, which opens EntryActivity and
                    // finishes the current host activity.
                    AlertDialog.Builder(requireContext())
                        .setCancelable(false)
                        .setMessage(R.string.account_deleted)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            if (activity != null) {
                                val intent = Intent(context, EntryActivity::class.java)
                                startActivity(intent)
                                activity?.finish()
                            }
                        }
                        .show()
                }, { _ ->
                    loadingScreen.dismiss()

                    // Any failure shows the same generic error anchored on the delete button; no
                    // local data is cleared on this path.
                    SnackBarHelper.showErrorSnackBar(mProfileDeleteAccount, MiddlewareError())
                })

            // The subscription is kept in the fragment's shared disposables container rather than
            // dropped.
            subscription.addTo(disposables)
        }
    }

    companion object {
        const val TAG = "ProfileFragment"
    }
}
