/*
 * Shows the error screen of a Wi-Fi setup flow, with a restart button and a retry button. Views
 * are bound in onCreateView, and onActivityCreated then reads product type, operation, gateway id
 * and process from the fragment arguments. Restart relaunches the product instruction screen with
 * the RESTART operation. Retry either relaunches the phone connection screen with RETRY or, if
 * already retrying, opens the assistance mail screen. Both relaunches go through getBundle, so the
 * next screen receives the same argument keys.
 */
package com.drarefen.atlantic.fragments.wifi

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.email.AssistanceMailActivity
import com.drarefen.atlantic.activities.wifi.WifiPhoneConnectionActivity
import com.drarefen.atlantic.activities.wifi.WifiProductInstructionActivity
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.models.WifiOperation
import com.drarefen.atlantic.models.WifiProcess
import com.drarefen.atlantic.models.WifiProductType

class WifiErrorFragment : DefaultFragment() {

    /**
     * These lateinit views are assigned in onCreateView and first read in onActivityCreated, so
     * that order must hold or access throws UninitializedPropertyAccessException.
     */
    private lateinit var mInternetBoxTxt: TextView
    private lateinit var mSmartPhoneReasonsTxt: TextView
    private lateinit var mRetryBtn: Button
    private lateinit var mRestartBtn: Button

    companion object {

        const val TAG = "WifiErrorFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_wifi_error, container, false)

        mInternetBoxTxt = view.findViewById(R.id.internet_box_textView)
        mSmartPhoneReasonsTxt = view.findViewById(R.id.smartphone_reasons_textView)
        mRetryBtn = view.findViewById(R.id.retry_button)
        mRestartBtn = view.findViewById(R.id.restart_button)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mInternetBoxTxt.underline()
        mSmartPhoneReasonsTxt.underline()

        // Only productType may be absent; wifiOperation and wifiProcess use non-null casts, so the
        // arguments must contain both or the cast throws.
        val productType = arguments?.getSerializable("productType") as WifiProductType?
        val wifiOperation = arguments?.getSerializable("wifiOperation") as WifiOperation
        val gatewayId = arguments?.getString("bridgeNumber")
        val wifiProcess = arguments?.getSerializable("wifiProcess") as WifiProcess

        // The relabel matches the RETRY branch below, where the same button opens the assistance
        // mail screen instead of retrying.
        if (wifiOperation == WifiOperation.RETRY) {
            mRetryBtn.setText(R.string.login_assistance_needed)
        }

        // Restart always sends RESTART whatever the incoming operation was, clears the stack, and
        // finishes the current activity after starting the new one.
        mRestartBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as DefaultActivity).startActivityAndClearStack(true, (WifiProductInstructionActivity::class.java), getBundle(productType, gatewayId, wifiProcess, WifiOperation.RESTART), WifiProductInstructionFragment.TAG)
                (activity as DefaultActivity).finish()
            }
        })

        mRetryBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                    // Example: a first failure with PAIRING makes this button relaunch the phone
                    // connection screen with RETRY; if that fails again, this screen comes back
                    // with RETRY and the button opens mail. Other operations do nothing here.
                    when (wifiOperation) {
                        WifiOperation.PAIRING -> {
                            val bundle = getBundle(productType, gatewayId, wifiProcess, WifiOperation.RETRY)
                            (activity as DefaultActivity).startActivityAndClearStack(true, WifiPhoneConnectionActivity::class.java, bundle, "WifiPhoneCoFragment")
                            (activity as DefaultActivity).finish()
                        }
                        WifiOperation.RETRY -> {
                            // The mail intent carries only the gateway id and process, not the
                            // product type. The current activity is not finished, so going back
                            // returns to this screen.
                            val intent = Intent(activity, AssistanceMailActivity::class.java)
                            intent.putExtra("bridgeNumber", gatewayId)
                            intent.putExtra("wifiProcess", wifiProcess)
                            (activity as DefaultActivity).startActivity(intent)
                        }
                        else -> {}
                    }
                }
        })

    }

    /**
     * The keys written here are the ones onActivityCreated reads, and productType and gatewayId
     * may be null.
     */
    private fun getBundle(productType: WifiProductType?, gatewayId: String?, wifiProcess: WifiProcess, operation: WifiOperation): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("productType", productType)
        bundle.putSerializable("wifiOperation", operation)
        bundle.putString("bridgeNumber", gatewayId)
        bundle.putSerializable("wifiProcess", wifiProcess)

        return bundle
    }

}
