/*
 * Shows the entry screen of the assisted time program. The first time the screen is built, it also
 * launches a one-time onboarding tutorial. The start button logs an analytics event, switches the
 * screen to a loading state, asks the middleware for the user's assisted time program, and then
 * opens the mode step activity. The close link logs a different event, finishes the host and opens
 * the pairing progress screen. Several calls cast the host to DefaultActivity, so a different host
 * would throw ClassCastException.
 */
package com.drarefen.atlantic.fragments.assistedtimeprogram

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramModeStepActivity
import com.drarefen.atlantic.activities.onboard.OnBoardingPagerActivity
import com.drarefen.atlantic.activities.pairing.PairingProgressActivity
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AssistedTimeProgramManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.model.AssistedTimeProgram
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.Tutorial
import fr.drarefen.core.LocalDataManager

class AssistedTimeProgramEntryFragment : DefaultFragment() {
    /**
     * These lateinit views are assigned in onCreateView, so updateVisibility must not run before
     * the view exists.
     */
    private lateinit var mStartBtn : Button
    private lateinit var mCloseTxt : TextView
    private lateinit var mProgressBar : ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_assisted_time_program_entry, container, false)

        mStartBtn = view.findViewById(R.id.start_button)
        mProgressBar = view.findViewById(R.id.progressBar)
        mCloseTxt = view.findViewById(R.id.close_textView)
        underline(mCloseTxt)

        view.findViewById<TextView>(R.id.intro_3).text = AssistedTimeProgramHelper.formatPlaceName(R.string.assisted_time_program_intro_3)
        // Show the onboarding tutorial only the first time
        if (!LocalDataManager.getInstance().hasValue("keyMesFirstTime")) {
            // The flag is saved before the tutorial starts, so later visits skip the tutorial even
            // if it is left early.
            LocalDataManager.getInstance().saveCrypte("keyMesFirstTime", "false")
            val intent = Intent(activity, OnBoardingPagerActivity::class.java)
            val tutorialsList: ArrayList<Tutorial> = arrayListOf(Tutorial.ASSISTANT_MES)
            intent.putParcelableArrayListExtra("tutorials", tutorialsList)
            intent.putExtra("finishActivity", true)
            (activity as DefaultActivity).forceStartActivity(intent)
        }

        mStartBtn.setOnClickListener {
            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ASSISTANT_START)
            loadAssistedTimeProgram()
        }

        // The host is finished before the pairing screen is started, and the extras make that
        // screen show the device pairing success message.
        mCloseTxt.setOnClickListener {
            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ASSISTANT_NOGO)
            (activity as DefaultActivity).finish()
            (activity as DefaultActivity).startActivity(Intent(requireContext(), PairingProgressActivity::class.java).apply {
                putExtra("success", true)
                putExtra("message", getString(R.string.pairing_success_device))
            })
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen always shows the idle state, with the button and close link
        // visible and the spinner hidden.
        updateVisibility(false)
    }

    override fun getFragmentTitle(): String {
        return getString(R.string.assisted_time_program)
    }

    override fun canGoBack(): Boolean {
        return false
    }

    override fun displayNavigationIcon(): Boolean {
        return false
    }

    /**
     * For example, passing true shows the spinner and hides both controls. INVISIBLE keeps their
     * layout space, so the screen does not shift.
     */
    fun updateVisibility(isLoading: Boolean) {
        mProgressBar.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        mStartBtn.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        mCloseTxt.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
    }

    private fun loadAssistedTimeProgram() {
        // The spinner and the request happen only inside the block that receives a user id and a
        // gateway id.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            updateVisibility(true)
            AssistedTimeProgramManager.getInstance().startGetAssistedTimeProgram(userId, gatewayId, object :
                SoapCallback<AssistedTimeProgram> {
                // The fetched result is not read here; the screen only moves on.
                override fun onSuccess(result: AssistedTimeProgram?) {
                    startAssistedTimeProgram()
                }

                // An error takes the same path as success, so the mode step screen opens either
                // way.
                override fun onError(error: MiddlewareError) {
                    startAssistedTimeProgram()
                }
            })
        }
    }

    /**
     * Resets the loading state before leaving, so the controls are shown again if the user comes
     * back.
     */
    fun startAssistedTimeProgram() {
        updateVisibility(false)
        val intent = Intent(activity, AssistedTimeProgramModeStepActivity::class.java)
        (activity as DefaultActivity).startActivity(intent)
    }

    companion object {
        const val TAG: String = "ATProgramEntryFragment"
    }

}
