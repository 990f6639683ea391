/*
 * Lets the user switch a water-drop device between a continuous operating range (PAC24H_ELEC24H)
 * and time slots (PACPROG_ELECPROG), and opens the programmed-hours screen for that device. The
 * chosen range lives in currentOperationRange, while deviceOperationRange keeps the value passed
 * in; the record button reports a change to the steering view's listener. After the user returns
 * from the programmed-hours screen with a changed range, the dialog sends the set-range action
 * itself through CommandManager and follows its network status until LOADED. Each dismiss disposes
 * the subscriptions and reports false to the listener, so steeringView must be set before the
 * fragment attaches.
 */
package com.drarefen.atlantic.fragments.steering

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.prog.ProgDetailActivity
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProductionWaterDrop
import com.drarefen.atlantic.managers.CommandManager
import com.drarefen.atlantic.models.ActionGroupWrapper
import com.drarefen.atlantic.models.NetworkStatus
import com.drarefen.atlantic.views.CustomSnackBar
import com.drarefen.atlantic.views.devices.steering.WaterDropSteeringView
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.manager.DeviceManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class WaterDropDialogFragment : DialogFragment() {

    /**
     * execute is true only when the record button saves a changed range; dismiss calls it with
     * false.
     */
    interface OnProgrammingAvailableStateChanged {
        fun onProgrammingStateChanged(execute : Boolean,operationRangeState : EPOSDevicesStates.OperatingRangeState)
    }

    companion object {
        private const val DEVICE_URL : String = "device_url"
        private const val NO_DEVICE_URL : String = "no_device_url"
        private const val DEVICE_OPERATION_RANGE : String = "device_operation_range"
        private const val PROG_REQUEST_CODE = 1


        /**
         * The range travels as its string form and is parsed back with fromString in
         * onViewCreated.
         */
        fun newInstance(deviceUrl : String,mode : EPOSDevicesStates.OperatingRangeState) =
            WaterDropDialogFragment().apply {
                val bundle = Bundle()
                bundle.putString(DEVICE_URL,deviceUrl)
                bundle.putString(DEVICE_OPERATION_RANGE,mode.toString())
                arguments = bundle
            }
    }


    var steeringView: WaterDropSteeringView? = null
    private var listener: OnProgrammingAvailableStateChanged? = null
    private var mProgressDialog: Dialog? = null
    /**
     * NO_DEVICE_URL marks a missing URL; while it stays, the programmed-hours button does nothing.
     */
    private var deviceUrl : String = NO_DEVICE_URL
    private var deviceOperationRange : EPOSDevicesStates.OperatingRangeState = EPOSDevicesStates.OperatingRangeState.UNKNOWN
    private var currentOperationRange : EPOSDevicesStates.OperatingRangeState = EPOSDevicesStates.OperatingRangeState.UNKNOWN
    private var disposable = CompositeDisposable()
    /**
     * Replaced in onActivityResult with the set-range action; the LOADED branch reads its
     * successText to decide whether to close.
     */
    private var actionGroupWrapper : ActionGroupWrapper = ActionGroupWrapper()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_water_drop_points, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog that the system rebuilt has lost its steering view, so it could not report the
        // chosen range: it closes, and the user opens it again from the steering view.
        if (savedInstanceState != null && listener == null) {
            dismiss()
            return
        }
        // Follows CommandManager's network status while the dialog is shown. LOADING replaces any
        // loading dialog already open. On LOADED the dialog closes only when successText is empty;
        // otherwise the continuous option is re-checked.
        CommandManager.getInstance().subject.subscribe { progress ->
            progress?.let {
                when(it){
                    NetworkStatus.LOADING -> {
                        mProgressDialog?.dismiss()
                        mProgressDialog = Atlantic.getLoadingScreen(requireContext(), "")
                        mProgressDialog?.show()
                    }
                    NetworkStatus.LOADED -> {
                        mProgressDialog?.dismiss()
                        if (actionGroupWrapper.snackBar.successText == "")
                            dismiss()
                        else{
                            requireView().findViewById<RadioButton>(R.id.continuous_check_box).isChecked  = true
                        }
                    }
                    else -> {
                    }
                }

            }
        }.addTo(disposable)
        deviceUrl =  requireArguments().getString(DEVICE_URL, NO_DEVICE_URL)
        deviceOperationRange = EPOSDevicesStates.OperatingRangeState.fromString(requireArguments().getString(DEVICE_OPERATION_RANGE,deviceOperationRange.toString()))
        currentOperationRange = deviceOperationRange
        // Ranges other than these two leave both options unset and currentOperationRange unchanged
        // until the user picks one.
        when(deviceOperationRange){
            EPOSDevicesStates.OperatingRangeState.PACPROG_ELECPROG -> {
                timeSlotChecked()
            }
            EPOSDevicesStates.OperatingRangeState.PAC24H_ELEC24H -> {
                continuousChecked()
            }
            else -> {}
        }

        // Registered after the initial selection, so checking the radio button in timeSlotChecked
        // above does not call back into this listener.
        requireView().findViewById<RadioGroup>(R.id.prog_mode_radio_group).setOnCheckedChangeListener { _, i ->
            when(i){
                R.id.continuous_check_box -> {
                    continuousChecked()
                }
                R.id.time_slot_check_box -> {
                    timeSlotChecked()
                }
            }
        }

        requireView().findViewById<Button>(R.id.record_button).setOnClickListener {
            // Enum names are compared. On a change, the listener is told true, and then dismiss
            // disposes again (a no-op for an already disposed CompositeDisposable) and tells it
            // false. With no change, only the false call happens.
            if(currentOperationRange.name != deviceOperationRange.name) {
                disposable.dispose()
                listener?.onProgrammingStateChanged(true,currentOperationRange)
                this@WaterDropDialogFragment.dismiss()
            }
            else{
                this@WaterDropDialogFragment.dismiss()
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.exit_water_drop_dialog)
            .setOnClickListener {
                this@WaterDropDialogFragment.dismiss()
            }

        requireView().findViewById<Button>(R.id.programed_hours_water_drop_button)
            .setOnClickListener {
                activity?.let {context ->
                    if(deviceUrl != NO_DEVICE_URL){
                        val intent = Intent(context,ProgDetailActivity::class.java)
                        intent.putExtra("deviceUrl",deviceUrl)
                        startActivityForResult(intent,PROG_REQUEST_CODE)
                    }

                }
            }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code from the programmed-hours screen sends a pending range change. Passing
        // true asks the device for the time-slot range, and false asks for continuous.
        if(requestCode == PROG_REQUEST_CODE){
            if(currentOperationRange.name != deviceOperationRange.name) {
                // The cast throws unless getDeviceByUrl returns an
                // AtlanticDomesticHotWaterProductionWaterDrop.
                val device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl) as AtlanticDomesticHotWaterProductionWaterDrop
                actionGroupWrapper = device.getActionForSetOperatingRange(currentOperationRange == EPOSDevicesStates.OperatingRangeState.PACPROG_ELECPROG)
                    .snackBar(CustomSnackBar())
                actionGroupWrapper.snackBar.setContext(context)
                // With successText empty, the LOADED branch closes the dialog once this request
                // completes instead of re-checking the continuous option.
                actionGroupWrapper.snackBar.successText = ""
                actionGroupWrapper.snackBar.errorText = this.resources.getString(R.string.steering_failed_to_send_request)
                actionGroupWrapper.snackBar.setDuration(
                    CustomSnackBar.SnackBarDuration.INDEFINITE)
                applyAction(actionGroupWrapper)
            }
        }
    }

    /**
     * listener stays null unless steeringView was assigned before attaching. The cast throws if
     * that view does not implement OnProgrammingAvailableStateChanged.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        steeringView?.let {
            listener = it as OnProgrammingAvailableStateChanged
        }
    }

    /**
     * The exit button, the record button and the LOADED status all close through here. A set
     * listener therefore hears false, and the status subscription ends before the dialog goes.
     */
    override fun dismiss() {
        disposable.dispose()
        listener?.onProgrammingStateChanged(false,currentOperationRange)
        super.dismiss()

    }

    /**
     * Also disposes when the fragment detaches without dismiss, so the CommandManager subscription
     * ends with the fragment.
     */
    override fun onDetach() {
        super.onDetach()
        disposable.dispose()
    }

    /**
     * Checks its radio button too, which the initial PACPROG_ELECPROG state needs; when called
     * from the radio listener, the button is already checked.
     */
    private fun timeSlotChecked(){
        requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
        requireView().findViewById<RadioButton>(R.id.time_slot_check_box).isChecked = true
        currentOperationRange = EPOSDevicesStates.OperatingRangeState.PACPROG_ELECPROG
    }

    /**
     * Hides the views in R.id.group but keeps their space in the layout.
     */
    private fun continuousChecked(){
        requireView().findViewById<Group>(R.id.group).visibility = View.INVISIBLE
        currentOperationRange = EPOSDevicesStates.OperatingRangeState.PAC24H_ELEC24H
    }

    /**
     * Sends through the same CommandManager singleton whose subject onViewCreated subscribes to.
     */
    private fun applyAction(actionGroupWrapper: ActionGroupWrapper) {
        val commandManager = CommandManager.getInstance()
        commandManager.applyAction(actionGroupWrapper)
    }
}
