/*
 * Lets a user request a password reset by email address. Both the keyboard's editor action and the
 * reset button call startResetPassword, which validates the field with EmailHelper, swaps the
 * button for a progress bar and sends the trimmed text through AccountSoapManager. Success leads
 * to a dialog whose OK restarts EntryActivity in a fresh task. Failure restores the button and
 * shows either an explanatory dialog for fault code 105 or an error snackbar.
 */
package com.drarefen.atlantic.activities.assistance.password

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.editorActionEvents
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.atlantic.helpers.EmailHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ResultOutput

class ForgotPasswordActivity : DefaultActivity() {

    private lateinit var mEmailInput: TextInputLayout
    private lateinit var mResetBtn: Button
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mEmailEditTxt: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forgot_password)
        initToolbar(getString(R.string.forgot_password))

        // Get references to widgets
        mEmailInput = findViewById<View>(R.id.email_input) as TextInputLayout
        mResetBtn = findViewById(R.id.button) as Button
        mProgressBar = findViewById(R.id.progress_bar) as ProgressBar
        mEmailEditTxt = findViewById(R.id.email_editText) as TextInputEditText

        // The subscription is kept in disposables so it can be released with the activity.
        // Returning true consumes every editor action, and the visibility check skips the call
        // while the button is hidden, which is while a request is already running.
        disposables.add(mEmailEditTxt.editorActionEvents {
            Atlantic.hideKeyBoard(this, mEmailEditTxt)
            if (mResetBtn.visibility == View.VISIBLE) startResetPassword(mEmailEditTxt.text.toString())
            true
        }.subscribe())

        mResetBtn.setOnClickListener { startResetPassword(mEmailEditTxt.text.toString()) }
    }

    /**
     * OK clears the whole task and starts EntryActivity, so no earlier screen stays on the back
     * stack. The UI is restored first because the dialog can still be dismissed without pressing
     * OK, which leaves the user on this screen.
     */
    private fun showSuccessDialog() {
        mProgressBar.visibility = View.INVISIBLE
        mResetBtn.visibility = View.VISIBLE
        AlertDialog.Builder(this)
                .setMessage(R.string.password_reinit_success)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent(this@ForgotPasswordActivity, EntryActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }
                .show()
    }

    /**
     * Only informs the user, who stays on this screen with the reset button already restored by
     * onError.
     */
    private fun showAccountNotActivatedDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.caution)
                .setMessage(R.string.email_address_not_authenticated_feature_not_available)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    private fun startResetPassword(userId: String) {
        if (EmailHelper.hasEmailInputErrors(mEmailInput)) return

        mProgressBar.visibility = View.VISIBLE
        mResetBtn.visibility = View.INVISIBLE

        AccountSoapManager.getInstance().startResetPassword(userId.trim(), object : SoapCallback<ResultOutput> {
            override fun onSuccess(result: ResultOutput?) {
                showSuccessDialog()
            }

            override fun onError(error: MiddlewareError?) {
                mProgressBar.visibility = View.INVISIBLE
                mResetBtn.visibility = View.VISIBLE
                if (error != null) {
                    // Fault code 105 gets its own dialog about the address not being
                    // authenticated. Every other error, including a null one, goes to the snackbar
                    // anchored on the reset button.
                    if (error.gamFaultCode == 105) {
                        showAccountNotActivatedDialog()
                    } else {
                        SnackBarHelper.showErrorSnackBar(mResetBtn, error)
                    }
                } else {
                    SnackBarHelper.showErrorSnackBar(mResetBtn, error as MiddlewareError?)
                }
            }
        })
    }

}
