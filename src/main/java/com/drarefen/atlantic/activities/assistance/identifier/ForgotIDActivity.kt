/*
 * Lets a user who forgot their identifier submit a 14-character numeric bridge number and request
 * the account login through AccountSoapManager. The next-step button validates the field, swaps
 * itself for a progress bar and detaches the no-bridge button while the request runs. The callback
 * then either shows a non-cancelable dialog that leads to LoginActivity, or undoes those UI
 * changes and shows an error snackbar. The no-bridge button opens AssistanceMailActivity instead.
 */
package com.drarefen.atlantic.activities.assistance.identifier

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.LoginActivity
import com.drarefen.atlantic.activities.assistance.email.AssistanceMailActivity
import com.drarefen.atlantic.helpers.BridgeTextWatcher
import com.drarefen.atlantic.helpers.GatewayHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError

class ForgotIDActivity : DefaultActivity() {

    private lateinit var mBridgeInput: TextInputLayout
    private lateinit var mBridgeEditTxt: TextInputEditText
    internal lateinit var mNextStepBtn: Button
    internal lateinit var mProgressBar: ProgressBar
    internal lateinit var mNoBridgeBtn: Button

    /**
     * Held in a field rather than inline so startForgotLogin can detach it while a request is
     * pending and onError can reattach the same instance.
     */
    internal val onNoBridgeClickListener = View.OnClickListener {
        startActivity(Intent(this, AssistanceMailActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forgot_id)

        initToolbar(getString(R.string.login_assistance_user_forgotten))

        // Get reference to widgets
        mBridgeInput = findViewById(R.id.forgot_id_bridge_number_input) as TextInputLayout
        mBridgeEditTxt = findViewById(R.id.forgot_id_bridge_number_editText) as TextInputEditText
        mNextStepBtn = findViewById(R.id.forgot_id_button) as Button
        mProgressBar = findViewById(R.id.progress_bar) as ProgressBar
        mNoBridgeBtn = findViewById(R.id.no_bridge_button) as Button

        mBridgeEditTxt.addTextChangedListener(BridgeTextWatcher(mBridgeEditTxt))

        // Set button to next step
        mNextStepBtn.setOnClickListener { startForgotLogin() }
        mNoBridgeBtn.setOnClickListener(onNoBridgeClickListener)
    }

    /**
     * Returns true and marks the field when the text is not exactly 14 characters or GatewayHelper
     * rejects it as non-numeric; for example, 13 digits fails on length alone. A valid entry
     * clears any error left by an earlier attempt and returns false.
     */
    private fun hasErrors(): Boolean {
        var hasErrors = false
        if (mBridgeEditTxt.text.toString().length != 14 || !GatewayHelper.isBridgePinNumeric(mBridgeEditTxt)) {
            mBridgeInput.error = getString(R.string.bridge_must_contains_numbers)
            mBridgeEditTxt.requestFocus()
            hasErrors = true
        } else {
            mBridgeInput.error = null
        }
        return hasErrors
    }

    private fun startForgotLogin() {
        if (hasErrors()) return

        // INVISIBLE keeps the button's layout space so the progress bar can take its place.
        // Together with removing the no-bridge listener, this stops a second request or a move to
        // the mail screen while the call is pending.
        mNextStepBtn.visibility = View.INVISIBLE
        mProgressBar.visibility = View.VISIBLE
        mNoBridgeBtn.setOnClickListener(null)

        AccountSoapManager.getInstance().startForgotAccountLogin(mBridgeEditTxt.text.toString(),
                object : SoapCallback<String> {
                    // The result value is not used, and the buttons stay disabled because the
                    // dialog cannot be cancelled: Connect is the only way out, and it opens
                    // LoginActivity and finishes this screen.
                    override fun onSuccess(result: String?) {
                        mProgressBar.visibility = View.INVISIBLE

                        AlertDialog.Builder(this@ForgotIDActivity)
                                .setCancelable(false)
                                .setMessage(R.string.forgot_login_email_sent)
                                .setPositiveButton(R.string.connect) { dialog, _ ->
                                    dialog.dismiss()
                                    startActivity(Intent(this@ForgotIDActivity, LoginActivity::class.java))
                                    finish()
                                }
                                .show()
                    }

                    // Reverses the three UI changes made before the request so the user can
                    // correct the number and retry.
                    override fun onError(error: MiddlewareError) {
                        mNoBridgeBtn.setOnClickListener(onNoBridgeClickListener)
                        mNextStepBtn.visibility = View.VISIBLE
                        mProgressBar.visibility = View.INVISIBLE
                        SnackBarHelper.showErrorSnackBar(mNextStepBtn, error)
                    }
                })
    }

}
