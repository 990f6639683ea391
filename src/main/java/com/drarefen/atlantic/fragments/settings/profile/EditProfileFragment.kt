/*
 * Lets the user edit the account held by ATAccountManager and submit it to the server.
 * onCreateView binds the views, then onActivityCreated attaches two child fragments (home details
 * and country/city/currency), wires the listeners and fills the checkbox and spinner from the
 * stored account. Tapping validate checks both child fragments for errors and merges their values,
 * the checkbox and the spinner into the stored account. It then sends the account through
 * AccountSoapManager with the current gateway. Only on success is the account saved back to
 * ATAccountManager and the host activity closed after a short delay.
 */
package com.drarefen.atlantic.fragments.settings.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.fragments.createaccount.UserCountryFragment
import com.drarefen.atlantic.fragments.createaccount.UserHomeFragment
import com.drarefen.atlantic.helpers.FlavorHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.QAEManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.country.GAMCity
import com.drarefen.atlantic.middleware.model.country.GAMCountry
import com.drarefen.atlantic.middleware.model.country.GAMCurrency
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.models.Gateway

class EditProfileFragment : DefaultFragment() {

    override fun isClosable(): Boolean = true

    private lateinit var mCommercialCheckBox: CheckBox
    private lateinit var mMoreInfosTxt: TextView
    private var mAccount: AtlanticAccount? = null
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mValidateBtn: Button
    private lateinit var mNumberOfPersonsSpinner: Spinner
    private lateinit var mNumberOfPersonsLayout: LinearLayout


    private lateinit var mHomeFragment: UserHomeFragment
    private lateinit var mUserCountryFragment: UserCountryFragment


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val myView = inflater.inflate(R.layout.fragment_edit_profile, container, false)

        initHeader(myView, getString(R.string.edit_profile))

        mCommercialCheckBox = myView.findViewById(R.id.commercial_checkbox)
        mMoreInfosTxt = myView.findViewById(R.id.create_account_more_infos)
        mProgressBar = myView.findViewById(R.id.progressBar)
        mValidateBtn = myView.findViewById(R.id.validate_button)
        mNumberOfPersonsLayout = myView.findViewById(R.id.account_persons_layout)
        mNumberOfPersonsSpinner = myView.findViewById(R.id.account_number_of_persons_spinner)

        return myView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mHomeFragment = UserHomeFragment()
        // Both child fragments get this fragment's own arguments bundle, so they start from the
        // same inputs.
        mHomeFragment.arguments = arguments
        // commit() is asynchronous, so the child fragments attach a little later; their state is
        // only read once validate is tapped.
        childFragmentManager.beginTransaction().replace(R.id.container_home, mHomeFragment).commit()

        mUserCountryFragment = UserCountryFragment()
        mUserCountryFragment.arguments = arguments
        childFragmentManager.beginTransaction().replace(
                R.id.container_country, mUserCountryFragment).commit()


        mCommercialCheckBox.text = FlavorHelper.getReceiveCommercialKey(activity, true)
        mMoreInfosTxt.setOnClickListener {
            val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/engagements-de-confidentialite/"))
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(browserIntent)
        }

        // The button is wired before initData, so it stays active even when initData returns early
        // for lack of an account.
        mValidateBtn.setOnClickListener({ updateAccount() })

        initData()
    }


    private fun initData() {
        // With no stored account, the checkbox keeps its layout default and the spinner gets no
        // adapter.
        val account = ATAccountManager.getAccount() ?: return
        mAccount = account
        mCommercialCheckBox.isChecked = account.acceptToReceiveInfos()

        // Spinner position i holds value i + 1. A stored value of "3" matches at index 2 and
        // selects position 2.
        val personsList = arrayOf(1, 2, 3, 4, 5, 6)
        val adapterPersons = ArrayAdapter(requireContext(), R.layout.place_type_spinner_dropdown_item,
                personsList)
        mNumberOfPersonsSpinner.adapter = adapterPersons
        try {
            mNumberOfPersonsLayout.visibility = View.VISIBLE
            // A null or non-numeric value throws here and the catch hides the whole row. A number
            // outside 1 to 6, such as "7", leaves the row visible with position 0 selected.
            val value = Integer.parseInt(account.getNumberOfPersons())
            for (i in 0..5) {
                if (personsList[i] == value) {
                    mNumberOfPersonsSpinner.setSelection(i)
                }
            }
        } catch (e: Exception) {
            mNumberOfPersonsLayout.visibility = View.GONE
        }
    }

    private fun hasErrors(): Boolean {

        // Uses short-circuit evaluation: if the home fragment reports errors, the country fragment
        // is not asked.
        return mHomeFragment.hasErrors() || mUserCountryFragment.hasErrors()
    }


    /**
     * Writes the edited values onto the object returned by ATAccountManager.getAccount() and
     * returns that same object. Returns null when there is no account or no selected country.
     */
    private fun getAccount(): AtlanticAccount? {
        val account = ATAccountManager.getAccount()

        val userHomeAccount = mHomeFragment.getAccount()

        val selectedPlace = mUserCountryFragment.selectedCity
        val selectedCountry = mUserCountryFragment.selectedCountry
        val currencyPosition = mUserCountryFragment.currencyPosition
        val selectedTimeZone = mUserCountryFragment.selectedTimeZone

        if (account != null && selectedCountry != null) {

            // The lambda takes a non-null city, so the location fields change only when a city is
            // also selected. Otherwise country, time zone, city, postal code and GPS keep their
            // old values.
            selectedCountry.ifNotNull(selectedPlace,{country: GAMCountry, place: GAMCity ->
                account.setCountry(country.countryId)
                // A missing time zone is stored as an empty string.
                account.setTimeZone(selectedTimeZone ?: "")
                account.setCity(place.placeName)
                account.setPostalCode(place.postalCode)
                account.setGpsCoordinate(place.gpsCoordinate)
            })
            account.setAcceptToReceiveInfos(mCommercialCheckBox.isChecked)
            // currencyPosition is one-based against getAvailableCurrencies(). Position 1 stores
            // the first currency.
            account.setDefaultCurrency(GAMCurrency.getAvailableCurrencies()[currencyPosition - 1].toString())


            // Change values from userHomeAccount
            account.setSurfaceArea(userHomeAccount.getSurfaceArea())
            account.setHouseYear(userHomeAccount.getHouseYear())
            account.setHouseType(userHomeAccount.getHouseType())
            account.setHeatingEnergy(userHomeAccount.getHeatingEnergy())
            account.setHouseSubtype(userHomeAccount.getHouseSubtype())
            account.setDomesticHotWater(userHomeAccount.getDomesticHotWater())
            // The person count is overwritten only if the account already had one. This matches
            // initData, which hides the spinner row when the stored value cannot be parsed.
            if (!StringUtils.isEmpty(account.getNumberOfPersons())) {
                account.setNumberOfPersons(mNumberOfPersonsSpinner.selectedItem.toString())
            }

            return account
        }
        return null

    }


    private fun updateAccount() {

        // Validation failure ends the update here with no request sent.
        if (hasErrors()) {
            return
        }
        val account = getAccount()
        val gateWay = GatewayManager.getInstance().currentGateWay
        // The block runs only when both an account and a current gateway exist. Otherwise the tap
        // does nothing.
        account.ifNotNull(gateWay, {atlanticAccount: AtlanticAccount, gateway: Gateway ->
            mProgressBar.visibility = View.VISIBLE
            mValidateBtn.visibility = View.INVISIBLE
            AccountSoapManager.getInstance().startUpdateAccount(atlanticAccount, gateway.gateWayId,
                    object : SoapCallback<String> {
                        override fun onSuccess(result: String?) {
                            // The merged account is saved back only after the server reports
                            // success. QAEManager is invalidated right after that save.
                            ATAccountManager.setAtlanticAccount(atlanticAccount)

                            QAEManager.getInstance().invalidate()

                            mProgressBar.visibility = View.INVISIBLE
                            mValidateBtn.visibility = View.VISIBLE
                            SnackBarHelper.getSimpleSnackBar(Atlantic.APP_RESOURCES
                                    .getString(R.string.action_success))
                                    .setView(mValidateBtn).show()
                            // Handler() posts to the current thread's looper. After 1500 ms it
                            // finishes the activity, if the fragment still has one, giving the
                            // success snackbar time to show.
                            Handler().postDelayed({
                                val myActivity = activity
                                myActivity?.finish()
                            }, 1500)


                        }

                        // On failure the button comes back so the user can retry. The stored
                        // account is not replaced here.
                        override fun onError(error: MiddlewareError) {
                            mProgressBar.visibility = View.INVISIBLE
                            mValidateBtn.visibility = View.VISIBLE
                            SnackBarHelper.showErrorSnackBar(mValidateBtn, error)
                        }
                    })
        })
    }
}
