/*
 * Shows the assistance settings screen with the app version, a contact link and an online-help
 * button. onCreateView inflates the layout, binds the views and sets the header, and
 * onActivityCreated then wires the click handlers and version text, which needs those lateinit
 * views bound first. The contact link starts AssistanceMailActivity. The help button logs an
 * analytics event, swaps its label for a progress bar and asks AccountSoapManager for the FAQ
 * link. Either callback restores the button, then opens the returned URL or shows an error
 * snackbar.
 */
package com.drarefen.atlantic.fragments.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.email.AssistanceMailActivity
import com.drarefen.atlantic.extensions.openUrl
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AccountSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.enums.LinkType
import com.drarefen.atlantic.middleware.model.output.GetLinkResult
import com.drarefen.atlantic.models.AnalyticsEvent

class AssistanceFragment : DefaultFragment() {

    private lateinit var mVersionTxt: TextView
    private lateinit var mContactTxt: TextView
    private lateinit var mHelpOnlineBtn: Button
    private lateinit var mHelpOnlineProgressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_assistance, container, false)

        mVersionTxt = view.findViewById(R.id.assitance_version_textView)
        mContactTxt = view.findViewById(R.id.contact_textView)
        mHelpOnlineBtn = view.findViewById(R.id.help_online_button)
        mHelpOnlineProgressBar = view.findViewById(R.id.help_progressBar)

        mContactTxt.underline()
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.settings_menu_assistance))
        return view
    }

    /**
     * This runs after onCreateView, so every lateinit view used below is already bound here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContactTxt.setOnClickListener {
            (activity as DefaultActivity).startActivity(
                Intent(context, AssistanceMailActivity::class.java)
            )
        }
        mHelpOnlineBtn.setOnClickListener {
           //tracking help online click
            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.FAQ_ASSISTANCE)

            // The label is cleared so only the spinner shows while the request runs, and both
            // callbacks put the label back.
            mHelpOnlineProgressBar.visibility = View.VISIBLE
            mHelpOnlineBtn.text = ""
            AccountSoapManager.getInstance().startGetFAQLink(
                LinkType.FAQAssistance,
                object : SoapCallback<GetLinkResult> {
                    override fun onSuccess(result: GetLinkResult?) {
                        // The reply can arrive after the fragment is detached, and getString would
                        // then throw because it needs an attached context.
                        if (!isAdded) return
                        mHelpOnlineBtn.text = getString(R.string.help_online_advices)
                        mHelpOnlineProgressBar.visibility = View.INVISIBLE
                        // A null result restores the button but opens nothing and shows no error.
                        if (result != null) {
                            (this@AssistanceFragment.activity as? DefaultActivity)?.let {
                                it.openUrl(result.url)
                            }

                        }
                    }

                    override fun onError(error: MiddlewareError?) {
                        if (!isAdded) return
                        mHelpOnlineBtn.text = getString(R.string.help_online_advices)
                        mHelpOnlineProgressBar.visibility = View.INVISIBLE
                        // The error is passed on as received, even when it is null.
                        SnackBarHelper.showErrorSnackBar(mHelpOnlineBtn, error)
                    }
                })
        }
        // Version name and code are joined by '#', so name "2.3.1" with code 45 shows "2.3.1#45".
        mVersionTxt.text = "${Atlantic.versionName}#${Atlantic.versionCode}"
    }

}
