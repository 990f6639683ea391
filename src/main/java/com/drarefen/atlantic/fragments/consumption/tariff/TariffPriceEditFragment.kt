/*
 * A screen that edits one tariff price, either the base price or the full-hours or off-peak-hours
 * price, for a single consumption type. newInstance stores the type, mode and hour flag as
 * arguments, and onActivityCreated reads them, fills the input from TariffHelper and wires the
 * listeners. Views must be bound in onCreateView before onActivityCreated uses them. userPrice and
 * defaultPrice, set through initPrices, decide whether the reset button shows. Base prices are
 * saved through ConsoSoapManager and the pricings are re-fetched afterwards, while hour-based
 * prices go straight to TariffHelper setters.
 */
package com.drarefen.atlantic.fragments.consumption.tariff

import android.graphics.Rect
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.dp2px
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.ConsoHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.middleware.model.output.GetPricingsOutput
import com.drarefen.atlantic.middleware.model.output.Pricing
import com.drarefen.atlantic.middleware.model.output.Tariff
import com.drarefen.atlantic.middleware.model.output.TariffMode
import com.drarefen.atlantic.utils.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

//CF layout : fragment_base_tariff_edit.xml
class TariffPriceEditFragment : DefaultFragment() {

    /**
     * Holds the text-change subscription; it is cleared, not disposed, in onDestroyView and
     * onDestroy, so a new subscription can be added if the view is created again.
     */
    private val disposable by lazy {
        CompositeDisposable()
    }

    lateinit var tariffInput: TextInputLayout
    internal lateinit var resetTariffBtn: Button
    internal lateinit var defaultTxt: TextView
    /**
     * Set only from the arguments, so the fragment must be built with newInstance or later reads
     * throw UninitializedPropertyAccessException.
     */
    internal lateinit var tariffMode: TariffMode
    /**
     * Only matters in OffPeakHours mode, where it picks full hours (true) or off-peak hours
     * (false) for labels, costs and defaults.
     */
    internal var isFullHours = false
    /**
     * Null means no stored user price; reset visibility compares it to defaultPrice with equals,
     * so both null counts as equal and hides the button.
     */
    private var userPrice: Float? = null
    private var defaultPrice: Float? = null
    internal lateinit var consumptionType: ConsumptionType

    private lateinit var descriptionTxt: TextView
    private lateinit var headerTxt: TextView
    private lateinit var baseLayout: ConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_base_tariff_edit, container, false)

        headerTxt = v.findViewById(R.id.tariff_base_textView)
        resetTariffBtn = v.findViewById(R.id.reset_tariff_base_button)
        tariffInput = v.findViewById(R.id.tariff_price_input)
        defaultTxt = v.findViewById(R.id.default_textView)
        baseLayout = v.findViewById(R.id.tariff_base_layout)
        descriptionTxt = v.findViewById(R.id.tariff_base_description_textView)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            // Keys must match those written in newInstance.
            consumptionType = it.getSerializable("consumptionType") as ConsumptionType
            tariffMode = it.getSerializable("tariffMode") as TariffMode
            isFullHours = it.getBoolean("isFullHours", false)
        }
        // Must run before the input is filled below, because the text comes from the fields this
        // sets.
        initPrices(TariffHelper.getPrice(consumptionType, tariffMode, isFullHours))

        descriptionTxt.visibility = if (tariffMode == TariffMode.Base) VISIBLE else GONE
        headerTxt.setText(
                when (tariffMode) {
                    TariffMode.Base -> R.string.tariff_base
                    TariffMode.OffPeakHours -> if (isFullHours) R.string.tariff_hp else R.string.tariff_hc
                }
        )

        // Falls back from the user price to the default to an empty field, e.g. userPrice null and
        // defaultPrice 0.15 gives "0.15".
        tariffInput.editText?.setText(userPrice?.toString() ?: defaultPrice?.toString() ?: "")
        tariffInput.hint = StringUtils.formatString(consumptionType.placeHolder, Pair("currency", ConsoHelper.getCurrencySymbol()))
        tariffInput.editText?.apply {
            disposable.add(
                    this.textChanges()
                            .skipInitialValue()
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                alignDefaultTextView(this, it.toString())
                            }
            )
            alignDefaultTextView(this, this.text.toString())
        }

        resetTariffBtn.visibility = if (userPrice == defaultPrice) INVISIBLE else VISIBLE
        resetTariffBtn.setOnClickListener {
            // Without a default price the button does nothing; in base mode it saves with isReset
            // true, so a successful save hides the button.
            defaultPrice?.let { price ->
                tariffInput.editText?.setText(price.toString())
                // Shown before any save result; onError hides it again for a failed reset.
                defaultTxt.visibility = VISIBLE
                if (tariffMode == TariffMode.Base)
                    setNewPrice(price, true)
                else if (isFullHours)
                    TariffHelper.setFullHoursCost(price)
                else
                    TariffHelper.setOffPeakHoursCost(price)
            }
        }



        tariffInput.editText?.setOnEditorActionListener { v, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Empty text is ignored, but the Done action is still consumed.
                if (v?.text?.isNotEmpty() == true) {
                    // Text that does not parse as a float consumes the action without saving
                    // anything.
                    val price = tariffInput.editText?.text.toString().toFloatOrNull() ?: return@setOnEditorActionListener true
                    if (tariffMode == TariffMode.Base)
                        // Passing isReset as price == defaultPrice means entering the default by
                        // hand hides the reset button once the save succeeds.
                        setNewPrice(price, price == defaultPrice)
                    else {
                        if (isFullHours)
                            TariffHelper.setFullHoursCost(price)
                        else
                            TariffHelper.setOffPeakHoursCost(price)

                        // Hour-based prices update userPrice and the reset button at once, with no
                        // network request.
                        initPrices(price)
                        resetTariffBtn.visibility = if (price == defaultPrice) INVISIBLE else VISIBLE
                        Atlantic.hideKeyBoard(requireContext(), v)
                    }
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * Fetches the default from TariffHelper again instead of reading the cached defaultPrice
     * field.
     */
    private fun isDefaultPrice(price: Float): Boolean {
        return price == TariffHelper.getDefaultPricing(consumptionType, tariffMode, isFullHours)
    }

    /**
     * Places the "default" label just past the typed text: the content is measured with the
     * field's paint and the margin is width plus 12dp, e.g. 40px text at density 2 gives 40 + 24 =
     * 64px. Empty content, or a fragment that is not attached, leaves the label as it was, and
     * non-numeric or non-default text hides it.
     */
    internal fun alignDefaultTextView(editText: EditText, content: String) {
        if (isAdded && content.isNotEmpty()) {
            val constraints = ConstraintSet()
            constraints.clone(baseLayout)

            if (content.toFloatOrNull()?.let { isDefaultPrice(it) } == true) {

                val rect = Rect()
                editText.paint.getTextBounds(content, 0, content.length, rect)
                val width = rect.width()
                constraints.setMargin(R.id.default_textView, ConstraintSet.START, width + requireContext().dp2px(12f))
                constraints.setVisibility(R.id.default_textView, VISIBLE)
            } else {
                constraints.setVisibility(R.id.default_textView, View.INVISIBLE)
            }
            constraints.applyTo(baseLayout)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
    }

    /**
     * Only an empty field is reported as an error; non-numeric text passes, and a previous error
     * is cleared.
     */
    fun hasError(): Boolean {
        tariffInput.apply {
            if (editText?.text?.isEmpty() == true) {
                error = getString(R.string.field_is_empty)
                return true
            }
        }
        tariffInput.error = null
        return false
    }

    /**
     * Refreshes defaultPrice from TariffHelper on every call, so both prices reflect the latest
     * pricings.
     */
    internal fun initPrices(userPrice: Float?) {
        defaultPrice = TariffHelper.getDefaultPricing(
                consumptionType,
                tariffMode,
                isFullHours
        )

        this.userPrice = userPrice
    }

    private fun setNewPrice(price: Float?, isReset: Boolean) {
        // A price of -1f or null returns early and sends no request.
        if (price == -1f) {
            return
        }
        if (price == null) {
            return
        }
        // The request is built inside MiddlewareHelper.ifHasCredentials, which supplies userId and
        // gatewayId to the lambda.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            val loading = Atlantic.getLoadingScreen(requireContext())

            // The new pricing holds a single tariff whose label comes from the current mode and
            // hour flag.
            val newTariffs = listOf(
                    Tariff(
                            TariffHelper.getTariffLabel(tariffMode, isFullHours),
                            price,
                            null
                    )
            )

            val newPricing = Pricing(tariffMode, consumptionType, newTariffs, true)

            // Focus is cleared and the keyboard hidden before the loading screen covers the form.
            tariffInput.editText?.clearFocus()
            Atlantic.hideKeyBoard(requireContext(), tariffInput.editText)
            loading.show()
            ConsoSoapManager.startSetPricings(
                    userId,
                    gatewayId,
                    newPricing,
                    object : SoapCallback<GetPricingsOutput> {
                        override fun onSuccess(result: GetPricingsOutput?) {
                            loading.dismiss()
                            // The snackbar needs an attached fragment for getString, hence the
                            // isAdded check; the steps after it run either way.
                            if (isAdded) SnackBarHelper.showSuccessSnackBar(resetTariffBtn, getString(R.string.ok))
                            initPrices(price)
                            resetTariffBtn.visibility = if (isReset) INVISIBLE else VISIBLE
                            // Re-fetches the pricings after a successful save, passing null and
                            // true as the last two arguments.
                            ConsoSoapManager.startGetPricings(userId, gatewayId, null, true)
                        }

                        override fun onError(error: MiddlewareError) {
                            loading.dismiss()
                            // Undoes the label shown by the reset click, since the default was not
                            // saved.
                            if (isReset) defaultTxt.visibility = INVISIBLE
                            SnackBarHelper.showErrorSnackBar(resetTariffBtn, error)
                        }
                    })
        }
    }

    companion object {
        /**
         * Creates the fragment with the three arguments that onActivityCreated reads under the
         * same keys.
         */
        fun newInstance(
                consumptionType: ConsumptionType,
                tariffMode: TariffMode,
                isFullHours: Boolean
        ) =
                TariffPriceEditFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("consumptionType", consumptionType)
                        putSerializable("tariffMode", tariffMode)
                        putBoolean("isFullHours", isFullHours)
                    }
                }
    }

}
