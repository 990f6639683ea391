/*
 * Runs the progress screen shown while an assisted time program is set up on a device, reusing the
 * pairing progress screen's layouts and status handling. onCreateView inflates and wires the
 * views, then onActivityCreated picks which synthesis controls to show from the device mode.
 * Setting IN_PROGRESS stores a message and starts the manager's process. The manager reports each
 * step back through a listener, which moves the screen to FAIL on any failed step or to SUCCESS
 * once the FINISHED step succeeds. Retry enters IN_PROGRESS again, which starts the process again.
 */
package com.drarefen.atlantic.fragments.assistedtimeprogram

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.prog.ProgDetailWeekActivity
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment.ProgressStatus
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.manager.AssistedTimeProgramManager
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.epos.device.Device

class AssistedTimeProgramProgressFragment : PairingProgressFragment() {
    private lateinit var mSynthesisBtn: Button
    private lateinit var mEndProcessBtn: TextView
    private lateinit var mSynthesisAutoHeaderTxt: TextView
    private lateinit var mSynthesisAutoTxt: TextView
    private lateinit var mDelimiter: View

    /**
     * Fills both this class's own views and the inherited base-class fields from one layout, so
     * this must run before onActivityCreated and setStatus read them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_assisted_time_program_progress, container, false)
        mSynthesisBtn = v.findViewById(R.id.visualize_synthesis_button)
        mLottieAnimationView = v.findViewById(R.id.lottie_animationView)
        mAddEquipmentBtn = v.findViewById(R.id.progress_finish_add_button)
        mEndProcessBtn = v.findViewById(R.id.end_process_button)
        mSupportEmailTxt = v.findViewById(R.id.support_email)
        mSynthesisAutoTxt = v.findViewById(R.id.visualize_synthesis_auto_textView)
        mFailLayout = v.findViewById(R.id.progress_fail_layout)
        mSuccessLayout = v.findViewById(R.id.progress_success_layout)
        mProgressLayout = v.findViewById(R.id.progress_layout)
        mStatusTxt = v.findViewById(R.id.progress_status)
        mRetryBtn = v.findViewById(R.id.progress_try_again_button)
        mDelimiter = v.findViewById(R.id.delimiter)
        mSynthesisAutoHeaderTxt = v.findViewById(R.id.init_textView)
        mAddEquipmentBtn.setOnClickListener(this)
        mEndProcessBtn.setOnClickListener(this)
        mSupportEmailTxt.setOnClickListener(this)
        // The synthesis button has its own listener. Every other clickable view here goes through
        // onClick below.
        mSynthesisBtn.setOnClickListener(onSynthesisClickListener)
        mRetryBtn.setOnClickListener(this)
        return v
    }

    /**
     * Runs after onCreateView, so the views are already assigned. In AUTO mode the auto text,
     * delimiter and header are shown along with the button. In PROG mode only the button is shown.
     * Any other mode hides the button with INVISIBLE, so it still keeps its space.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mEndProcessBtn.underline()
        mSynthesisAutoHeaderTxt.text = getText(R.string.prog_assistant_initializing)
        when (AssistedTimeProgramHelper.getDeviceMode()) {
            DeviceMode.PROG -> mSynthesisBtn.visibility = View.VISIBLE
            DeviceMode.AUTO -> {
                mSynthesisBtn.visibility = View.VISIBLE
                mSynthesisAutoTxt.visibility = View.VISIBLE
                mDelimiter.visibility = View.VISIBLE
                mSynthesisAutoHeaderTxt.visibility = View.VISIBLE
            }
            else -> mSynthesisBtn.visibility = View.INVISIBLE
        }
    }

    /**
     * Both end-of-flow buttons clear the back stack and reopen MainActivity, and the add button
     * also passes addNewDevice=true. Ids not matched here, such as the support email, go to the
     * base class.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.progress_finish_add_button -> {
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.FIN_APPAIRAGE_AJOUT_EQUIPEMENT)
                val bundle = Bundle()
                bundle.putBoolean("addNewDevice", true)
                (activity as DefaultActivity).startActivityAndClearStack(false, MainActivity::class.java, bundle)
            }
            R.id.end_process_button -> {
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.FIN_APPAIRAGE_TERMINER)
                (activity as DefaultActivity).startActivityAndClearStack(false, MainActivity::class.java)
            }
            // Retry calls setStatus, which starts a new manager process.
            R.id.progress_try_again_button -> setStatus(ProgressStatus.IN_PROGRESS)
            else -> super.onClick(v)
        }
    }

    /**
     * Sets mMessage before super.setStatus runs, so the base class sees the message for the new
     * status. Every IN_PROGRESS call starts the manager process again with the listener below. A
     * null status skips this choice and is passed on unchanged.
     */
    override fun setStatus(status: ProgressStatus?) {
        if (status != null) {
            when (status) {
                ProgressStatus.IN_PROGRESS -> {
                    mMessage = Atlantic.APP_RESOURCES.getString(R.string.heater_configuration)
                    AssistedTimeProgramManager.getInstance().startProcess(assistedTimeProgramListener)
                }
                ProgressStatus.FAIL -> {
                    mMessage = Atlantic.APP_RESOURCES.getString(R.string.assisted_time_program_configuration_failed)
                }
                ProgressStatus.SUCCESS -> {
                    mMessage = ""
                }
                else -> {
                }
            }
        }
        super.setStatus(status)
    }

    override fun canGoBack(): Boolean = true

    /**
     * A failed step sends FAIL at any point. Successful steps before FINISHED change nothing, and
     * only a successful FINISHED step sends SUCCESS.
     */
    private val assistedTimeProgramListener =
            object : AssistedTimeProgramManager.AssistedTimeProgramListener {
                override fun onAssistedTimeProgramStep(success: Boolean, step: AssistedTimeProgramManager.AssistedTimeProgramStep) {
                    if (!success) {
                        setStatus(ProgressStatus.FAIL)
                    } else {
                        if (step == AssistedTimeProgramManager.AssistedTimeProgramStep.FINISHED) {
                            setStatus(ProgressStatus.SUCCESS)
                        }
                    }
                }
            }

    /**
     * Opens the weekly program view for the current device with slot clicks turned off. Nothing
     * happens when the helper returns no device.
     */
    private val onSynthesisClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val device = AssistedTimeProgramHelper.getDevice()
            if (device != null) {
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ASSISTANT_VISUALISER_SYNTHESE)
                val intent = Intent(activity, ProgDetailWeekActivity::class.java)
                intent.putExtra("deviceUrl", (device as Device).deviceUrl)
                intent.putExtra("enableSlotClick", false)
                activity?.startActivity(intent)
            }
        }
    }

    companion object {
        const val TAG = "AssistedTimeProgramProgressFragment"
    }

}
