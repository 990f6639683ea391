/*
 * Fragment in the account-creation flow that collects a country, currency, time zone and city,
 * finding the city either by postal-code lookup or by name search depending on the chosen country.
 * onCreateView binds the views, then onActivityCreated loads the countries sorted by name, reads
 * the isAssistance argument, wires input listeners, prefills from the stored account and builds
 * the spinners, in that order. Picking a country rebuilds the time zones, empties the city list
 * and resets the postal-code field and layout mode. Postal-code text is debounced and checked
 * against the country's rules before a SOAP lookup fills mCities, which both city spinners show
 * through one shared adapter. hasErrors lets the host validate the whole form.
 */
package com.drarefen.atlantic.fragments.createaccount

import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.extensions.dp2px
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.helpers.EmailHelper
import com.drarefen.atlantic.helpers.FlavorHelper
import com.drarefen.atlantic.listeners.OnFieldUpdatedListener
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.country.CountrySoapManager
import com.drarefen.atlantic.middleware.manager.country.CountrySoapManagerService
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.country.GAMCity
import com.drarefen.atlantic.middleware.model.country.GAMCountry
import com.drarefen.atlantic.middleware.model.country.GAMCurrency
import com.drarefen.atlantic.middleware.model.output.GetCitiesByNameOutput
import com.drarefen.atlantic.middleware.model.output.GetCitiesByPostalCodeOutput
import com.drarefen.atlantic.utils.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class UserCountryFragment : AccountFragment() {

    /**
     * Called with the chosen country each time the country spinner picks a real entry, never for
     * the empty placeholder.
     */
    interface Listener{
        fun onCountrySelected(country: GAMCountry?)
    }

    /**
     * Set from the stored account in initData or from the country spinner; it decides between
     * postal-code mode and name-search mode.
     */
    var selectedCountry: GAMCountry? = null
        private set
    /**
     * Cleared by showCitySearchList(false), set to the first result whenever mCities is refilled,
     * and set by either city spinner; hasErrors needs it non-null.
     */
    var selectedCity: GAMCity? = null
        internal set
    /**
     * Starts as the account's zone, then initTimeZoneSpinner replaces it with a zone from the
     * current country's list.
     */
    var selectedTimeZone: String? = null
        private set

    /**
     * Position 0 is the empty placeholder, so currency k of GAMCurrency.availableCurrencies sits
     * at position k+1.
     */
    val currencyPosition get() = mCurrencySpinner.selectedItemPosition

    private lateinit var mCountrySpinner: Spinner
    private lateinit var mCurrencySpinner: Spinner
    internal lateinit var mCitySpinner : Spinner
    private lateinit var mCityLayout: LinearLayout
    private lateinit var mCurrencyLayout: LinearLayout
    private lateinit var mPostalCodeEditTxt: EditText
    /**
     * Used for both city lookups and swappable through setCountrySoapImpl; the country list itself
     * is read straight from CountrySoapManager.getInstance().
     */
    private var mCountrySoapService: CountrySoapManagerService = CountrySoapManager.getInstance()
    /**
     * Backing list for both city spinners. The adapter holds names copied from it, so after
     * changing it refreshCityAdapter must run to keep spinner positions in step with this list.
     */
    internal var mCities: MutableList<GAMCity> = mutableListOf()

    /**
     * Sorted by name; country spinner position p maps to mCountries[p-1] because of the
     * placeholder at 0.
     */
    private var mCountries: List<GAMCountry> = mutableListOf()

    private lateinit var mEditCityImg: ImageView

    private var mListener: Listener?= null
    /**
     * Set by requestFocus so that the next country choice moves on to the currency spinner.
     */
    private var isCountryFocused = false
    /**
     * Set once the country choice has opened the currency spinner, so the next currency choice
     * moves focus to the postal code.
     */
    private var isCurrencyFocused = false
    private var mAtlanticAccount: AtlanticAccount? = null
    /**
     * Read from the fragment arguments; when true the currency and time-zone rows are hidden and
     * the currency check is skipped.
     */
    private var isAssistance: Boolean = false
    /**
     * Shared by mCitySpinner and mSearchCitySpinner; null until initCitySpinner runs, so earlier
     * calls through ?. do nothing.
     */
    private var mCityAdapter: ArrayAdapter<String>? = null

    private lateinit var mPostalCodeProgressBar: ProgressBar
    private lateinit var mPostalCodeErrorCardView: CardView
    private lateinit var mPostalCodeErrorTxt: TextView

    private lateinit var mRootCityLayout: FrameLayout
    private lateinit var mSearchCitySpinner: Spinner
    private lateinit var mSearchCityImg: ImageView
    private lateinit var mSearchCityLayout: LinearLayout
    private lateinit var mEditCityLayout: LinearLayout
    private lateinit var mSearchCityInput: TextInputLayout
    private lateinit var mSearchCityProgress: ProgressBar
    private lateinit var mTimeZoneLayout: LinearLayout
    private lateinit var mTimeZoneSpinner: Spinner
    /**
     * Limits the error-card scroll to once per postal-code lookup; reset in
     * startGetCitiesForCountry.
     */
    private var scrolledPostalCode = false

    /**
     * Set when the code fails the length or regex check or the lookup fails, cleared when the
     * format passes or the lookup succeeds; read by hasErrors and postalCodeUpdated.
     */
    internal var invalidPostalCode = false

    /**
     * Acts only on the currency choice that follows the country-to-currency chain: in postal-code
     * mode it focuses the postal field and opens the keyboard, then ends the chain.
     */
    private val onCurrencyItemSelectedListener = object: AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
            if (isCurrencyFocused) {
                if (isSearchableByPostalCode()) {
                    mPostalCodeEditTxt.isFocusableInTouchMode = true
                    mPostalCodeEditTxt.requestFocus()
                    Atlantic.showKeyBoard(requireContext(), mPostalCodeEditTxt)
                    // Besides setting the hint, this empties the postal field when the country has
                    // postalCodeInfos.
                    updateZipCodeHint()
                }
                isCurrencyFocused = false
            }
        }
    }

    private var onFieldUpdatedListener: OnFieldUpdatedListener? = null

    companion object {

        /**
         * Both constants are compared with MiddlewareError.gamFaultType in the lookup error
         * callbacks.
         */
        private const val ERROR_NO_CITY_FOUNDED = "Location_NoCityFounded"
        private const val ERROR_POSTAL_CODE_WRONG_FORMAT = "Location_PostalCode_WrongFormat "

        /**
         * The flag travels in the arguments Bundle and is read back in onActivityCreated, so it
         * survives the fragment being recreated.
         */
        fun newInstance(isAssistance: Boolean) = UserCountryFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isAssistance", isAssistance)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val v = inflater.inflate(
            R.layout.fragment_user_country,
            container,
            false
        )
        mCountrySpinner =
            v.findViewById<View>(R.id.activity_create_account_country_spinner) as Spinner
        mCurrencySpinner =
            v.findViewById<View>(R.id.activity_create_account_currency_spinner) as Spinner
        mCitySpinner = v.findViewById(R.id.activity_create_account_city_spinner)
        mCityLayout = v.findViewById(R.id.city_layout)
        mPostalCodeEditTxt = v.findViewById(R.id.activity_create_account_zip_code_editText)
        mCurrencyLayout = v.findViewById(R.id.currency_layout)
        mPostalCodeProgressBar = v.findViewById(R.id.postal_code_progressBar)
        mPostalCodeErrorCardView = v.findViewById(R.id.postal_code_error_cardView)
        mPostalCodeErrorTxt = v.findViewById(R.id.postal_code_error_textView)

        mRootCityLayout = v.findViewById(R.id.root_city_layout)
        mSearchCitySpinner = v.findViewById(R.id.search_city_spinner)
        mEditCityImg = v.findViewById(R.id.edit_imageView)
        mSearchCityImg = v.findViewById(R.id.search_imageView)
        mSearchCityLayout = v.findViewById(R.id.search_city_layout)
        mEditCityLayout = v.findViewById(R.id.edit_city_layout)
        mSearchCityInput = v.findViewById(R.id.search_city_input)
        mSearchCityProgress = v.findViewById(R.id.city_search_progressBar)
        mTimeZoneSpinner = v.findViewById(R.id.timezone_spinner)
        mTimeZoneLayout = v.findViewById(R.id.timezone_layout)

        // Only the currency listener is set here; the country listener is attached later, after a
        // delay, in initCountrySpinner.
        mCurrencySpinner.onItemSelectedListener = onCurrencyItemSelectedListener

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Atlantic.setWebAPIUrl()
        // This sorted order defines the country spinner's entries, so every position-to-country
        // mapping depends on it.
        mCountries = CountrySoapManager.getInstance().countries.sortedBy { it.countryName }
        arguments?.let {
            isAssistance = it.getBoolean("isAssistance", false)
        }

        // On DONE the keyboard is hidden and the city dropdown opened; returning true consumes
        // every editor action, not only DONE.
        mPostalCodeEditTxt.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Atlantic.hideKeyBoard(requireContext(), mPostalCodeEditTxt)
                view.clearFocus()
                mCitySpinner.performClick()
            }
            return@setOnEditorActionListener true
        }
        // The typed name goes to startGetCitiesByName, which ignores an empty string.
        mSearchCityImg.setOnClickListener {
            val search = mSearchCityInput.editText?.text
            startGetCitiesByName(search.toString())
        }
        // Returns to the search input and clears selectedCity, so a new search is needed before
        // hasErrors passes.
        mEditCityImg.setOnClickListener { showCitySearchList(false) }
        // The text subscription is created before initData writes the account's postal code, so
        // that prefilled code runs through the same debounce, validation and lookup; initData must
        // also precede initSpinners, which read selectedCountry and mAtlanticAccount.
        initPostalCodeInput()
        initData()
        initSpinners()
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    fun setCountrySoapImpl(service: CountrySoapManagerService) {
        mCountrySoapService = service
    }

    fun setOnFieldUpdatedListener(listener: OnFieldUpdatedListener) {
        this.onFieldUpdatedListener = listener
    }

    /**
     * Opens the country dropdown and starts the focus chain country, then currency, then postal
     * code.
     */
    fun requestFocus() {
        isCountryFocused = true
        mCountrySpinner.performClick()
    }

    /**
     * The country is matched by account.country == countryId. With postalCodeInfos present only
     * the keyboard type and maximum length are set, so the stored code stays; otherwise
     * updateZipCodeHint runs, which does nothing while selectedCountry is null.
     */
    private fun initData() {
        val account = ATAccountManager.account
        mAtlanticAccount = account
        if (account != null) {
            selectedCountry = mCountries.find {
                account.country == it.countryId
            }
            selectedTimeZone = account.timeZone
            mPostalCodeEditTxt.setText(account.postalCode)
            val postalCodeInfo = selectedCountry?.postalCodeInfos
            if (postalCodeInfo != null) {
                mPostalCodeEditTxt.inputType = postalCodeInfo.keyboard.inputType
                mPostalCodeEditTxt.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(postalCodeInfo.example.length))
            } else {
                updateZipCodeHint()
            }
        } else {
            updateZipCodeHint()
        }
        updateCountryDisplay()
    }

    /**
     * Postal-code mode shows mCityLayout and hides mRootCityLayout; name-search mode does the
     * reverse. With no country, mRootCityLayout keeps its visibility. The search text and the
     * error card are cleared in both cases.
     */
    private fun updateCountryDisplay() {
        mCityLayout.visibility = if (isSearchableByPostalCode()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mSearchCityInput.editText?.setText("")
        if (selectedCountry != null) {
            mRootCityLayout.visibility = if (isSearchableByPostalCode()) View.GONE else View.VISIBLE
            showCitySearchList(false)
        }
        showLocalizationError(false, false)
    }

    /**
     * A null country or null authorizedFunctions counts as not searchable by postal code.
     */
    private fun isSearchableByPostalCode(): Boolean {
        return selectedCountry?.authorizedFunctions?.isSearchableByPostalCode ?: false
    }

    /**
     * Every edit restarts a 600 ms debounce, so only the text left after typing pauses is handled.
     * The debounce emits off the main thread, hence observeOn before touching views. Blank text is
     * dropped, so clearing the field neither triggers a lookup nor hides the error.
     */
    private fun initPostalCodeInput(){
        disposables.add(this.mPostalCodeEditTxt.textChanges()
            .debounce(600, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { !it.isBlank() }
            .subscribe({
                // The old results and error are discarded before validation, so a stale city never
                // sits beside a newly typed code.
                mPostalCodeErrorCardView.visibility = View.GONE
                mCityAdapter?.clear()
                mCityAdapter?.notifyDataSetChanged()
                onFieldUpdatedListener?.onFieldUpdated()
                val country = selectedCountry
                if (country != null) {
                    // Unlike isSearchableByPostalCode, a null authorizedFunctions still allows the
                    // lookup here.
                    if (country.authorizedFunctions == null || country.authorizedFunctions!!.isSearchableByPostalCode) {
                        val postalCodeInfo = country.postalCodeInfos
                        if (postalCodeInfo != null) {
                            invalidPostalCode = false
                            // matches requires the whole string to fit the regex. For example,
                            // with a five-character example and a digits-only regex, "12a45"
                            // fails, so the cities are emptied and the error card shows with that
                            // example.
                            if (it.length > postalCodeInfo.example.length ||
                                !it.toString().matches(postalCodeInfo.regex.toRegex())) {
                                invalidPostalCode = true
                                mCities.clear()
                                postalCodeUpdated()
                                return@subscribe
                            }

                            // Perform post code request
                            startGetCitiesForCountry(country, mPostalCodeEditTxt.text.toString())
                        }
                    }
                }
            }) { throwable -> throwable.printStackTrace() })
    }

    /**
     * Every check runs without stopping at the first failure; with showError false it only
     * reports. Postal-code mode checks the code and the city spinner, name-search mode checks
     * selectedCity only, and the currency placeholder fails unless isAssistance.
     */
    fun hasErrors(showError: Boolean = true): Boolean {
        var hasErrors = false
        if (isSearchableByPostalCode()) {
            if (mPostalCodeEditTxt.text.toString().isEmpty()) {
                if (showError) {
                    mPostalCodeEditTxt.error = getString(R.string.field_is_empty)
                    mPostalCodeEditTxt.requestFocus()
                }
                hasErrors = true
            } else if (invalidPostalCode) {
                if (showError) {
                    mPostalCodeEditTxt.error = getString(R.string.zipcode_invalid)
                    mPostalCodeEditTxt.requestFocus()
                }
                hasErrors = true
            } else {
                mPostalCodeEditTxt.error = null
            }
            // Both must be set: the spinner may show an entry while selectedCity is null after
            // showCitySearchList(false), and the reverse.
            if (mCitySpinner.selectedItem == null || selectedCity == null) {
                if (showError) {
                    setSpinnerError(mCitySpinner, true)
                }
                hasErrors = true
            }
        } else {
            if (selectedCity == null) {
                if (showError) {
                    mSearchCityInput.error = getString(R.string.field_is_empty)
                }
                hasErrors = true
            } else {
                mSearchCityInput.error = null
            }
        }
        if (!isAssistance && mCurrencySpinner.selectedItemPosition == 0) {
            if (showError) {
                setSpinnerError(mCurrencySpinner, true)
                mCurrencySpinner.requestFocus()
            }
            hasErrors = true
        }
        return hasErrors
    }

    /**
     * Country first, since initCountrySpinner also builds the time-zone spinner from
     * selectedCountry.
     */
    private fun initSpinners() {
        initCountrySpinner()
        initCurrencySpinner()
        initCitySpinner()
    }

    /**
     * The stored country is found by id and shown at index+1 past the placeholder; for example,
     * the third country (index 2) becomes setSelection(3). With no match the spinner stays on the
     * blank entry.
     */
    private fun initCountrySpinner() {
        var selectedPosition = -1
        val country = mCountries.find { selectedCountry?.countryId != null && it.countryId == selectedCountry?.countryId }
        if (country != null) {
            selectedPosition = mCountries.indexOf(country)
        }
        val listCountryName = mCountries.map{it.countryName}
        val listCountry = listCountryName.toMutableList()
        listCountry.add(0,"")
        val adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, listCountry
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mCountrySpinner.adapter = adapter
        if (selectedPosition != -1) {
            mCountrySpinner.setSelection(selectedPosition+1)
        }


        // Attaching the listener 500 ms later keeps the selection callback that Spinner delivers
        // for its initial position from running onCountrySelected, which would clear the cities
        // and the prefilled postal code.
        Handler().postDelayed(
            { mCountrySpinner.onItemSelectedListener = onCountryItemSelectedListener }, 500
        );
        initTimeZoneSpinner()
    }

    /**
     * Rebuilt on every country change. The row shows only when the country has more than one zone;
     * with no country its visibility is unchanged and the list is empty.
     */
    private fun initTimeZoneSpinner() {

        if (isAssistance) {
            mTimeZoneLayout.visibility = View.GONE
            return
        }

        if (selectedCountry != null) {
            mTimeZoneLayout.visibility = if (selectedCountry?.timeZones?.size!! > 1) View.VISIBLE else View.GONE
        }

        val timeZones = selectedCountry?.timeZones?.map { it.timeZoneId }?.toMutableList() ?: mutableListOf()
        val adapter: ArrayAdapter<String> =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, timeZones)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mTimeZoneSpinner.adapter = adapter
        // The previous zone is kept if the new country lists it, otherwise the first zone is used;
        // for example, an account zone missing from the new list becomes timeZones[0].
        val index = timeZones.indexOfFirst {
            it == selectedTimeZone
        }


        if (index != -1) {
            mTimeZoneSpinner.setSelection(index)
            selectedTimeZone = timeZones[index]
        }  else if (timeZones.isNotEmpty()) {
            selectedTimeZone = timeZones[0]
        }

        mTimeZoneSpinner.onItemSelectedListener = onTimeZoneItemSelectedListener
    }

    /**
     * The spinner position indexes selectedCountry.timeZones directly, which works because the
     * adapter list was mapped from that list in the same order; with no country or zones the value
     * becomes "".
     */
    private val onTimeZoneItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
            selectedTimeZone = selectedCountry?.timeZones?.get(position)?.timeZoneId ?: ""
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * The account's currency is found by comparing
     * GAMCurrency.getCurrency(account.defaultCurrency) with each available currency and shown at
     * index+1; a match at index 1 selects position 2. No account or no match leaves the
     * placeholder, which hasErrors rejects.
     */
    private fun initCurrencySpinner() {

        if (isAssistance) {
            mCurrencyLayout.visibility = View.GONE
            return
        }

        var selectedPosition = 0
        val currencies = GAMCurrency.availableCurrencies
        val account = mAtlanticAccount
        if (account != null) {
            val currency =
                currencies.find {GAMCurrency.getCurrency(account.defaultCurrency) == it}
            if (currency != null) {
                selectedPosition = currencies.indexOf(currency) + 1
            }
        }
        val listCurrencyName = currencies.map{getString(it.stringRes)}
        val listCurrency = listCurrencyName.toMutableList()
        listCurrency.add(0,"")
        val adapter: ArrayAdapter<String> =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, listCurrency
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mCurrencySpinner.adapter = adapter
        mCurrencySpinner.setSelection(selectedPosition)
    }

    /**
     * Both city spinners share one adapter and one listener, so a refresh updates both views at
     * once.
     */
    private fun initCitySpinner() {
        mCityAdapter = ArrayAdapter(
            requireContext(),
            R.layout.country_dropdown_item,
            mCities.map { it.placeName }
        )
        mCityAdapter?.setDropDownViewResource(R.layout.country_dropdown_item)
        mCitySpinner.adapter = mCityAdapter
        mCitySpinner.onItemSelectedListener = onCityItemSelectedListener
        mSearchCitySpinner.adapter = mCityAdapter
        mSearchCitySpinner.onItemSelectedListener = onCityItemSelectedListener
    }

    /**
     * Does nothing until countries are loaded and one is selected. It shows the postal field and
     * city spinner, applies the keyboard, length limit and example hint, and empties the field,
     * which the blank filter ignores; postalCodeUpdated then refreshes the error and the adapter.
     */
    private fun updateZipCodeHint() {
        if (mCountries.isEmpty()) {
            return
        }
        val country = selectedCountry
        if (country != null) {
            mPostalCodeEditTxt.visibility = View.VISIBLE
            mCitySpinner.visibility = View.VISIBLE
            val postalCodeInfo = country.postalCodeInfos
            if (postalCodeInfo != null) {
                mPostalCodeEditTxt.inputType = postalCodeInfo.keyboard.inputType
                mPostalCodeEditTxt.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(postalCodeInfo.example.length))
                mPostalCodeEditTxt.hint = StringUtils.formatString(
                    R.string.create_account_zipcode_example,
                    Pair("zipcode", postalCodeInfo.example)
                )
                mPostalCodeEditTxt.setText("")
            }
            postalCodeUpdated()
        }
    }

    /**
     * Positions past the end of mCities are ignored, as when the adapter and the list are out of
     * step, but the field-updated callback still fires.
     */
    private val onCityItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
            if (position < mCities.size) {
                selectedCity = mCities[position]
            }
            onFieldUpdatedListener?.onFieldUpdated()
        }
    }

    /**
     * Order: time zones for the new country, then an empty city list that updateZipCodeHint pushes
     * into the adapter, then the layout mode.
     */
    private fun onCountrySelected() {
        initTimeZoneSpinner()
        mCities.clear()
        updateZipCodeHint()
        updateCountryDisplay()
    }

    /**
     * Choosing the blank entry (position 0) does nothing, so the previous selectedCountry stays;
     * position 1 maps to mCountries[0].
     */
    private val onCountryItemSelectedListener = object :AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
            if (isCountryFocused) {
                mCurrencySpinner.requestFocus()
                mCurrencySpinner.performClick()
                isCountryFocused = false
                isCurrencyFocused = true
            }
            if (mCountries.isEmpty()) {
                return
            }
            // The first spinner entry is the empty placeholder
            if (position-1 >= 0) {
                val country = mCountries[position-1]
                selectedCountry = country
                mListener?.onCountrySelected(country)
                onFieldUpdatedListener?.onFieldUpdated()
                onCountrySelected()
            }
        }
    }

    /**
     * The message is set even when hidden, so the default "" clears it. On phones, post waits
     * until the card is laid out so its height is known, then scrolls by that height plus 16dp, at
     * most once per lookup.
     */
    internal fun showLocalizationError(show:Boolean, shouldScroll:Boolean, error:String = "") {
        mPostalCodeErrorTxt.text = error
        mPostalCodeErrorCardView.visibility = if (show) View.VISIBLE else View.GONE
        if (!Atlantic.isTablet()) {
            mPostalCodeErrorCardView.post {
                if (show && shouldScroll && !scrolledPostalCode) {
                    activity?.let {
                        it.findViewById<ScrollView>(R.id.activity_create_account_scrollView)
                            ?.let {scrollView ->
                                scrollView.smoothScrollBy(0, mPostalCodeErrorCardView.height+dp2px(scrollView.context, 16f))
                                scrolledPostalCode = true
                            }
                    }
                }
            }
        }
    }

    /**
     * Drops the support-email click handler, then shows the format message with the country's
     * example only while invalidPostalCode is true, and refreshes the city list.
     */
    internal fun postalCodeUpdated() {
        mPostalCodeErrorCardView.setOnClickListener(null)
        val error = StringUtils.formatString(R.string.invalid_postal_code, Pair("example", selectedCountry?.postalCodeInfos?.example))
        showLocalizationError(invalidPostalCode, invalidPostalCode, error)

        refreshCityAdapter()
    }

    /**
     * Rebuilds the adapter from mCities and selects the first city; when mCities is empty,
     * selectedCity keeps its previous value.
     */
    internal fun refreshCityAdapter() {
        mCityAdapter?.let {
            it.clear()
            val cityNames = mCities.map { city -> city.placeName }
            if (mCities.isNotEmpty()) {
                selectedCity = mCities[0]
            }
            it.addAll(cityNames)
            it.notifyDataSetChanged()
        }
    }

    /**
     * true shows the result view and hides the search input; false does the reverse and clears
     * selectedCity.
     */
    internal fun showCitySearchList(shouldShow:Boolean) {
        mSearchCityLayout.visibility = if (shouldShow) View.GONE else View.VISIBLE
        mEditCityLayout.visibility = if (shouldShow) View.VISIBLE else View.GONE

        if (!shouldShow){
            selectedCity = null
        }
    }

    /**
     * The progress bar replaces the search icon until a callback puts the icon back.
     */
    private fun startGetCitiesByName(name:String){

        if (name.isEmpty()) {
            return
        }
        showLocalizationError(false, false)
        mSearchCityProgress.visibility = View.VISIBLE
        mSearchCityImg.visibility = View.INVISIBLE

        Atlantic.hideKeyBoard(requireContext(), mSearchCityInput)

        ifNotNull(selectedCountry, mCountrySoapService) { country, soapImpl ->
            soapImpl.startGetCitiesByName(country.countryCode, name, object:SoapCallback<GetCitiesByNameOutput>{
                // A null result leaves the previous list; otherwise the results replace mCities,
                // the first city is selected and the result view is shown.
                override fun onSuccess(result:GetCitiesByNameOutput?) {
                    mSearchCityProgress.visibility = View.INVISIBLE
                    mSearchCityImg.visibility = View.VISIBLE
                    result?.let {
                        mCities.clear()
                        mCities.addAll(it.cities)
                        refreshCityAdapter()
                        showCitySearchList(true)
                        onFieldUpdatedListener?.onFieldUpdated()
                    }
                }

                // Starts from the generic error text; the no-city fault gets the localized
                // unknown-city text, and any other fault shows the server's message, without
                // scrolling.
                override fun onError(error: MiddlewareError?) {
                    if (!isAdded) {
                        return
                    }
                    mSearchCityProgress.visibility = View.INVISIBLE
                    mSearchCityImg.visibility = View.VISIBLE
                    var errorMessage = getString(R.string.error)
                    error?.let {
                        errorMessage =
                            if (it.gamFaultType == ERROR_NO_CITY_FOUNDED) {
                                getString(R.string.unknown_city)
                            } else {
                                it.errorMessage
                            }
                    }
                    showLocalizationError(true, false, errorMessage)
                }

            })
        }
    }

    /**
     * The city spinner is hidden while the progress bar runs, and the scroll flag is reset so a
     * new error may scroll into view once.
     */
    private fun startGetCitiesForCountry(country:GAMCountry, postCode:String){

        showLocalizationError(false, false)
        mPostalCodeProgressBar.visibility = View.VISIBLE
        mCitySpinner.visibility = View.INVISIBLE
        Atlantic.hideKeyBoard(requireContext(), mPostalCodeEditTxt)
        scrolledPostalCode = false
        mCountrySoapService.startGetCitiesByPostalCode(country.countryCode, postCode, object:SoapCallback<GetCitiesByPostalCodeOutput> {
            // On success the code counts as valid, the results replace mCities, and
            // postalCodeUpdated hides the error and fills the adapter.
            override fun onSuccess(result: GetCitiesByPostalCodeOutput?) {
                if (!isAdded) {
                    return
                }
                mPostalCodeProgressBar.visibility = View.INVISIBLE
                mCitySpinner.visibility = View.VISIBLE
                result?.let {
                    invalidPostalCode = false
                    mCities.clear()
                    mCities.addAll(it.cities)
                    if (mCities.isNotEmpty()) {
                        selectedCity = mCities[0]
                    }
                    postalCodeUpdated()
                    onFieldUpdatedListener?.onFieldUpdated()
                }
            }

            // Any failure marks the code invalid and empties mCities. An unknown postal code shows
            // the support email and makes the card open an email intent, a format fault shows the
            // example, and any other fault shows the server's message, all without scrolling.
            override fun onError(error: MiddlewareError?) {
                if (!isAdded) {
                    return
                }
                mPostalCodeProgressBar.visibility = View.INVISIBLE
                mCitySpinner.visibility = View.VISIBLE
                invalidPostalCode = true
                mCities.clear()
                var errorMessage = getString(R.string.error)
                error?.let {
                    errorMessage =  when(it.gamFaultType) {
                        ERROR_NO_CITY_FOUNDED -> {
                            val email = FlavorHelper.getSupportEmail(context)
                            mPostalCodeErrorCardView.setOnClickListener(View.OnClickListener {
                                activity?.let { activity ->
                                    EmailHelper.startEmailIntent(activity as? DefaultActivity)
                                }
                            })
                            StringUtils.formatString(R.string.unknown_postal_code, Pair("email", email))
                        }
                        ERROR_POSTAL_CODE_WRONG_FORMAT -> {
                            StringUtils.formatString(R.string.invalid_postal_code, Pair("example", selectedCountry?.postalCodeInfos?.example))
                        }
                        else -> it.errorMessage
                    }
                }
                showLocalizationError(invalidPostalCode, false, errorMessage)
            }
        })
    }
}
