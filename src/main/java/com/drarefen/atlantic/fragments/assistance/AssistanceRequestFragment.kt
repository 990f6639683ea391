/*
 * Collects a support request and sends it through AccountSoapManager. A spinner supplies a
 * localized reason and a text field supplies the message; both are written into the shared
 * AssistanceHelper.assistanceInput next to any fields already set there. Text changes enable the
 * send button only while the message is non-empty. On success a snackbar is shown, and after 2000
 * ms navigate picks the next screen from the wifiProcess argument; on error the button comes back
 * so the user can retry.
 */
package com.drarefen.atlantic.fragments.assistance

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner

import com.jakewharton.rxbinding3.widget.textChanges
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.assistance.HelpActivity
import com.drarefen.atlantic.activities.settings.AssistanceActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.AssistanceHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.models.WifiProcess

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AssistanceRequestFragment : DefaultFragment() {

    // Views
    private lateinit var requestSpinner: Spinner
    private lateinit var requestEditTxt: EditText
    /**
     * These two views are public, unlike the other bound views.
     */
    lateinit var nextBtn: Button
    lateinit var progressBar: ProgressBar

    /**
     * Stays null when the fragment was opened without a wifiProcess argument, which sends navigate
     * down its else branch.
     */
    private var wifiProcess: WifiProcess? = null


    // * AssistanceRequestFragment
    // * AssistanceRequestFragment
    // * AssistanceRequestFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_assistance_request, container, false)

        this.requestSpinner = view.findViewById(R.id.request_spinner)
        this.requestEditTxt = view.findViewById(R.id.request_editText)
        this.nextBtn = view.findViewById(R.id.next_button)
        this.progressBar = view.findViewById(R.id.progressBar)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast is to a nullable type, so a missing argument gives null instead of throwing.
        wifiProcess = arguments?.getSerializable("wifiProcess") as WifiProcess?

        initDemandSpinner()

        // textChanges emits the current text when it is subscribed, so checkErrors runs once right
        // away and sets the button state for an empty field; errors are ignored by the empty
        // handler.
        disposables.add(requestEditTxt.textChanges()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                checkErrors()
            },{}))

        this.nextBtn.setOnClickListener {
            this.sendRequest()
        }
    }

    private fun checkErrors() {
        // Only an empty string counts as an error, so a message made only of spaces still enables
        // sending.
        val areErrors = requestEditTxt.text.toString().isEmpty()

        this.nextBtn.isEnabled = !areErrors
    }

    private fun initDemandSpinner() {
        // The list order sets the spinner positions, and the chosen localized string itself is
        // sent as the subject.
        val reasons = arrayListOf(
            getString(R.string.support_reason_account),
            getString(R.string.support_reason_steering),
            getString(R.string.support_reason_prog),
            getString(R.string.support_reason_conso),
            getString(R.string.support_reason_pairing),
            getString(R.string.support_reason_other))
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, reasons)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requestSpinner.adapter = adapter
    }



    // * Helpers
    // * Helpers
    // * Helpers

    fun navigate() {
        // CREATE_ACCOUNT clears the stack to EntryActivity, ATTACH and UPDATE_CONFIG clear it to
        // MainActivity, and any other value does nothing; without wifiProcess the target depends
        // on whether an account is connected, and the current activity is force-finished.
        if(wifiProcess != null) {
            when (wifiProcess) {
                WifiProcess.CREATE_ACCOUNT -> {
                    (activity as DefaultActivity).startActivityAndClearStack(false, EntryActivity::class.java)
                }
                WifiProcess.ATTACH, WifiProcess.UPDATE_CONFIG -> {
                    (activity as DefaultActivity).startActivityAndClearStack(false, MainActivity::class.java)
                }
                else -> {}
            }
        } else {
            (activity as DefaultActivity).startActivityAndClearStack(
                false,
                if(ATAccountManager.isConnected()) (AssistanceActivity::class.java) else (HelpActivity::class.java)
            )
            (activity as DefaultActivity).forceFinish()
        }
    }

    private fun sendRequest() {
        // Update assistance model
        AssistanceHelper.assistanceInput.subject = requestSpinner.selectedItem as String
        AssistanceHelper.assistanceInput.message = requestEditTxt.text.toString()

        // Display loading UI
        progressBar.visibility = View.VISIBLE
        // INVISIBLE keeps the button's layout space and stops a second tap while the request is in
        // flight.
        nextBtn.visibility = View.INVISIBLE

        // Send email
        AccountSoapManager.getInstance().startSendSupportEmail(AssistanceHelper.assistanceInput, object : SoapCallback<String> {
            override fun onSuccess(result: String?) {
                // If the fragment has been detached, the callback returns early, because getString
                // and view updates need an attached fragment.
                if (!isAdded) return
                progressBar.visibility = View.INVISIBLE
                SnackBarHelper.showSuccessSnackBar(nextBtn, getString(R.string.ok))
                // isAdded is checked again because the fragment may detach during the 2000 ms
                // wait; the button stays hidden until then.
                Handler().postDelayed({
                    if (isAdded) navigate()
                }, 2000)
            }

            // Shows the button again for a retry; the subject and message stay in assistanceInput
            // and are overwritten on the next send.
            override fun onError(error: MiddlewareError) {
                progressBar.visibility = View.INVISIBLE
                nextBtn.visibility = View.VISIBLE
                SnackBarHelper.showErrorSnackBar(nextBtn, error)
            }
        })
    }
}
