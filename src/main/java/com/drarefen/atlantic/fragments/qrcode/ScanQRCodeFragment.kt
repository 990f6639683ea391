/*
 * Scans a QR code with the camera, builds a QRCodeContent from its text and the pairing type
 * passed in the arguments, and if it is valid runs the inherited connection flow before returning
 * a result to the hosting DefaultActivity. onCreateView finds the scanner view, onActivityCreated
 * wires the scanner and its callbacks, onResume restarts the preview after a permission check, and
 * onPause releases the camera. The detectedBarcode flag makes the decode callback handle one code
 * at a time. The subscription and loading dialog are shared between the decode callback and
 * onDestroy.
 */
package com.drarefen.atlantic.fragments.qrcode

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat.PairingConnectionFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.models.QRCodeContent
import com.drarefen.atlantic.models.QRCodePairingType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ScanQRCodeFragment : PairingConnectionFragment() {

    //region Properties
    private var showPreview = true
    /**
     * Read from the "newPairingType" argument; if there are no arguments it stays uninitialized
     * and the decode callback throws when it reads it.
     */
    private lateinit var qrCodePairingType: QRCodePairingType

    private lateinit var codeScanner: CodeScanner
    private lateinit var scannerView: CodeScannerView
    /**
     * True while a decoded code is being handled, so further decodes are ignored; reset after an
     * invalid code and in onResume.
     */
    private var detectedBarcode: Boolean = false

    private var loadingDialog: Dialog? = null

    /**
     * Current connection subscription, disposed before a new one starts and in onDestroy.
     */
    private var disposable: Disposable? = null
    //endregion

    //region Override Fragment methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_scan_qr_code, container, false)
        scannerView = root.findViewById(R.id.scanner_view)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            qrCodePairingType = it.getSerializable("newPairingType") as QRCodePairingType
        }
        // Needs scannerView, so onCreateView must already have run.
        codeScanner = CodeScanner(requireActivity(), scannerView)
        codeScanner.isAutoFocusEnabled = true
        // Both callbacks move to the UI thread before touching views or detectedBarcode, so the
        // flag's check and set run in order.
        codeScanner.errorCallback = ErrorCallback {
            requireActivity().runOnUiThread {
                Toast.makeText(activity, it.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
        codeScanner.decodeCallback = DecodeCallback {
            requireActivity().runOnUiThread {
                if (!detectedBarcode) {
                    codeScanner.isFlashEnabled = false
                    detectedBarcode = true
                    val qrCodeContent = QRCodeContent(it.text, qrCodePairingType)
                    Log.d("TAG", qrCodeContent.toString())
                    if (qrCodeContent.isValid) {
                        // Releases the camera so no more frames are decoded while connecting.
                        stopPreview(true)
                        disposable?.dispose()
                        disposable = startConnection(qrCodeContent, null, qrCodePairingType)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe {
                                // The dialog is built once and reused on later attempts.
                                if (loadingDialog == null) {
                                    loadingDialog = Atlantic.getLoadingScreen(
                                        requireContext(),
                                        getString(R.string.pairing_in_progress)
                                    )
                                }
                                loadingDialog?.show()
                            }
                            .subscribe({
                                val defaultActivity = activity as DefaultActivity
                                val data = Intent()
                                // Fall back to the digits of the Wi-Fi SSID, grouped with dashes
                                val bridgeNumber = qrCodeContent.productInfo?.serialNumber ?: qrCodeContent.wifiInfo?.ssid?.let { ssid ->
                                    var finalSsid = ""
                                    // Non-digits are dropped and a dash goes before the 5th and
                                    // 10th digits, e.g. digits 1234567890123 give
                                    // "1234-5678-90123".
                                    ssid.filter { it.isDigit() }.forEach { char ->
                                        if (finalSsid.length == 4 || finalSsid.length == 9) {
                                            finalSsid += "-$char"
                                        } else {
                                            finalSsid += char
                                        }
                                    }
                                    return@let finalSsid
                                }

                                // Null if the code has neither a serial number nor an SSID.
                                data.putExtra("bridgeNumber", bridgeNumber)
                                defaultActivity.setResult(Activity.RESULT_OK, data)
                                (activity as DefaultActivity).finish()
                            }, { error ->
                                error.printStackTrace()
                                // On failure the dialog is closed and handleError gets a callback
                                // that cancels and finishes the activity.
                                loadingDialog?.dismiss()
                                handleError(
                                    error,
                                    qrCodePairingType,
                                    qrCodePairingType.firstFragmentTag
                                ) {
                                    (activity as DefaultActivity).setResult(Activity.RESULT_CANCELED)
                                    (activity as DefaultActivity).finish()
                                }
                            })
                    } else {
                        // The dialog and the error bar are shown, then the flag is reset so the
                        // next scan is accepted. The preview starts again after two seconds.
                        loadingDialog?.dismiss()
                        SnackBarHelper.showErrorSnackBar(
                            scannerView,
                            getString(R.string.wrong_qr_code)
                        )
                        detectedBarcode = false
                        Handler(Looper.getMainLooper()).postDelayed({
                            stopPreview(false)
                        }, 2000)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The fragment may be detached by the time onResume runs; detectedBarcode is then reset so
        // a new scan is accepted.
        if (!isAdded) return
        detectedBarcode = false
        // After a 500 ms delay, the preview starts only inside checkPermissions's callback, so the
        // camera is not opened before permission is confirmed.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!codeScanner.isPreviewActive) showPreview = true
            checkPermissions(true) {
                if (showPreview) codeScanner.startPreview()
                checkInternetIsActive()
            }
        }, 500)
    }

    override fun onPause() {
        // Frees the camera while the fragment is in the background; onResume starts it again.
        codeScanner.releaseResources()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops an in-flight connection so its callbacks cannot reach a finished activity.
        disposable?.dispose()
        loadingDialog?.dismiss()
    }
    //endregion

    //region Internal Methods
    private fun stopPreview(stop: Boolean) {
        // true releases the camera and false starts the preview, despite the method's name.
        if (stop) {
            codeScanner.releaseResources()
        } else {
            codeScanner.startPreview()
        }
    }
    //endregion

    companion object {
        const val TAG = "NewQrCodeFragment"
    }

    /**
     * Returns the fragment's fixed tag from the companion object.
     */
    override fun getFragmentTag(): String = TAG
}
