/*
 * Shows a boost dialog where the user picks whether the boost ends when full or after a number of
 * days, and reports the choice to the steering view. newInstance packs the current boost start and
 * end times into the arguments. onViewCreated turns their span into an initial mode and seek bar
 * position. Saving compares the controls against those initial values and calls the listener only
 * when something differs. The listener comes from steeringView, which must be set before the
 * fragment attaches.
 */
package com.drarefen.atlantic.fragments.steering

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.views.devices.steering.WaterDropSteeringView
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.IndicatorStayLayout

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class WaterDropBoostDialogFragment : DialogFragment() {

    companion object{
        private const val DEVICE_BOOST_START_DATE : String = "device_boost_start_date"
        private const val DEVICE_BOOST_END_DATE : String = "device_boost_end_date"
        fun newInstance(startDate : Long?, endDate : Long?) =
            WaterDropBoostDialogFragment().apply {
                // When no bundle is set here, both dates stay 0 in onViewCreated, the span is
                // under a day, and the dialog opens in ends-when-full mode.
                ifNotNull(startDate,endDate){ start, end ->
                    val bundle = Bundle()
                    bundle.putLong(DEVICE_BOOST_START_DATE,start)
                    bundle.putLong(DEVICE_BOOST_END_DATE,end)
                    arguments = bundle
                }
            }
    }

    /**
     * Implemented by the steering view: mode is 0 for ends-when-full and 1 for a fixed time, and
     * numberOfDays is the seek bar progress plus one.
     */
    interface OnBoostModeChanged {
        fun onBoostChanged(mode : Int,numberOfDays :Int)
    }

    var steeringView: WaterDropSteeringView? = null
    private var listener: OnBoostModeChanged? = null
    /**
     * initMode and initprogress hold the values shown on opening, so Save can tell whether the
     * user changed anything.
     */
    private var initMode : Int = 0
    private var initprogress : Int = 0
    private var startDate : Long = 0L
    private var endDate : Long = 0L



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       return inflater.inflate(R.layout.fragment_dialog_water_drop_boost,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog that the system rebuilt has lost its steering view, so it could not report the
        // boost: it closes, and the user opens it again from the steering view.
        if (savedInstanceState != null && listener == null) {
            dismiss()
            return
        }
        // The dollar is escaped, so the seek bar receives the literal placeholder and shows each
        // tick's text in its indicator.
        requireView().findViewById<IndicatorSeekBar>(R.id.seek_bar_boost).indicatorTextFormat = "\${TICK_TEXT}"
        arguments?.let { bundle ->
            startDate = bundle.getLong(DEVICE_BOOST_START_DATE)
            endDate = bundle.getLong(DEVICE_BOOST_END_DATE)
        }
        // A span under 86,400,000 ms (one day) counts as ends-when-full.
        if(endDate - startDate < 24*60*60*1000){
            requireView().findViewById<RadioButton>(R.id.ends_when_full).isChecked = true
            initMode = 0
        }else{
            requireView().findViewById<RadioButton>(R.id.ends_in_defined_time).isChecked = true
            endInDefinedTimeSelected()
            // The span is read as a UTC instant after the epoch, so its day of year minus one is
            // the number of whole days: 3 days is 259,200,000 ms, which is 4 January, day 4, so
            // boost is 3 and progress is 2.
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            c.time = Date(endDate - startDate)
            val boost = c.get(Calendar.DAY_OF_YEAR) - 1
            // Seek bar progress is zero-based
            initprogress = boost - 1
            requireView().findViewById<IndicatorSeekBar>(R.id.seek_bar_boost).setProgress(initprogress)
            initMode = 1
        }

        requireView().findViewById<AppCompatImageView>(R.id.exit_water_drop_boost_dialog)
            .setOnClickListener {
                this@WaterDropBoostDialogFragment.dismiss()
            }

        // The dialog closes on every Save. The listener hears of it only when the mode or the
        // progress differs from what was shown on opening. Mode reads 0 only if ends-when-full is
        // checked.
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            if(checkedChange() || progressChanged()) {
                listener?.let {
                    var mode = if (requireView().findViewById<RadioButton>(R.id.ends_when_full).isChecked) 0 else 1
                    val boost = requireView().findViewById<IndicatorSeekBar>(R.id.seek_bar_boost).progress
                    it.onBoostChanged(mode , boost + 1)
                }
            }
            this@WaterDropBoostDialogFragment.dismiss()
        }

        requireView().findViewById<RadioGroup>(R.id.boost_mode_radio_group).setOnCheckedChangeListener { _, i ->
            when(i){
                R.id.ends_in_defined_time -> {
                    endInDefinedTimeSelected()
                }
                R.id.ends_when_full ->{
                    fullWaterIsSelected()
                }
            }
        }
    }

    /**
     * listener stays null unless steeringView was assigned before attaching. The cast throws if
     * that view does not implement OnBoostModeChanged.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        steeringView?.let {
            listener = it as OnBoostModeChanged
        }
    }
    /**
     * True unless the checked option still matches initMode.
     */
    private fun checkedChange() : Boolean{
        return !(requireView().findViewById<RadioButton>(R.id.ends_when_full).isChecked && initMode == 0 || requireView().findViewById<RadioButton>(R.id.ends_in_defined_time).isChecked && initMode == 1)
    }

    private fun progressChanged():Boolean{
        return requireView().findViewById<IndicatorSeekBar>(R.id.seek_bar_boost).progress != initprogress
    }

    /**
     * INVISIBLE hides the seek bar but keeps its space in the layout; its progress is still read
     * on Save.
     */
    private fun fullWaterIsSelected(){
        requireView().findViewById<IndicatorStayLayout>(R.id.boost_seek_bar_layout).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.set_number_of_days).visibility = View.INVISIBLE
    }

    private fun endInDefinedTimeSelected(){
        requireView().findViewById<IndicatorStayLayout>(R.id.boost_seek_bar_layout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.set_number_of_days).visibility = View.VISIBLE
    }
}
