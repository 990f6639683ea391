/*
 * Collects a fuel tank capacity, a remaining fuel level, or both, depending on the Mode given at
 * construction. It validates the input, sends it through FuelQuantityManager, and reports the
 * outcome to the listener. While a request is running, a progress bar takes the place of the
 * validate button, and notify swaps them back. One callback object, soapCallBack, serves both
 * requests. In FIRST_TIME mode the capacity is sent first, and the callback uses isLevelSet to
 * decide whether to send the level next or to finish.
 */
package com.drarefen.atlantic.views.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.FuelQuantityManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ResultOutput

import kotlin.math.roundToInt

/**
 * This dialog is used to set the fuel tank capacity and/or the remaining fuel level
 */
class FuelSettingsDialog(context: Context, private val mode: Mode, private val mListener: FuelQuantityDialogListener?) : Dialog(context) {

	// region Internal use
	enum class Mode {
		/**
		 * FIRST_TIME shows and sends both fields, EDIT_CAPACITY only the capacity field, and
		 * RESET_FILLING_RATE only the level field.
		 */
		FIRST_TIME,
		EDIT_CAPACITY,
		RESET_FILLING_RATE
	}
	// endregion

	private lateinit var mValidateBtn: Button
	private lateinit var mProgressBar: ProgressBar
	private lateinit var mCapacityEditTxt: EditText
	private lateinit var mHeaderTxt: TextView
	private lateinit var mTankCapacityLayout: LinearLayout
	private lateinit var mLevelLayout: LinearLayout
	private lateinit var mLevelEditTxt: EditText
	/**
	 * setFuelCapacity sets this to false and setFuelLevel sets it to true, so onSuccess can tell
	 * which of the two requests has just completed.
	 */
	private var isLevelSet = false
	private lateinit var soapCallBack: SoapCallback<ResultOutput>

	// region Initialization
	init {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE)
		this.setContentView(R.layout.fuel_quantity_dialog)

		// Bind views
		mValidateBtn = findViewById(R.id.fuel_validate_button)!!
		mProgressBar = findViewById(R.id.fuel_progressBar)!!
		mCapacityEditTxt = findViewById(R.id.fuel_capacity_editText)!!
		mHeaderTxt = findViewById(R.id.fuel_quantity_header_textView)!!
		mTankCapacityLayout = findViewById(R.id.tank_capacity_layout)!!
		mLevelLayout = findViewById(R.id.level_layout)!!
		mLevelEditTxt = findViewById(R.id.fuel_level_editText)!!

		// Handle Mode type
		mHeaderTxt.setText(when (mode) {
			Mode.FIRST_TIME -> R.string.fuel_remaining_quantity_explanation
			Mode.EDIT_CAPACITY -> R.string.fuel_update_capacity
			Mode.RESET_FILLING_RATE -> R.string.fuel_reset_to_value
		})
		mTankCapacityLayout.visibility = when (mode) {
			Mode.FIRST_TIME, Mode.EDIT_CAPACITY -> View.VISIBLE
			Mode.RESET_FILLING_RATE -> View.GONE
		}
		mLevelLayout.visibility = when (mode) {
			Mode.EDIT_CAPACITY -> View.GONE
			else -> View.VISIBLE
		}

		// Fill fields
		val currentTankCapacity = ATAccountManager.account?.fuelOilTankCapacity?.toFloat() ?: 1F //default value = 1
		// When there is no account or no stored capacity, the value falls back to 1. A stored
		// capacity of 47.6 is shown as "48". In RESET_FILLING_RATE mode the level field starts at
		// the capacity, which means a full tank.
		when (mode) {
			Mode.EDIT_CAPACITY -> mCapacityEditTxt.setText(currentTankCapacity.roundToInt().toString())
			Mode.RESET_FILLING_RATE -> mLevelEditTxt.setText(currentTankCapacity.roundToInt().toString())
			else -> {}
		}
		// Set listeners
		mValidateBtn.setOnClickListener {
			// A request starts only when hasErrors passes, which requires the fields to be filled
			// and the level to be no higher than the capacity.
			if (!hasErrors()) {
				mProgressBar.visibility = View.VISIBLE
				mValidateBtn.visibility = View.INVISIBLE
				when (mode) {
					Mode.FIRST_TIME, Mode.EDIT_CAPACITY -> setFuelCapacity()
					Mode.RESET_FILLING_RATE -> setFuelLevel()
					else -> {}
				}

			}
		}

		// Manage soap result
		soapCallBack = object : SoapCallback<ResultOutput> {
			override fun onSuccess(result: ResultOutput?) {
				when (mode) {
					// On first setup, the level is sent once the capacity has been set
					Mode.FIRST_TIME -> {
						// A false flag means the capacity request has just succeeded, so the level
						// request follows on the same callback. That request sets the flag to
						// true, so the next success calls notify.
						if (!isLevelSet) {
							this@FuelSettingsDialog.setFuelLevel()
						} else {
							notify(true)
						}
					}
					Mode.EDIT_CAPACITY, Mode.RESET_FILLING_RATE -> notify(true)
					else -> {}
				}
			}

			// A failure at either step ends the sequence. In FIRST_TIME mode a capacity that has
			// already been saved stays saved even if the level request then fails.
			override fun onError(error: MiddlewareError) {
				notify(false, error)
			}
		}
	}
	// endregion

	private fun notify(success: Boolean, error: MiddlewareError? = null) {
		// Restoring the button lets the user retry. The listener receives the dialog so it can
		// dismiss it.
		mProgressBar.visibility = View.INVISIBLE
		mValidateBtn.visibility = View.VISIBLE
		mListener?.onFuelQuantityComplete(this, success, error)
	}

	private fun hasErrors(): Boolean {
		var emptyFields = when (mode) {
			// The non-short-circuit `or` checks both fields, so an empty capacity and an empty
			// level are both marked at once.
			Mode.FIRST_TIME -> checkError(mCapacityEditTxt) or checkError(mLevelEditTxt)
			Mode.EDIT_CAPACITY -> checkError(mCapacityEditTxt)
			Mode.RESET_FILLING_RATE -> checkError(mLevelEditTxt)
		}
		//Check if remaining quantity is more than user's tank capacity
		if (!emptyFields) {
			val capacity = when (mode) {
				Mode.FIRST_TIME, Mode.EDIT_CAPACITY -> mCapacityEditTxt.text.toString().toInt()
				// If there is no account or no stored capacity, the capacity is 0, so any level
				// above 0 is rejected.
				Mode.RESET_FILLING_RATE -> ATAccountManager.account?.fuelOilTankCapacity?.toInt() ?: 0
			}
			val remainingQuantity = when (mode) {
				Mode.FIRST_TIME, Mode.RESET_FILLING_RATE -> mLevelEditTxt.text.toString().toInt()
				// In this mode the new capacity is compared with the manager's current remaining
				// quantity. For example, a capacity of 200 is refused while 250 remains in the
				// tank.
				Mode.EDIT_CAPACITY -> FuelQuantityManager.getInstance().remainingQuantity
			}
			if (remainingQuantity > capacity) {
				showWrongValueErrorDialog()
				// Besides empty fields, this flag now also records that the values conflict, which
				// blocks the request.
				emptyFields = true
			}
		}
		return emptyFields
	}

	/**
	 * Remaining quantity cannot be more than user's tank capacity.
	 */
	private fun showWrongValueErrorDialog() {
		AlertDialog.Builder(context)
			.setCancelable(false)
			.setTitle(R.string.caution)
			.setMessage(R.string.fuel_logic_error)
			.setPositiveButton(R.string.ok) { dialog, _ -> dialog!!.dismiss() }
			.show()
	}

	private fun checkError(editText: EditText): Boolean {
		// Clearing the error in the else branch removes a stale mark once the field has been
		// filled.
		return if (TextUtils.isEmpty(editText.text)) {
			editText.error = context.getString(R.string.field_is_empty)
			true
		} else {
			editText.error = null
			false
		}
	}

	/**
	 * Reset the current tank filling rate to the entered level
	 */
	private fun setFuelLevel() {
		Atlantic.hideKeyBoard(context, currentFocus)
		// The flag is set before the request starts, so the callback's success is treated as the
		// final step.
		isLevelSet = true
		FuelQuantityManager.getInstance().startResetFuelOilTankFillingRate(mLevelEditTxt.text.toString().toInt(), soapCallBack)
	}

	/**
	 * Set user tank capacity
	 */
	private fun setFuelCapacity() {
		Atlantic.hideKeyBoard(context, currentFocus)
		isLevelSet = false
		FuelQuantityManager.getInstance().startSetFuelCapacity(mCapacityEditTxt.text.toString().toInt(), soapCallBack)
	}

	// region Internal Use
	interface FuelQuantityDialogListener {
		fun onFuelQuantityComplete(dialogInterface: DialogInterface, success: Boolean, error: MiddlewareError?=null)
	}
	// endregion
}
