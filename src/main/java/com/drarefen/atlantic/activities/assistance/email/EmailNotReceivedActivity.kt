/*
 * Asks the account SOAP service to resend an email confirmation for the address the user types. A
 * keyboard editor action and the button both run startGetNewEmailConfirmation, which checks the
 * field, swaps the button for a progress bar and sends the trimmed address. On success it opens
 * EmailSentActivity with that address in the "userId" extra and finishes. On error it opens the
 * assistance mail screen and stays open, and onResume then shows the button again in place of the
 * spinner.
 */
package com.drarefen.atlantic.activities.assistance.email

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.TextViewEditorActionEvent
import com.jakewharton.rxbinding3.widget.editorActionEvents
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.helpers.EmailHelper
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ResultOutput

class EmailNotReceivedActivity : DefaultActivity() {
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mNextStepBtn: Button
    private lateinit var mEmailInput: TextInputLayout
    private lateinit var mUserIdEditTxt: TextInputEditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_not_received)
        initToolbar(getString(R.string.migration_email_not_received))
        mEmailInput = findViewById(R.id.user_id_input)
        mUserIdEditTxt = findViewById(R.id.user_id_editText)
        mNextStepBtn = findViewById(R.id.email_not_received_button)
        mProgressBar = findViewById(R.id.progress_bar)
        // editText is nullable on TextInputLayout; when it is absent, only the button can submit.
        // The subscription is kept in the inherited disposables collection.
        mEmailInput.editText?.let {
            // Any editor action submits the request and is reported as handled
            disposables.add(it.editorActionEvents { _ : TextViewEditorActionEvent ->
                Atlantic.hideKeyBoard(this, it)
                startGetNewEmailConfirmation()
                true
            }.subscribe())
        }
        mNextStepBtn.setOnClickListener { startGetNewEmailConfirmation() }
    }

    override fun onResume() {
        super.onResume()
        mProgressBar.visibility = View.INVISIBLE
        mNextStepBtn.visibility = View.VISIBLE
    }

    private fun startGetNewEmailConfirmation() {
        // Returns before any view change when EmailHelper reports an input error, so the button
        // stays visible.
        if (EmailHelper.hasEmailInputErrors(mEmailInput)) {
            return
        }
        // The spinner replaces the button until a callback moves to another screen or onResume
        // restores them.
        mProgressBar.visibility = View.VISIBLE
        mNextStepBtn.visibility = View.INVISIBLE
        val email = mUserIdEditTxt.text.toString().trim()
        AccountSoapManager
                .getInstance()
                .startGetNewEmailConfirmation(email, object : SoapCallback<ResultOutput> {
                    override fun onSuccess(result: ResultOutput?) {
                        startActivity(Intent(this@EmailNotReceivedActivity, EmailSentActivity::class.java).apply { putExtra("userId", email) })
                        // Finishing means that leaving the sent screen does not return to this
                        // form.
                        finish()
                    }

                    override fun onError(error: MiddlewareError?) {
                        // This screen is not finished, so coming back resumes it and onResume
                        // brings the button back.
                        startActivity(Intent(this@EmailNotReceivedActivity, AssistanceMailActivity::class.java))
                    }
                })
    }
}
