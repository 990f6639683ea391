/*
 * Connection-help screen that offers the online FAQ, help with an unreceived email, identifier
 * recovery, account-deletion info and a contact link. The FAQ button asks AccountSoapManager for
 * the FAQConnexion link and hides its label behind a progress bar while it waits. Both callbacks
 * restore the label and hide the spinner, then either open the URL or show an error snackbar. The
 * other controls either start another activity or show an informational dialog.
 */
package com.drarefen.atlantic.activities.assistance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.email.AssistanceMailActivity
import com.drarefen.atlantic.activities.assistance.email.EmailNotReceivedActivity
import com.drarefen.atlantic.activities.assistance.identifier.ForgotIDActivity
import com.drarefen.atlantic.extensions.openUrl
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.enums.LinkType
import com.drarefen.atlantic.middleware.model.output.GetLinkResult
import com.drarefen.atlantic.models.AnalyticsEvent

class HelpActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        initToolbar(getString(R.string.login_assistance_connection_problem))

        val buttonFAQ = findViewById<Button>(R.id.help_online_button)
        val progressBar = findViewById<ProgressBar>(R.id.help_progressBar)

        buttonFAQ.setOnClickListener {
            // The event is logged on every tap before the request, so it also counts lookups that
            // later fail.
            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.FAQ_AIDE_CONNEXION)
            progressBar.visibility = View.VISIBLE
            // Blanking the text leaves the visible progress bar in place of the label while the
            // link loads.
            buttonFAQ.text = ""
            val accountSoapManager = AccountSoapManager.getInstance()
            accountSoapManager.startGetFAQLink(LinkType.FAQConnexion, object : SoapCallback<GetLinkResult> {
                override fun onSuccess(output: GetLinkResult?) {
                    buttonFAQ.text = getString(R.string.help_online_advices)
                    progressBar.visibility = View.INVISIBLE
                    // The browser opens only when both the result and its url are non-null;
                    // otherwise the tap ends with just the label restored.
                    output?.url?.let { url -> openUrl(url) }
                }

                override fun onError(error: MiddlewareError?) {
                    buttonFAQ.text = getString(R.string.help_online_advices)
                    progressBar.visibility = View.INVISIBLE
                    // The snackbar is anchored to the activity's content root view.
                    SnackBarHelper.showErrorSnackBar(findViewById(android.R.id.content), error)
                }
            })
        }

        findViewById<Button>(R.id.help_confirm_email_button).setOnClickListener {
            startActivity(Intent(this@HelpActivity, EmailNotReceivedActivity::class.java))
        }

        findViewById<Button>(R.id.help_forgot_id_button).setOnClickListener {
            startActivity(Intent(this@HelpActivity, ForgotIDActivity::class.java))
        }

        findViewById<Button>(R.id.help_delete_account_button).setOnClickListener {
            // This only informs the user: OK simply dismisses the dialog and no account is deleted
            // here.
            AlertDialog.Builder(this@HelpActivity)
                .setTitle(getString(R.string.delete_account))
                .setMessage(getString(R.string.login_assistance_delete_account))
                .setPositiveButton(android.R.string.ok
                ) { dialog, _ -> dialog.dismiss() }.show()
        }

        val contactTextView = findViewById<TextView>(R.id.contact_textView)
        // Underlined so it reads as a link; tapping it opens AssistanceMailActivity.
        contactTextView.underline()
        contactTextView.setOnClickListener {
            startActivity(Intent(this@HelpActivity, AssistanceMailActivity::class.java))
        }
    }
}
