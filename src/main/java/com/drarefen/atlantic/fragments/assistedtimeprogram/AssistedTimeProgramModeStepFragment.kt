/*
 * Lets the user choose one of three heating modes as a step of the assisted time program.
 * onCreateView binds three-element view arrays. onActivityCreated then labels the buttons,
 * restores the mode held in AssistedTimeProgramHelper, shows the auto option only for a TOP
 * functional level device, and wires listeners. The next button writes the choice back to
 * AssistedTimeProgramHelper.deviceMode and opens the temperature step, so that helper carries the
 * state between steps. onCreateView has to run before onActivityCreated, because it sets the
 * lateinit fields.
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
import android.widget.RadioButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramStepActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramTemperatureStepActivity
import com.drarefen.atlantic.extensions.showDescription
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.device.EPOSDevicesStates

class AssistedTimeProgramModeStepFragment : AssistedTimeProgramStepFragment() {

    lateinit var mConstraintLayout: ConstraintLayout
    private lateinit var mHeaderTxt: TextView
    private lateinit var mAutoGroup: Group
    lateinit var mRadioBtns: Array<RadioButton>
    lateinit var mDescTxts: Array<TextView>
    lateinit var mInfoIcons: Array<TextView>
    lateinit var mCardViews: Array<CardView>
    private lateinit var mCloseImg: Array<ImageView>
    lateinit var mNextStepBtn: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_assisted_program_mode, container, false)
        mConstraintLayout = view.findViewById(R.id.constraint_layout)
        mHeaderTxt = view.findViewById(R.id.choose_mode_header_textView)
        mAutoGroup = view.findViewById(R.id.auto_group)
        // In every array here, index 0, 1 and 2 mean auto, prog and basic. The info and close
        // listeners and the mode mapping on the next button depend on that shared order.
        mRadioBtns = arrayOf(
            view.findViewById(R.id.auto_radio_button),
            view.findViewById(R.id.prog_radio_button),
            view.findViewById(R.id.basic_radio_button)
        )
        mDescTxts = arrayOf(
            view.findViewById(R.id.auto_desc_textView),
            view.findViewById(R.id.prog_desc_textView),
            view.findViewById(R.id.basic_desc_textView)
        )
        mInfoIcons = arrayOf(
            view.findViewById(R.id.auto_info_textView),
            view.findViewById(R.id.prog_info_textView),
            view.findViewById(R.id.basic_info_textView)
        )
        mCardViews = arrayOf(
            view.findViewById(R.id.auto_desc_cardView),
            view.findViewById(R.id.prog_desc_cardView),
            view.findViewById(R.id.basic_desc_cardView)
        )
        mCloseImg = arrayOf(
            view.findViewById(R.id.close_auto_desc_imageView),
            view.findViewById(R.id.close_prog_desc_imageView),
            view.findViewById(R.id.close_basic_desc_imageView)
        )
        mNextStepBtn = view.findViewById(R.id.next_step_button)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Lowercasing and then capitalizing gives only the first letter in upper case, so a label
        // such as "AUTO" becomes "Auto".
        mRadioBtns[0].text = getString(R.string.mode_auto).toLowerCase().capitalize()
        mRadioBtns[1].text = getString(R.string.mode_prog).toLowerCase().capitalize()
        mRadioBtns[2].text = getString(R.string.mode_basic).toLowerCase().capitalize()
        mHeaderTxt.text = AssistedTimeProgramHelper.formatPlaceName(R.string.assisted_time_program_choose_mode)

        // check the previously selected mode
        when (AssistedTimeProgramHelper.deviceMode) {
            // Any other mode, such as UNKNOWN, leaves every button unchecked, and the check
            // further down then keeps the next button disabled.
            DeviceMode.AUTO -> mRadioBtns[0].isChecked = true
            DeviceMode.PROG -> mRadioBtns[1].isChecked = true
            DeviceMode.BASIC -> mRadioBtns[2].isChecked = true
            else -> {}
        }

        // show AUTO item only for top functional level
        AssistedTimeProgramHelper.device?.let {
            // With a null device the auto group keeps the visibility set in the layout, since this
            // block is skipped.
            if (it.nativeFunctionalLevelState == EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel.TOP) {
                mAutoGroup.visibility = View.VISIBLE
            } else {
                mAutoGroup.visibility = View.GONE
            }
        }

        // listeners
        mInfoIcons.forEachIndexed { index, _ ->
            mInfoIcons[index].setOnClickListener {
                // Each info icon logs the analytics event and expands the card and description
                // that share its index. The close image with the same index collapses them again.
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ASSISTANT_INFO_MODE)
                mConstraintLayout.showDescription(true, mInfoIcons[index], mCardViews[index], mDescTxts[index])
            }
        }
        mCloseImg.forEachIndexed { index, _ ->
            mCloseImg[index].setOnClickListener {
                mConstraintLayout.showDescription(false, mInfoIcons[index], mCardViews[index], mDescTxts[index])
            }
        }
        mRadioBtns.forEachIndexed { index, _ ->
            mRadioBtns[index].setOnClickListener {
                // A tap on any mode enables the next button, because one option is now selected.
                mNextStepBtn.isEnabled = true
                // The loop sets checked only where index2 equals the tapped index, so exactly one
                // button stays checked. For example, tapping index 1 unchecks 0 and 2.
                mRadioBtns.forEachIndexed { index2, _ -> mRadioBtns[index2].isChecked = index == index2 }
            }
        }

        // next button only enabled if item is checked
        mNextStepBtn.isEnabled = mRadioBtns.any { it.isChecked }
        // The when tests the buttons in order, so the first checked one wins. UNKNOWN is stored
        // only if none is checked, which the disabled button normally prevents. The cast needs the
        // host activity to be a DefaultActivity.
        mNextStepBtn.setOnClickListener {
            AssistedTimeProgramHelper.deviceMode =
                when {
                    mRadioBtns[0].isChecked -> DeviceMode.AUTO
                    mRadioBtns[1].isChecked -> DeviceMode.PROG
                    mRadioBtns[2].isChecked -> DeviceMode.BASIC
                    else -> DeviceMode.UNKNOWN
                }
            (activity as DefaultActivity).startActivity(Intent(activity, AssistedTimeProgramTemperatureStepActivity::class.java))
        }
    }

    /**
     * The title fills the "step" placeholder of the shared step string with the MODE step number,
     * so the numbering follows the activity's step enum.
     */
    override fun getFragmentTitle() = StringUtils.formatString(
        R.string.assisted_time_program_step,
        Pair("step", AssistedTimeProgramStepActivity.AssistedTimeProgramStep.MODE.stepNb.toString())
    )

    companion object {
        const val TAG = "ATPModeStepFragment"
    }
}
