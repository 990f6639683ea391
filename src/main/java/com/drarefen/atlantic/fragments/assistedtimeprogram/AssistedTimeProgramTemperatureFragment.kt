/*
 * Shows one step of an assisted time program wizard, where the user picks a comfort temperature
 * and, only in PROG mode, an eco temperature. onCreateView binds the views. onActivityCreated then
 * reads the device, mode and any earlier choices from the shared AssistedTimeProgramHelper. It
 * fills two ProgTemperatureViews from those values and hides the eco controls outside PROG. The
 * next button writes the chosen values back to the helper, where -1f means unset, and opens either
 * the day-limits step or a progress fragment, depending on the mode.
 */
package com.drarefen.atlantic.fragments.assistedtimeprogram

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramDayLimitsStepActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramStepActivity
import com.drarefen.atlantic.devices.IProgTemperatureDevice
import com.drarefen.atlantic.extensions.showDescription
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.prog.temperature.ProgTemperatureView

class AssistedTimeProgramTemperatureFragment : AssistedTimeProgramStepFragment() {

    private lateinit var mConstraintLayout: ConstraintLayout
    private lateinit var mInfoIcons: Array<TextView>
    private lateinit var mComfortHeaderTxt: TextView
    private lateinit var mEcoHeaderTxt: TextView
    private lateinit var mCardViews: Array<CardView>
    private lateinit var mCloseImg: Array<ImageView>
    private lateinit var mNextStepBtn: Button
    private lateinit var mEcoHeatingView: ProgTemperatureView
    private lateinit var mComfortDescTxt: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        val rootView = inflater.inflate(
            R.layout.fragment_assisted_time_program_temperature,
            container, false
        )
        mConstraintLayout = rootView.findViewById(R.id.constraint_layout)
        mComfortHeaderTxt = rootView.findViewById(R.id.comfort_temperature_textView)
        mEcoHeaderTxt = rootView.findViewById(R.id.eco_temperature_textView)
        // The icon, card and close arrays are parallel: index 0 is comfort and index 1 is eco. The
        // click loop and the eco hiding in onActivityCreated depend on this order.
        mInfoIcons = arrayOf<TextView>(
            rootView.findViewById(R.id.comfort_info_textView),
            rootView.findViewById(R.id.eco_info_textView)
        )
        mCardViews = arrayOf<CardView>(
            rootView.findViewById(R.id.comfort_desc_cardView),
            rootView.findViewById(R.id.eco_desc_cardView)
        )
        mCloseImg = arrayOf<ImageView>(
            rootView.findViewById(R.id.close_comfort_desc_imageView),
            rootView.findViewById(R.id.close_eco_desc_imageView)
        )
        mNextStepBtn = rootView.findViewById(R.id.next_step_button)
        mHeatingView = rootView.findViewById(R.id.i2g_comfort_heating_view)
        mEcoHeatingView = rootView.findViewById(R.id.i2g_eco_heating_view)
        mComfortDescTxt = rootView.findViewById(R.id.comfort_desc_textView)
        return rootView
    }

    /**
     * Pairs the "step" key with the TEMPERATURE step's number, so the title follows that enum
     * value rather than a fixed number.
     */
    override fun getFragmentTitle(): String {
        return StringUtils.formatString(
            R.string.assisted_time_program_step,
            Pair<String, String>(
                "step",
                AssistedTimeProgramStepActivity.AssistedTimeProgramStep.TEMPERATURE.stepNb.toString()
            )
        )
    }

    /**
     * Returns true for every mode except PROG. The same result also picks the lower bound of the
     * comfort view in onActivityCreated.
     */
    override fun ignoreEcoTemperatureCheck(): Boolean {
        return AssistedTimeProgramHelper.deviceMode !== DeviceMode.PROG
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The device is stored before the base onActivityCreated runs, so it is already set when
        // that call executes. A non-null device of another type makes this cast throw.
        setDevice(AssistedTimeProgramHelper.device as IProgTemperatureDevice?)
        super.onActivityCreated(savedInstanceState)
        if (mDevice != null) {
            // use the saved temperatures when set, otherwise the device's
            val ecoTmp =
                if (AssistedTimeProgramHelper.ecoTemperature != -1f) AssistedTimeProgramHelper.ecoTemperature else mDevice!!.getProgEcoTemperature()
            val comfortTmp =
                if (AssistedTimeProgramHelper.comfortTemperature != -1f) AssistedTimeProgramHelper.comfortTemperature else mDevice!!.getProgComfortTemperature()
            // Outside PROG the comfort view starts at the device's minimum comfort temperature.
            // The eco view always keeps the inherited min.
            var min = this.min
            if (ignoreEcoTemperatureCheck()) {
                min = mDevice!!.getMinComfortTemperature()
            }
            // Each view shows only its own temperature: the comfort view hides eco, and the eco
            // view hides comfort.
            mHeatingView.initComfort(min, max, comfortTmp)
            mHeatingView.showEco(false)
            mEcoHeatingView.initEco(this.min, max, ecoTmp)
            mEcoHeatingView.setAdjustValue(false)
            mEcoHeatingView.showComfort(false)
            // Only eco changes from the eco view are forwarded, to onEcoValueChange. Comfort
            // callbacks from this view are ignored.
            mEcoHeatingView.setOnTemperatureChangeListener(object : ProgTemperatureView.OnProgTemperatureChangeListener {
                override fun onEcoChange(value: Float, fromUser: Boolean) {
                    onEcoValueChange(mEcoHeatingView, value)
                }

                override fun onComfortChange(value: Float, fromUser: Boolean) {}
            })
        }


        mComfortHeaderTxt.text = AssistedTimeProgramHelper.formatPlaceName(R.string.assisted_time_program_comfort_temp_header)
        mEcoHeaderTxt.text = AssistedTimeProgramHelper.formatPlaceName(R.string.assisted_time_program_eco_temp_header)

        //outside PROG mode, hide the eco info icon, eco temperature view and eco header
        if (AssistedTimeProgramHelper.deviceMode !== DeviceMode.PROG) {
            mInfoIcons[1].visibility = View.GONE
            mEcoHeatingView.visibility = View.GONE
            mEcoHeaderTxt.visibility = View.GONE
        }
        // In AUTO mode the auto-specific text is appended to the common comfort description. Every
        // other mode shows only the common text.
        if (AssistedTimeProgramHelper.deviceMode === DeviceMode.AUTO) {
            mComfortDescTxt.text = (getString(R.string.assisted_time_program_comfort_desc)
                    + getString(R.string.assisted_time_program_comfort_auto_desc))
        } else {
            mComfortDescTxt.text = getString(R.string.assisted_time_program_comfort_desc)
        }

        // Kotlin gives each loop pass its own i, so each listener opens or closes the card at its
        // own index.
        for (i in mInfoIcons.indices) {
            mInfoIcons[i].setOnClickListener {
                //analytics tracking
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ASSISTANT_INFO_TEMPERATURE)
                mConstraintLayout.showDescription(true, mInfoIcons[i], mCardViews[i])
            }

            mCloseImg[i].setOnClickListener { mConstraintLayout.showDescription(false, mInfoIcons[i], mCardViews[i]) }
        }

        mNextStepBtn.setOnClickListener {
            // Eco is saved only in PROG. In other modes it is reset to -1f, so a later visit seeds
            // the eco view from the device again.
            AssistedTimeProgramHelper.comfortTemperature = mComfortTemperature
            AssistedTimeProgramHelper.ecoTemperature = if (AssistedTimeProgramHelper.deviceMode
                === DeviceMode.PROG
            ) mEcoTemperature else -1f
            // AUTO and PROG continue to the day-limits activity. Any other mode skips that step
            // and shows the progress fragment straight away.
            when (AssistedTimeProgramHelper.deviceMode) {
                DeviceMode.AUTO, DeviceMode.PROG -> {
                    (activity as DefaultActivity).startActivity(
                        Intent(
                            activity,
                            AssistedTimeProgramDayLimitsStepActivity::class.java
                        )
                    )
                }
                else -> {
                    // Its status is set to IN_PROGRESS before the fragment is added, so it is
                    // already in that state when the activity shows it.
                    val progressFragment = AssistedTimeProgramProgressFragment()
                    progressFragment.setStatus(PairingProgressFragment.ProgressStatus.IN_PROGRESS)
                    (activity as DefaultActivity).addFragment(
                        progressFragment,
                        "AssistedTimeProgramProgressFragment"
                    )
                }
            }
        }
    }

    companion object {
        const val TAG = "AssistedTimeProgramTemperatureFragment"
    }
}
