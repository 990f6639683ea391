/*
 * Collects a gateway number for QR-code pairing, either typed into the PIN field or returned by
 * the scanning activity, and passes it to the pairing type's configuration fragment. Typed input
 * goes through tryToConnect, which subscribes to startConnection on an IO thread, shows a loading
 * dialog while waiting, and calls goToNextStep on success or handleError on failure. A scanned
 * result skips startConnection: onActivityResult stops polling and calls goToNextStep directly.
 * The arguments written by newInstance must be present before onActivityCreated, because reading
 * qrCodePairingType uninitialised throws.
 */
package com.drarefen.atlantic.fragments.pairing.devices

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button

import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.pairing.ScanQRCodeActivity
import com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat.PairingConnectionFragment
import com.drarefen.atlantic.fragments.pairing.devices.waterdrop.WaterDropPairingProgressFragment
import com.drarefen.atlantic.helpers.BridgeTextWatcher
import com.drarefen.atlantic.helpers.ErrorHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.models.QRCodePairingType
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.PollManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Pairing step where the user types the device PIN or scans its QR code.
 */
class PairingPinFragment : PairingConnectionFragment() {

	private lateinit var scanQrCodeBtn: Button
	private lateinit var nextBtn: Button
	private lateinit var pinInput: TextInputLayout
	private lateinit var qrCodePairingType: QRCodePairingType
	/**
	 * The live connection subscription. tryToConnect disposes it before starting another so that
	 * only one runs at a time, and onDestroyView disposes it so that no callback touches released
	 * views.
	 */
	private var disposable: Disposable? = null
	private var loadingDialog: Dialog? = null
	private var lastProgress: Int = 0
	/**
	 * The progress value reported to stepListener when moving on to the configuration step.
	 */
	private var nextProgress: Int = 0

	/**
	 * Hides the Next button while loading. The dialog is created once, on first show, and then
	 * reused until onDestroyView clears it.
	 */
	private fun showLoading(visible: Boolean) {
		nextBtn.visibility = if (visible) View.INVISIBLE else View.VISIBLE

		if (visible && this.loadingDialog == null) {
			val context = requireContext()
			this.loadingDialog = Atlantic.getLoadingScreen(context)
		}

		if (visible) {
			this.loadingDialog?.show()
		} else {
			this.loadingDialog?.dismiss()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_pairing_pin, container, false).apply {
			scanQrCodeBtn = findViewById(R.id.scan_qr_code_button)
			nextBtn = findViewById(R.id.next_button)
			pinInput = findViewById(R.id.pin_input)
		}
	}

	override fun getFragmentTag(): String? {
		return TAG
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		arguments?.let { args ->
			qrCodePairingType = args.getSerializable("newPairingType") as QRCodePairingType
			lastProgress = args.getInt("lastProgress")
			nextProgress = args.getInt("nextProgress")
		}

		updateToolbarTitle(getString(qrCodePairingType.pageTitle), true)

		pinInput.editText?.let { editText ->
			editText.addTextChangedListener(BridgeTextWatcher(editText))
			editText.addTextChangedListener(object : TextWatcher {

				override fun afterTextChanged(s: Editable?) {
					// Next stays disabled while ErrorHelper reports a bridge input error, and this
					// check is re-run after every edit.
					nextBtn.isEnabled = !ErrorHelper.hasBridgeInputError(requireContext(), pinInput, false)
				}

				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			})
		}

		scanQrCodeBtn.setOnClickListener {
			val intent = Intent(requireActivity(), ScanQRCodeActivity::class.java)
			intent.putExtra("newPairingType", qrCodePairingType)
			startActivityForResult(intent, REQUEST_CODE)
		}

		// The keyboard's Done action connects straight away. It skips the permission and internet
		// checks that the Next button performs.
		pinInput.editText?.setOnEditorActionListener { _, actionId, _ ->
			when (actionId) {
				EditorInfo.IME_ACTION_DONE -> {
					Atlantic.hideKeyBoard(requireContext(), pinInput)
					tryToConnect()
					true
				}

				else -> false
			}
		}

		nextBtn.setOnClickListener {
			// tryToConnect runs only inside the checkPermissions callback, and only if
			// checkInternetIsActive returns true.
			checkPermissions(false) {
				if (checkInternetIsActive()) {
					tryToConnect()
				}
			}
		}
	}

	override fun onResume() {
		super.onResume()

		EPOSAgent.appIsInBackground()
		// Clears any loading state left over, for example after returning from the scanner
		// activity.
		showLoading(false)
	}

	override fun onDestroyView() {
		disposable?.dispose()
		disposable = null
		loadingDialog?.dismiss()
		loadingDialog = null
		super.onDestroyView()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// After a permission prompt, checks the permissions again and retries the connection, this
		// time without the internet check.
		checkPermissions(false) {
			tryToConnect()
		}
	}

	fun tryToConnect() {
		disposable?.dispose()

		// The raw text of the PIN field is used as the gateway id. The field must have an
		// EditText, or the !! throws.
		val gatewayId = pinInput.editText!!.text.toString()
		disposable = startConnection(null, gatewayId, qrCodePairingType)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe {
				// The loading dialog appears as soon as the subscription starts and is hidden in
				// both the success and the error branch.
				showLoading(true)
			}
			.subscribe(
				{
					showLoading(false)
					goToNextStep(gatewayId)
				}, { error ->
					error.printStackTrace()
					showLoading(false)

					handleError(
						error,
						qrCodePairingType,
						qrCodePairingType.firstFragmentTag
					)
				}
			)
	}

	private fun goToNextStep(gatewayId: String) {
		// Advances the shared progress indicator to nextProgress before the configuration fragment
		// is added.
		stepListener?.onStepUpdated(nextProgress, 1000)

		val updateWifi = arguments?.getBoolean("updateWifi") ?: false
		val extras = Bundle().apply {
			putString("bridgeNumber", gatewayId)
			putBoolean("updateWifi", updateWifi)
		}

		val fragment = qrCodePairingType.getConfigurationFragment(extras)
		// Only WaterDrop gets a custom listener. onFinish does nothing, and onConfigSelected
		// pushes the progress fragment with the chosen Wi-Fi credentials, the gateway id, whether
		// no account is signed in, and the update-Wi-Fi flag.
		if (qrCodePairingType == QRCodePairingType.WaterDrop) {
			val isUpdateWifi = updateWifi

			fragment.pairingListener = object : PairingFragment.PairingListener {
				override fun onFinish(isSuccess: Boolean, deviceUrl: String?) = Unit

				override fun onConfigSelected(ssid: String, password: String, encryption: String) {
					stepListener?.addFragment(
						WaterDropPairingProgressFragment.newInstance(
							ssid,
							password,
							gatewayId,
							ATAccountManager.account == null,
							isUpdateWifi
						)
					)
				}
			}
		}

		stepListener?.addFragment(fragment)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				PollManager.getInstance().stopPolling()
				// If the scanner returns no bridgeNumber, the next step still runs, with an empty
				// gateway id.
				val gatewayId = data?.getStringExtra("bridgeNumber") ?: ""
				goToNextStep(gatewayId)
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// On cancel, the progress is reset to firstProgress and the stack is popped back
				// to the first fragment, but only when the pairing type defines a first fragment
				// tag; otherwise nothing happens.
				qrCodePairingType.firstFragmentTag?.let { tag ->
					stepListener?.onStepUpdated(qrCodePairingType.firstProgress, 1000)
					stepListener?.popFragment(tag, 0)
				}
			}
		}
	}

	companion object {
		const val TAG = "PairingPin"
		const val REQUEST_CODE = 100

		/**
		 * The argument keys must match those read in onActivityCreated, and the "updateWifi" key
		 * read in goToNextStep.
		 */
		fun newInstance(
			pairingType: QRCodePairingType,
			lastProgress: Int,
			nextProgress: Int,
			isInUpdateWifi: Boolean
		): PairingPinFragment {
			return PairingPinFragment().apply {
				arguments = Bundle().apply {
					putSerializable("newPairingType", pairingType)
					putInt("lastProgress", lastProgress)
					putInt("nextProgress", nextProgress)
					putBoolean("updateWifi", isInUpdateWifi)
				}
			}
		}
	}
}
