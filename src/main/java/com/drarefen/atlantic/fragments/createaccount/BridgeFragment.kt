/*
 * Collects a bridge identifier from a text field and uses it either to start account creation or
 * to continue an assistance request, depending on an argument flag. Views are bound in
 * onCreateView and wired in onActivityCreated, so the listeners must not be set up before the
 * layout is inflated. Each edit re-runs validation to enable the button, and a click validates
 * again before branching. Account creation is an Rx call run on the io scheduler and observed on
 * the main thread, and its subscription is added to the inherited disposables.
 */
package com.drarefen.atlantic.fragments.createaccount

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.request.AssistanceRequestActivity
import com.drarefen.atlantic.activities.createaccount.CreateAccountSuccessActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.AssistanceHelper
import com.drarefen.atlantic.helpers.BridgeTextWatcher
import com.drarefen.atlantic.helpers.ErrorHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.models.AnalyticsEvent

import fr.drarefen.core.LocalDataManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import org.koin.core.KoinComponent

class BridgeFragment : DefaultFragment(), KoinComponent {

    private lateinit var mHeaderTxt: TextView
    private lateinit var mBridgeInput: TextInputLayout
    private lateinit var mBtn: Button
    private lateinit var mProgressBar: ProgressBar

    /**
     * Set from the "isAssistance" argument; when true, the header and button text change and a
     * click leads to the assistance request instead of account creation.
     */
    private var isAssistance = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.fragment_bridge, container, false)
        mHeaderTxt = root.findViewById(R.id.textView6)
        mBridgeInput = root.findViewById(R.id.bridge_input)
        mBtn = root.findViewById(R.id.create_account_button)
        mProgressBar = root.findViewById(R.id.progressBar)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no arguments bundle, or no such key, the flag stays false and the fragment stays in
        // account-creation mode.
        arguments?.let { bundle ->
            isAssistance = bundle.getBoolean("isAssistance", false)
        }
        if (isAssistance) {
            mHeaderTxt.text = getString(R.string.product_information)
            mBtn.setText(R.string.next)
        }
        // Two watchers are attached: BridgeTextWatcher receives the EditText itself, and the
        // anonymous one only reacts once the text has changed.
        mBridgeInput.editText?.apply {
            addTextChangedListener(BridgeTextWatcher(this))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The button's enabled state follows the validation result after every edit,
                    // called here with false, while the click check passes true.
                    mBtn.isEnabled = !ErrorHelper.hasBridgeInputError(requireContext(), mBridgeInput, false)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            })
        }
        // Validation is repeated on click, so nothing is launched if hasErrors reports a problem.
        mBtn.setOnClickListener {
            if (hasErrors())
                return@setOnClickListener

            if (isAssistance) {
                goToAssistanceRequest()
            } else {
                startAccountsCreation()
            }
        }
    }

    private fun hasErrors(): Boolean = ErrorHelper.hasBridgeInputError(context, mBridgeInput, true)

    /**
     * The gateway id is written onto the shared AssistanceHelper.assistanceInput object rather
     * than sent as an Intent extra, and this happens before the activity is started.
     */
    private fun goToAssistanceRequest() {
        val assistanceInput = AssistanceHelper.assistanceInput
        assistanceInput.gatewayId = mBridgeInput.editText?.text.toString()
        val intent = Intent(requireContext(), AssistanceRequestActivity::class.java)
        requireActivity().startActivity(intent)
    }

    /**
     * Reads the bridge text once, before subscribing, so later edits do not change the value sent.
     */
    private fun startAccountsCreation() {
        val bridge = mBridgeInput.editText?.text.toString()
        // Runs only when a cached account exists; if getCacheAccount returns null, the click does
        // nothing and no progress is shown.
        ATAccountManager.getCacheAccount()?.let { account: AtlanticAccount ->
            ATAccountManager.createAccount(bridge)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Hides the button while the request runs, so a second tap cannot start
                        // another creation.
                        mProgressBar.visibility = ProgressBar.VISIBLE
                        mBtn.visibility = Button.INVISIBLE
                        AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ACCOUNT_CREATION)
                    }
                    .subscribe({
                        // On success, opens the success screen with the cached account's email as
                        // the "email" extra and then finishes the host activity.
                        requireActivity().apply {
                            val intent = Intent(activity, CreateAccountSuccessActivity::class.java)
                            intent.putExtra("email", account.email)
                            startActivity(intent)
                        }
                        requireActivity().finish()
                    }, { throwable: Throwable ->
                        throwable.printStackTrace()
                        // On failure, clears two stored local keys, reports a generic
                        // account-creation error and restores the button so the user can retry.
                        LocalDataManager.instance.removeKey("lqdoqgggin")
                        LocalDataManager.instance.removeKey("paaasswxswokqrd")
                        ErrorHelper.onAccountError(activity as DefaultActivity?,
                                MiddlewareError().apply { errorMessage = "Error account creation" })
                        mProgressBar.visibility = ProgressBar.INVISIBLE
                        mBtn.visibility = Button.VISIBLE
                    }).addTo(disposables)
        }
    }
}
