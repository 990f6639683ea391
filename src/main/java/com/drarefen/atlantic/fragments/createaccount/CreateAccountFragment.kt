/*
 * Collects the email, password, country and consent choices for a new account, checks them on the
 * device and then with the server, and passes the result on to the next screen. The terms box and
 * fields losing focus feed hasNoErrors, whose subscriber enables the next button only when no
 * error is showing and the terms box is ticked. A click runs checkUserId; a valid reply runs
 * checkPassword, and a valid reply to that runs goToNextStep. Each step first reruns hasErrors.
 * Location, currency and time zone come from a child UserCountryFragment that onViewCreated
 * attaches, so no check or getAccount may run before onViewCreated.
 */
package com.drarefen.atlantic.fragments.createaccount

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.createaccount.UserHomeActivity
import com.drarefen.atlantic.activities.wifi.WifiPairingTypeActivity
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.extensions.openUrl
import com.drarefen.atlantic.helpers.FlavorHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.listeners.OnFieldUpdatedListener
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.ASoapManager
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.country.GAMCurrency
import com.drarefen.atlantic.middleware.model.enums.LinkType
import com.drarefen.atlantic.middleware.model.output.CheckPasswordOutput
import com.drarefen.atlantic.middleware.model.output.CheckUserIdOutput
import com.drarefen.atlantic.middleware.model.output.GetLinkResult
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.utils.EmailValidator
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.EmailTextWatcher
import com.drarefen.atlantic.views.YopmailTextWatcher
import com.drarefen.atlantic.views.loader.LoadingIndicatorView

import fr.drarefen.core.LocalDataManager

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import java.util.Locale

import org.koin.core.KoinComponent

/**
 * The fragment is its own click listener, and onClick only acts on the next button's id.
 */
class CreateAccountFragment : AccountFragment(), View.OnClickListener, KoinComponent {

    companion object {
        const val TAG = "CreateAccountFragment"
        const val MORE_INFOS_URL = "http://www.vendor.example/engagements-de-confidentialite/"
    }

    /**
     * Created and attached in onViewCreated; every error check and getAccount read it.
     */
    private lateinit var mUserCountryFragment: UserCountryFragment

    private lateinit var mEmailInputLayout: TextInputLayout
    private lateinit var mEmailEditTxt: EditText
    private lateinit var mRepeatEmailInput: TextInputLayout
    private lateinit var mRepeatEmailEditTxt: EditText

    private lateinit var mPasswordInputLayout: TextInputLayout
    private lateinit var mPasswordEditTxt: EditText

    private lateinit var mRepeatPasswordInputLayout: TextInputLayout
    private lateinit var mRepeatPasswordEditTxt: EditText

    private lateinit var mCommercialCheckBox: CheckBox
    private lateinit var mTermsOfUseCheckBox: CheckBox
    private lateinit var mHelpCardView: CardView
    private lateinit var mHelpTxt: TextView
    private lateinit var mHelpProgressBar: ProgressBar

    /**
     * Swaps visibility with mProgressBar: the progress bar shows while a server check runs, and
     * the button comes back on each failure branch that restores it and in onResume.
     */
    lateinit var mNextStepBtn: Button
    lateinit var mProgressBar: LoadingIndicatorView

    private lateinit var mMoreInfosTxt: TextView

    /**
     * Starts as false, and a subscriber gets the latest value at once, so subscribing replays
     * false and disables the button before the last line of onViewCreated sets it from the terms
     * box.
     */
    private val hasNoErrors = BehaviorSubject.createDefault(false)

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_create_account, container, false)

        mEmailInputLayout = view.findViewById(R.id.activity_create_account_input_layout_email)
        mEmailEditTxt = view.findViewById(R.id.activity_create_account_input_email)
        mRepeatEmailInput = view.findViewById(R.id.activity_create_account_input_layout_repeat_email)
        mRepeatEmailEditTxt = view.findViewById(R.id.activity_create_account_input_repeat_email)

        mPasswordInputLayout = view.findViewById(R.id.activity_create_account_input_layout_password)
        mPasswordEditTxt = view.findViewById(R.id.activity_create_account_input_password)

        mRepeatPasswordInputLayout = view.findViewById(
                R.id.activity_create_account_input_layout_repeat_password)
        mRepeatPasswordEditTxt = view.findViewById(R.id.activity_create_account_input_repeat_password)

        mNextStepBtn = view.findViewById(R.id.activity_create_account_validate_button)

        mCommercialCheckBox = view.findViewById(R.id.activity_create_account_commercial_checkbox)
        mProgressBar = view.findViewById(R.id.activity_create_account_progressBar)
        mMoreInfosTxt = view.findViewById(R.id.create_account_more_infos)
        mTermsOfUseCheckBox = view.findViewById(R.id.terms_of_use_agreement_checkBox)

        mHelpCardView = view.findViewById(R.id.help_cardView)
        mHelpTxt = view.findViewById(R.id.create_account_header_textView)
        mHelpProgressBar = view.findViewById(R.id.help_progressBar)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ASoapManager.getInstance().startGetToken()
        Atlantic.setWebAPIUrl()

        // The button's state is recomputed on every emission, and the terms box is read at that
        // moment, so a later change to the box needs a new emission to take effect.
        hasNoErrors
                .subscribe { hasNoError ->
                    mNextStepBtn.isEnabled =
                            hasNoError &&
                                    mTermsOfUseCheckBox.isChecked
                }
                .addTo(disposables)

        mUserCountryFragment = UserCountryFragment()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.container_country, mUserCountryFragment).commit()
        // The commercial checkbox label depends on the build flavor.
        mCommercialCheckBox.text = FlavorHelper.getReceiveCommercialKey(activity, true)

        mNextStepBtn.setOnClickListener(this)
        mEmailEditTxt.addTextChangedListener(EmailTextWatcher(mEmailEditTxt))

        // Outside production a second watcher is added to the email field. It is given all four
        // credential fields, each paired with a flag that is true only for the two password
        // fields.
        if (!Atlantic.isProd()) {
            mEmailEditTxt.addTextChangedListener(
                    YopmailTextWatcher(getYopmailViews()))
        }

        mMoreInfosTxt.setOnClickListener {
            (activity as? DefaultActivity)?.let { act ->
                act.openUrl(FlavorHelper.getTermsOfUseURL())
            }
        }

        // Returning true consumes the editor action. Clearing focus fires this field's focus
        // listener, so the password match is rechecked before focus moves to the country fragment.
        mRepeatPasswordEditTxt.setOnEditorActionListener { v, _, _ ->
            Atlantic.hideKeyBoard(requireContext(), mRepeatPasswordEditTxt)
            v.clearFocus()
            mUserCountryFragment.requestFocus()
            true
        }

        // Ticking or unticking the box forces an emission, so the button follows the box at once.
        mTermsOfUseCheckBox.setOnCheckedChangeListener { _, _ ->
            hideShowNextButton(false)
        }

        mHelpCardView.setOnClickListener {
            loadLinks()
        }

        // Called with showError false, these checks can clear an error once its field becomes
        // valid but never set one. Losing focus therefore only re-enables the button after an
        // earlier error is resolved; error messages are first shown by hasErrors.
        mRepeatEmailEditTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                hasEmailError(false, false)
                hideShowNextButton(hasFocus)
            }
        }

        mEmailEditTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                hasEmailError(false, false)
                hideShowNextButton(hasFocus)
            }
        }

        mPasswordEditTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                hasPasswordError(false, false)
                hideShowNextButton(hasFocus)
            }
        }

        mRepeatPasswordEditTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                hasPasswordError(false, false)
                hideShowNextButton(hasFocus)
            }
        }

        // Country, city or currency changes refresh the button state the same way a field losing
        // focus does.
        mUserCountryFragment.setOnFieldUpdatedListener(object : OnFieldUpdatedListener {
            override fun onFieldUpdated() {
                hideShowNextButton(false)
            }
        })

        // Runs after the subscription's replay of false, so the button starts enabled, once the
        // terms box is ticked, until a check reports an error.
        mNextStepBtn.isEnabled = mTermsOfUseCheckBox.isChecked
    }

    /**
     * Every caller passes false, either directly or inside a !hasFocus branch, so each call leads
     * to isErrorsMessages.
     */
    private fun hideShowNextButton(hasFocus: Boolean) {
        if (!hasFocus) {
            isErrorsMessages()
        }
    }

    /**
     * Reads the error text already on the four layouts, plus the country fragment's
     * hasErrors(false), without validating the text again. For example, an invalid email that
     * never had its error shown counts here as no error.
     */
    private fun isErrorsMessages() {
        if (mRepeatEmailInput.error != null ||
                mEmailInputLayout.error != null ||
                mPasswordInputLayout.error != null ||
                mRepeatPasswordInputLayout.error != null ||
                mUserCountryFragment.hasErrors(false)) {

            hasNoErrors.onNext(false)
        } else {
            hasNoErrors.onNext(true)
        }
    }

    /**
     * The header text is hidden behind a spinner while the link loads, and both callbacks bring it
     * back. A null result opens nothing but still restores the header.
     */
    private fun loadLinks() {
        AnalyticsManager.getInstance().logEvent(AnalyticsEvent.TUTO_CREATION_COMPTE)
        mHelpTxt.visibility = View.INVISIBLE
        mHelpProgressBar.visibility = View.VISIBLE

        AccountSoapManager.getInstance()
                .startGetFAQLink(LinkType.FAQCreation, object : SoapCallback<GetLinkResult> {
                    override fun onSuccess(result: GetLinkResult?) {
                        result?.let {
                            (activity as? DefaultActivity)?.let { act ->
                                act.openUrl(it.url)
                            }
                        }

                        mHelpTxt.visibility = View.VISIBLE
                        mHelpProgressBar.visibility = View.INVISIBLE
                    }

                    override fun onError(error: MiddlewareError) {
                        mHelpTxt.visibility = View.VISIBLE
                        mHelpProgressBar.visibility = View.INVISIBLE
                        SnackBarHelper.showErrorSnackBar(mHelpCardView, error)
                    }
                })
    }

    /**
     * Resets the button after the user comes back from a later screen, where a server check left
     * the progress bar showing.
     */
    override fun onResume() {
        super.onResume()
        mProgressBar.visibility = View.INVISIBLE
        mNextStepBtn.visibility = View.VISIBLE
    }

    override fun isClosable() = true

    /**
     * Caches the built account and stores the trimmed email and password through saveCrypte before
     * choosing the next screen. The pairing screen opens only when a country is selected, it has
     * authorizedFunctions, and isInfoCompNecessary is false. No country, no functions, or a true
     * flag leads to UserHomeActivity. The return inside the inline apply leaves goToNextStep
     * itself. With no activity, nothing starts, but the cache and the stored values are already
     * written.
     */
    fun goToNextStep() {
        ATAccountManager.setCacheAccount(getAccount())
        LocalDataManager.getInstance().saveCrypte(
                "keyCreateAccountEmail", mEmailEditTxt.text?.toString()?.trim { it <= ' ' })
        LocalDataManager.getInstance().saveCrypte(
                "keyCreateAccountPassword", mPasswordEditTxt.text?.toString()?.trim { it <= ' ' })
        activity?.apply {
            val country = mUserCountryFragment.selectedCountry

            if (country != null) {
                val authorizedFunctions = country.authorizedFunctions

                if (authorizedFunctions != null && !authorizedFunctions.isInfoCompNecessary) {
                    startActivity(Intent(context, WifiPairingTypeActivity::class.java))
                    return
                }
            }
            startActivity(Intent(context, UserHomeActivity::class.java))
        }
    }

    /**
     * Fields the non-production watcher works on. The Boolean is true only for the two password
     * fields.
     */
    private fun getYopmailViews(): List<Pair<EditText, Boolean>> {
        val editTextList = ArrayList<Pair<EditText, Boolean>>()
        editTextList.add(mEmailEditTxt to false)
        editTextList.add(mRepeatEmailEditTxt to false)
        editTextList.add(mPasswordEditTxt to true)
        editTextList.add(mRepeatPasswordEditTxt to true)
        return editTextList
    }

    /**
     * Builds the account from the current field values and the child fragment's selections. It
     * reads the fields again instead of reusing the values the checks saw.
     */
    private fun getAccount(): AtlanticAccount {
        val city = mUserCountryFragment.selectedCity
        val country = mUserCountryFragment.selectedCountry
        var currencyPosition = mUserCountryFragment.currencyPosition
        val timeZone = mUserCountryFragment.selectedTimeZone

        val account = AtlanticAccount()

        account.setAcceptToReceiveInfos(mCommercialCheckBox.isChecked)
        account.brand = FlavorHelper.getBrand().toString()

        // Location fields are set only when both a country and a city are selected. A missing time
        // zone then becomes an empty string.
        ifNotNull(country, city) { c, ci ->
            account.country = c.countryId
            account.timeZone = timeZone ?: ""
            account.city = ci.placeName
            account.postalCode = ci.postalCode
            account.gpsCoordinate = ci.gpsCoordinate
        }

        val availableCurrencies = GAMCurrency.getAvailableCurrencies()
        // currencyPosition is decremented before it is used as an index, so a position of 1 picks
        // the first available currency and 3 picks the third.
        account.defaultCurrency = availableCurrencies[--currencyPosition].toString()
        // Email and passwords are stored trimmed, the same values the server checks used.
        account.email = mEmailEditTxt.text.toString().trim { it <= ' ' }
        account.locale = Locale.getDefault().toString()
        account.password = mPasswordEditTxt.text.toString().trim { it <= ' ' }
        account.retypedPassword = mRepeatPasswordEditTxt.text.toString().trim { it <= ' ' }

        return account
    }

    //Start step by step registration process
    private fun checkUserId() {
        // Validates everything with focus and error display, then hides the button behind the
        // progress bar while the server checks the trimmed email. A null reply or an invalid one
        // is treated as an existing user: both email layouts get the same message and the button
        // returns. Transport errors show a snackbar anchored on the button.
        if (hasErrors()) {
            return
        }

        mProgressBar.visibility = View.VISIBLE
        mNextStepBtn.visibility = View.INVISIBLE

        val email = mEmailEditTxt.text.toString().trim { it <= ' ' }

        AccountSoapManager.getInstance().startCheckUserId(
                email, object : SoapCallback<CheckUserIdOutput> {
            override fun onSuccess(result: CheckUserIdOutput?) {
                if (result != null && result.isValid) {
                    checkPassword()
                } else {
                    val errorMsg = getString(R.string.user_already_exist)
                    mEmailInputLayout.error = errorMsg
                    mRepeatEmailInput.error = errorMsg
                    mEmailEditTxt.requestFocus()
                    mProgressBar.visibility = View.INVISIBLE
                    mNextStepBtn.visibility = View.VISIBLE
                }
            }

            override fun onError(error: MiddlewareError) {
                mNextStepBtn.visibility = View.VISIBLE
                mProgressBar.visibility = View.INVISIBLE
                SnackBarHelper.showErrorSnackBar(mNextStepBtn, error)
            }
        })
    }

    /**
     * Runs only from checkUserId's success. It reruns hasErrors because the fields may have been
     * edited while the user-id check was pending, then sends the same trimmed email and password
     * that getAccount later stores.
     */
    private fun checkPassword() {
        if (hasErrors()) {
            return
        }

        AccountSoapManager.getInstance().startCheckPassword(
                mEmailEditTxt.text.toString().trim { it <= ' ' },
                mPasswordEditTxt.text.toString().trim { it <= ' ' },
                object : SoapCallback<CheckPasswordOutput> {
                    override fun onSuccess(result: CheckPasswordOutput?) {
                        if (result != null) {
                            // An invalid result stops the flow. Any other non-null result moves
                            // on to the next step.
                            if (!result.isValid) {
                                // The invalid branch posts its view changes through the activity's
                                // UI thread and does nothing if the fragment has no activity.
                                activity?.runOnUiThread {
                                    // Only the first error's label goes into the message. When the
                                    // list is empty, an empty label is substituted.
                                    val error = if (result.errors.isNotEmpty()) {
                                        result.errors[0].label
                                    } else {
                                        ""
                                    }

                                    // The label fills the "error" placeholder of the
                                    // password-check string.
                                    val message = StringUtils.formatString(
                                            R.string.create_account_password_check_failed,
                                            listOf(android.util.Pair("error", error)))

                                    mPasswordInputLayout.error = message

                                    mPasswordInputLayout.requestFocus()
                                    mProgressBar.visibility = View.INVISIBLE
                                    mNextStepBtn.visibility = View.VISIBLE
                                }
                            } else {
                                goToNextStep()
                            }
                        } else {
                            // A null reply only restores the button, with no message.
                            mProgressBar.visibility = View.INVISIBLE
                            mNextStepBtn.visibility = View.VISIBLE
                        }
                    }

                    override fun onError(error: MiddlewareError) {
                        mNextStepBtn.visibility = View.VISIBLE
                        mProgressBar.visibility = View.INVISIBLE
                        SnackBarHelper.showErrorSnackBar(mNextStepBtn, error)
                    }
                })
    }

    private fun hasEmailError(requestFocus: Boolean, showError: Boolean = true): Boolean {
        val email = mEmailEditTxt.text.toString().trim { it <= ' ' }
        val repeatEmail = mRepeatEmailEditTxt.text.toString().trim { it <= ' ' }
        var hasError = false

        if (email.isEmpty()) {
            if (showError) {
                mEmailInputLayout.error = getString(R.string.field_is_empty)
            }
            if (requestFocus) {
                mEmailEditTxt.requestFocus()
            }
            hasError = true
        } else {
            if (!EmailValidator.isValid(email)) {
                if (showError) {
                    mEmailInputLayout.error = getString(R.string.email_invalid)
                }
                if (requestFocus) {
                    mEmailEditTxt.requestFocus()
                }
                hasError = true
            } else {
                mEmailInputLayout.error = null
            }
        }

        if (repeatEmail.isEmpty()) {
            if (showError) {
                mRepeatEmailInput.error = getString(R.string.field_is_empty)
            }
            if (requestFocus) {
                mRepeatEmailEditTxt.requestFocus()
            }
            hasError = true
        } else {
            if (!EmailValidator.isValid(repeatEmail)) {
                if (showError) {
                    mRepeatEmailInput.error = getString(R.string.email_invalid)
                }
                if (requestFocus) {
                    mRepeatEmailEditTxt.requestFocus()
                }
                hasError = true
            } else {
                mRepeatEmailInput.error = null
            }
        }

        // !hasError means both values passed the format check, so only equality is left to test.
        if (email.isNotEmpty() && repeatEmail.isNotEmpty() && !hasError) {
            if (repeatEmail != email) {
                if (showError) {
                    mRepeatEmailInput.error = getString(R.string.emails_dont_match)
                }
                if (showError) {
                    mEmailInputLayout.error = getString(R.string.emails_dont_match)
                }
                return true
            }

            mRepeatEmailInput.error = null
            mEmailInputLayout.error = null
        }

        return hasError
    }

    /**
     * An empty password is reported on the first field only, and the repeat field is not examined.
     * Otherwise the two trimmed values must be equal. No length or content rule is applied here;
     * the password's content is judged only by startCheckPassword in checkPassword.
     */
    private fun hasPasswordError(requestFocus: Boolean, showError: Boolean = true): Boolean {
        var hasError = false

        val password = mPasswordEditTxt.text.toString().trim { it <= ' ' }
        when {
            password.isNotEmpty() -> {
                val repeatPassword = mRepeatPasswordEditTxt.text.toString().trim { it <= ' ' }

                if (repeatPassword != password) {
                    hasError = true
                    if (showError) {
                        mPasswordInputLayout.error = getString(R.string.passwords_dont_match)
                    }
                    if (showError) {
                        mRepeatPasswordInputLayout.error = getString(R.string.passwords_dont_match)
                    }
                    if (requestFocus) {
                        mRepeatPasswordEditTxt.requestFocus()
                    }

                    // On a mismatch the cursor moves to the end of the repeat field whether or not
                    // focus was asked for. The untrimmed length is used, so the cursor lands after
                    // any trailing spaces.
                    val length = mRepeatPasswordEditTxt.text.length
                    mRepeatPasswordEditTxt.setSelection(length)
                } else {
                    mPasswordInputLayout.error = null
                    mRepeatPasswordInputLayout.error = null
                }
            }
            else -> {
                if (showError) {
                    mPasswordInputLayout.error = getString(R.string.field_is_empty)
                }
                if (requestFocus) {
                    mPasswordEditTxt.requestFocus()
                }
                hasError = true
            }
        }

        return hasError
    }

    /**
     * showError only reaches the country fragment; the email and password checks always use their
     * default of true. The result is also pushed into hasNoErrors, so a failed click disables the
     * button until a later emission reports no errors.
     */
    private fun hasErrors(requestFocus: Boolean = true, showError: Boolean = true):Boolean {
        val hasEmailError = hasEmailError(requestFocus)

        // The password check is called before the || is tested, so it runs and shows its errors
        // even when the email already failed.
        val hasPasswordError = hasPasswordError(requestFocus) || hasEmailError

        // Runs even when the email or password failed, so country errors show in the same pass.
        // For example, a country error with valid credentials still returns true.
        val hasError = if (mUserCountryFragment.hasErrors(showError)) {
            true
        } else {
            hasPasswordError
        }

        if (!hasError) {
            hasNoErrors.onNext(true)
            return false
        }
        hasNoErrors.onNext(false)
        return true
    }

    /**
     * Only the next button starts the chain of checks; clicks from any other view are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_create_account_validate_button -> {
                checkUserId()
            }
        }
    }
}
