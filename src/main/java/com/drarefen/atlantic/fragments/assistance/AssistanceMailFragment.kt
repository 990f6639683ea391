/*
 * Runs a support-contact form: it collects a name, surname and phone number, plus an email and a
 * country/city from an embedded country picker when no account is signed in. It keeps the send
 * button enabled only while those fields pass validation. On send it stores a
 * SendSupportEmailInput in AssistanceHelper, then opens one of four assistance activities chosen
 * from the selected country and an organization lookup. The signed-in state, read from
 * ATAccountManager on each check, decides which fields are shown and where the email, city,
 * country and postal code come from. onCreateView binds the views, onActivityCreated wires
 * listeners and reads arguments, and the button starts the submit flow.
 */
package com.drarefen.atlantic.fragments.assistance

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.brand.AssistanceBrandActivity
import com.drarefen.atlantic.activities.assistance.request.AssistanceRequestActivity
import com.drarefen.atlantic.activities.createaccount.BridgeActivity
import com.drarefen.atlantic.activities.wifi.WifiPairingTypeActivity
import com.drarefen.atlantic.extensions.isEmpty
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.fragments.createaccount.UserCountryFragment
import com.drarefen.atlantic.helpers.AssistanceHelper
import com.drarefen.atlantic.helpers.PhoneHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.listeners.OnFieldUpdatedListener
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.SendSupportEmailInput
import com.drarefen.atlantic.middleware.model.country.GAMCountry
import com.drarefen.atlantic.middleware.model.output.GetOrganizationsOutput
import com.drarefen.atlantic.models.WifiProcess
import com.drarefen.atlantic.utils.EmailValidator
import com.drarefen.epos.manager.GatewayManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AssistanceMailFragment : DefaultFragment() {
    private lateinit var mRoot: ConstraintLayout
    private lateinit var mNameInput: TextInputLayout
    private lateinit var mLastNameInput: TextInputLayout
    private lateinit var mPhonePrefixTxt: TextView
    private lateinit var mEmailInput: TextInputLayout
    private lateinit var mPhoneInput: TextInputLayout
    private lateinit var mNextBtn: Button
    private lateinit var mProgressBar: ProgressBar
    /**
     * Account cached in onCreateView; read by the getters only in their signed-in branches, where
     * a null account yields empty strings.
     */
    private var mAtlanticAccount: AtlanticAccount? = null
    /**
     * Filled from the "bridgeNumber" argument, empty when absent.
     */
    private var gatewayId: String = ""
    /**
     * Taken from the "wifiProcess" argument; whether it is null decides between the request and
     * pairing-type screens in several routing branches.
     */
    private var mWifiProcess: WifiProcess? = null
    /**
     * Created only when nobody is signed in, so it stays null for signed-in users.
     */
    private var mUserCountryFragment: UserCountryFragment? = null
    /**
     * goToNextStep does nothing while this is null; it is set from the account or from the
     * picker's callback.
     */
    private var selectedCountry: GAMCountry? = null

    /**
     * Caches the account and binds every lateinit view; the assistance header is added only for
     * signed-in users.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_assistance_mail, container, false)

        mAtlanticAccount = ATAccountManager.getAccount()

        if (isConnected()) {
            initHeader(view, getString(R.string.settings_menu_assistance))
        }
        mRoot = view.findViewById(R.id.root)
        mNameInput = view.findViewById(R.id.name_input)
        mLastNameInput = view.findViewById(R.id.surname_input)
        mPhonePrefixTxt = view.findViewById(R.id.phone_prefix_textView)
        mEmailInput = view.findViewById(R.id.email_input)
        mPhoneInput = view.findViewById(R.id.phone_input)
        mNextBtn = view.findViewById(R.id.send_button)
        mProgressBar = view.findViewById(R.id.progressBar)

        return view
    }

    override fun isClosable(): Boolean {
        return true
    }

    /**
     * Runs after the views exist, so the lateinit fields are safe to touch here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isConnected()) {
            // Signed-in users do not type an email, because getEmail reads it from the account
            // instead.
            mEmailInput.visibility = View.GONE
            val account = ATAccountManager.getAccount()
            if (account != null) {
                mPhonePrefixTxt.text = account.gamCountry?.phonePrefix
                selectedCountry = account.gamCountry
            }
        } else {
            // Embeds the country picker in R.id.container; its callbacks keep selectedCountry and
            // the phone prefix in sync and re-run validation.
            mUserCountryFragment = UserCountryFragment.newInstance(true)
            mUserCountryFragment?.let { userCountryFragment ->
                childFragmentManager.beginTransaction().replace(R.id.container, userCountryFragment).commit()
                userCountryFragment.setListener(object : UserCountryFragment.Listener {
                    override fun onCountrySelected(country: GAMCountry?) {
                        selectedCountry = country
                        mPhonePrefixTxt.text = country?.phonePrefix
                    }
                })

                userCountryFragment.setOnFieldUpdatedListener(object : OnFieldUpdatedListener {
                    override fun onFieldUpdated() {
                        checkErrors()
                    }
                })
            }
        }

        // The email waits for 800 ms of no typing before validating, so the invalid-email error is
        // not shown on every keystroke; the other fields validate with no delay.
        listenToChange(mEmailInput.editText, 800)
        listenToChange(mNameInput.editText)
        listenToChange(mLastNameInput.editText)
        listenToChange(mPhoneInput.editText)


        val bundle = arguments
        if (bundle != null) {
            // A missing key gives an empty string rather than null.
            gatewayId = bundle.getString("bridgeNumber", "")
            mWifiProcess = bundle.getSerializable("wifiProcess") as WifiProcess?
        }

        mNextBtn.setOnClickListener {
            goToNextStep()
        }
    }

    /**
     * RxBinding's textChanges emits the current text on subscribe, so checkErrors also runs once
     * right away. debounce runs on a computation scheduler, so the observeOn main thread is what
     * lets checkErrors touch views. A null editText is ignored, and each subscription goes into
     * the fragment's disposables.
     */
    private fun listenToChange(editText: EditText?, debounce: Long = 0) {
        editText?.let { editText ->
            disposables.add(editText.textChanges()
                .debounce(debounce, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    checkErrors()
                })
        }
    }

    private fun isConnected(): Boolean {
        return ATAccountManager.isConnected()
    }

    /**
     * Enables the button only when nothing fails. Name, surname and phone must be non-empty in
     * every case. Without a signed-in account, the email must also be present and valid, and the
     * picker must report no errors. For example, a signed-in user with name "A", surname "B" and
     * an empty phone gets a disabled button.
     */
    private fun checkErrors() {
        var hasError = mNameInput.isEmpty()
        if (mLastNameInput.isEmpty()) {
            hasError = true
        }
        if (mPhoneInput.isEmpty()) {
            hasError = true
        }

        if (!isConnected()) {
            if (!mEmailInput.isEmpty()) {
                // The error text is set or cleared only in this branch; an empty email disables
                // the button without showing an error.
                val email = mEmailInput.editText?.text?.toString()?.trim()
                if (EmailValidator.isValid(email)) {
                    mEmailInput.error = null
                } else {
                    mEmailInput.error = getString(R.string.email_invalid)
                    hasError = true
                }
            } else {
                hasError = true
            }

            mUserCountryFragment?.let { fragment ->
                if (fragment.hasErrors(false)) {
                    hasError = true
                }
            }
        }

        mNextBtn.isEnabled = !hasError
    }

    /**
     * These four getters share one rule: a signed-in user's values come from the cached account,
     * and otherwise from the form or picker, with an empty string for any missing value.
     */
    private fun getEmail(): String {
        return if (isConnected()) {
            mAtlanticAccount?.email ?: ""
        } else {
            mEmailInput.editText?.text.toString().trim()
        }
    }

    private fun getCity(): String {
        return if (isConnected()) {
            mAtlanticAccount?.city ?: ""
        } else {
            mUserCountryFragment?.selectedCity?.placeName ?: ""
        }
    }

    private fun getCountry(): String {
        return if (isConnected()) {
            mAtlanticAccount?.country ?: ""
        } else {
            mUserCountryFragment?.selectedCountry?.countryId ?: ""
        }

    }

    private fun getPostalCode(): String {
        return if (isConnected()) {
            mAtlanticAccount?.postalCode ?: ""
        } else {
            mUserCountryFragment?.selectedCity?.postalCode ?: ""
        }
    }


    /**
     * Each goTo method launches its activity from the host, which must be a DefaultActivity for
     * the cast to succeed.
     */
    private fun goToBridgeActivity() {
        val activity = activity as DefaultActivity
        val intent = Intent(requireContext(), BridgeActivity::class.java)
        intent.putExtra("isAssistance", true)
        activity.startActivity(intent)
    }

    private fun goToRequestActivity() {
        val activity = activity as DefaultActivity
        val intent = Intent(requireContext(), AssistanceRequestActivity::class.java)
        intent.putExtra("wifiProcess", mWifiProcess)
        activity.startActivity(intent)
    }

    private fun goToPairingTypeActivity() {
        val activity = activity as DefaultActivity
        val intent = Intent(requireContext(), WifiPairingTypeActivity::class.java)
        intent.putExtra("isAssistance", true)
        activity.startActivity(intent)
    }

    private fun goToBrandActivity() {
        val activity = activity as DefaultActivity
        val intent = Intent(requireContext(), AssistanceBrandActivity::class.java)
        intent.putExtra("wifiProcess", mWifiProcess)
        activity.startActivity(intent)
    }

    /**
     * Builds the payload that the next screens read from AssistanceHelper. The name is the first
     * and last name joined by one space, so "Ann" and "Lee" become "Ann Lee".
     */
    private fun updateInput() {
        val inputs = SendSupportEmailInput().apply {
            email = getEmail()
            appVersion = Atlantic.version
            city = getCity()
            country = getCountry()
            name = "${mNameInput.editText?.text.toString()} ${mLastNameInput.editText?.text.toString()}"
            phone = mPhoneInput.editText?.text.toString()
            phoneModel = PhoneHelper.getDeviceName() ?: ""
            phoneOs = Build.VERSION.RELEASE
            phoneOsVersion = Build.VERSION.SDK_INT.toString()
            postalCode = getPostalCode()
            // Only signed-in users send a user id, which is their account email, and the id of the
            // current gateway from GatewayManager.
            if (isConnected()) {
                userId = getEmail();
                val gateWayId = GatewayManager.getInstance().currentGateWay?.gateWayId
                gatewayId = gateWayId
            }
        }
        AssistanceHelper.setAssistanceInput(inputs)
    }

    /**
     * The payload is stored before routing, whichever branch is taken.
     */
    private fun goToNextStep() {
        selectedCountry?.let { selectedCountry ->
            //set assistance Inputs
            updateInput()

            // France skips the organization lookup: signed-in users go straight to the request
            // screen, and others go to the bridge screen. The comparison ignores case, so "fr"
            // also matches.
            if (selectedCountry.countryCode.equals("FR", true)) {
                if (isConnected()) {
                    goToRequestActivity()
                } else {
                    goToBridgeActivity()
                }
                return
            }

            // The spinner replaces the button during the network call, which also blocks a second
            // tap.
            mProgressBar.visibility = View.VISIBLE
            mNextBtn.visibility = View.INVISIBLE

            AccountSoapManager.getInstance().startGetOrganizations(selectedCountry.countryCode, object : SoapCallback<GetOrganizationsOutput> {
                override fun onSuccess(result: GetOrganizationsOutput?) {
                    // Returns if the fragment is detached, so no view is touched and no activity
                    // is started.
                    if (!isAdded) return
                    mProgressBar.visibility = View.INVISIBLE
                    mNextBtn.visibility = View.VISIBLE
                    // A null result only restores the button; no screen is opened.
                    result?.let {result ->
                        if (result.organizations.isNotEmpty()) {
                            // Any organization that is not a subsidiary sends the user to the
                            // brand screen. If every one is a subsidiary, a signed-in user or a
                            // present wifiProcess leads to the request screen, and otherwise to
                            // pairing type.
                            val organization = result.organizations.firstOrNull { !it.subsidiary }
                            if (organization != null) {
                                goToBrandActivity()
                            } else {
                                if (isConnected()) {
                                    goToRequestActivity()
                                } else {
                                    if (mWifiProcess != null) {
                                        goToRequestActivity()
                                    } else {
                                        goToPairingTypeActivity()
                                    }
                                }
                            }
                        } else {
                            // With an empty list the signed-in state is ignored and only
                            // mWifiProcess decides: present leads to the request screen, null to
                            // pairing type.
                            if (mWifiProcess != null) {
                                goToRequestActivity()
                            } else {
                                goToPairingTypeActivity()
                            }
                        }
                    }
                }

                // Restores the button and shows the middleware error in a snackbar anchored on it;
                // no navigation happens.
                override fun onError(error: MiddlewareError?) {
                    mProgressBar.visibility = View.INVISIBLE
                    mNextBtn.visibility = View.VISIBLE
                    SnackBarHelper.showErrorSnackBar(mNextBtn, error)
                }

            })
        }
    }
}
