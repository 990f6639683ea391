/*
 * Shows a pairing failure screen for the PairingError that newInstance puts into the arguments.
 * onCreateView inflates the base layout. When the error's layoutId is not -1, it nests that layout
 * in the container and keeps its error image. onActivityCreated then applies the optional image
 * id, shows the assistance link when the error asks for it, and sets the retry button enabled
 * after 3000 ms. A retry tap logs an analytics event for known errors and passes the error to the
 * registered listener.
 */
package com.drarefen.atlantic.fragments.pairing.errors

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.email.AssistanceMailActivity
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.listeners.OnRetryClickListener
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.PairingError

class PairingErrorFragment : PairingFragment() {

    private lateinit var retryBtn: Button
    private lateinit var contactTxt: TextView
    /**
     * Stays null when the error has no layout of its own, so the image step in onActivityCreated
     * then does nothing.
     */
    private var errorImg: ImageView? = null

    private var listener: OnRetryClickListener? = null

    /**
     * Stays null when there are no arguments; a retry tap then logs nothing and passes null to the
     * listener.
     */
    private var error: PairingError? = null
    private var showAssistance = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.pairing_error, container, false)

        if (Atlantic.isTablet()) {
            v.findViewById<ScrollView>(R.id.scrollView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        }

        arguments?.let { args ->
            error = args.getSerializable("pairingError") as PairingError?
            error?.let { pairingError ->
                if (pairingError.layoutId != -1) {
                    // The error layout is inflated against the container only for its layout
                    // params; attachToRoot is false, so addView below is what attaches it.
                    val mainView = inflater.inflate(pairingError.layoutId, v.findViewById(R.id.container), false)
                    if (Atlantic.isTablet()) mainView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                    v.findViewById<FrameLayout>(R.id.container).addView(mainView)
                    errorImg = mainView.findViewById(R.id.error_imageView)
                }
                // Only stored here; it is applied in onActivityCreated to the contact link.
                showAssistance = pairingError.showAssistance
            }
        }

        retryBtn = v.findViewById(R.id.retry_button)
        contactTxt = v.findViewById(R.id.contact_textView)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let { args ->
            val pairingErrorImage = args.getInt("pairingErrorImage")
            // -1 is the default that newInstance stores, and it leaves the image that the error
            // layout already shows.
            if (pairingErrorImage != -1) {
                errorImg?.setImageResource(pairingErrorImage)
            }
        }

        contactTxt.visibility = if (showAssistance) View.VISIBLE else View.GONE

        contactTxt.underline()
        contactTxt.setOnClickListener {
            (activity as DefaultActivity?)!!.startActivity(Intent(requireContext(), AssistanceMailActivity::class.java))
        }

        // The retry button only becomes usable after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            retryBtn.isEnabled = true
        }, 3000)

        retryBtn.setOnClickListener {
            // Only these six error values map to an event, and any other value or a null error
            // logs nothing. The listener below is still called in every case.
            val event = when (error) {
                PairingError.PROPAGATE_KEY -> AnalyticsEvent.RAD_IO_PAIRING_NO_REMOTE_CONTROLLER
                PairingError.PROPAGATE_KEY_MULTI_REMOTE -> AnalyticsEvent.RAD_IO_MULTI_REMOTE_CONTROLLER
                PairingError.BRIDGE_DISCONNECTED -> AnalyticsEvent.RAD_IO_PAIRING_DISCONNECTED_BRIDGE
                PairingError.NO_ANSWER -> AnalyticsEvent.RAD_IO_NOANSWER
                PairingError.TWIN_NOT_CONNECTED -> AnalyticsEvent.RAD_IO_TWIN_DISCONNECTED
                PairingError.SECOND_ERROR -> AnalyticsEvent.RAD_IO_PAIRING_SECOND_ERROR
                else -> null
            }
            if (event != null) AnalyticsManager.getInstance().logEvent(event)
            listener?.onRetryClick(error)
        }
    }
    /**
     * Receives the error from each retry tap; with no listener set, a tap only logs analytics.
     */
    fun setOnRetryClickListener(listener: OnRetryClickListener) {
        this.listener = listener
    }

    override fun getFragmentTag(): String? {
        return TAG
    }

    override fun shouldShowPairingWarning(): Boolean {
        return false
    }

    override fun canGoBack(): Boolean {
        return false
    }

    override fun displayNavigationIcon(): Boolean = false

    companion object {
        const val TAG = "PairingError"

        @JvmStatic
        fun newInstance(error: PairingError, image: Int = -1): PairingErrorFragment {
            return PairingErrorFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("pairingError", error)
                    putInt("pairingErrorImage", image)
                }
            }
        }
    }
}
