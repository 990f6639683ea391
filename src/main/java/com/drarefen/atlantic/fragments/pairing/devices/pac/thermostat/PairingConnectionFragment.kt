/*
 * Base class for pairing steps that need camera and location permissions and a Wi-Fi link to the
 * device's own network. checkPermissions runs a request cycle in which two counters and a lazily
 * built location dialog decide whether to ask again or to finish the activity. startConnection
 * works out the network credentials from the QR content or the gateway id and returns a
 * Completable that does nothing until it is subscribed. handleError counts failures in
 * PairingHelper and pushes a PairingErrorFragment whose retry button rewinds the step stack. The
 * location and Wi-Fi dialogs are built once, reused, and dismissed in onDestroy.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.fragments.pairing.errors.PairingErrorFragment
import com.drarefen.atlantic.helpers.PairingHelper
import com.drarefen.atlantic.managers.TestWifiConnectionManager
import com.drarefen.atlantic.models.PairingError
import com.drarefen.atlantic.models.QRCodeContent
import com.drarefen.atlantic.models.QRCodePairingType
import com.drarefen.atlantic.utils.PermissionUtils
import io.reactivex.Completable
import org.koin.core.KoinComponent

abstract class PairingConnectionFragment : PairingFragment(), KoinComponent {

    companion object {
        const val REQUEST_CODE_PERMISSIONS = 9001
        const val REQUEST_LOCATION_PERMISSION = 9002
    }

    /**
     * Number of camera permission requests sent so far; once above zero, a camera permission that
     * is still denied finishes the activity instead of asking again, though execution continues
     * afterwards.
     */
    private var cameraPermission = 0
    /**
     * Number of location requests sent from the explanation dialog; it plays the same role for
     * location that cameraPermission plays for the camera.
     */
    private var permissionCount = 0
    /**
     * Both dialogs are kept in fields so that repeated checks reuse one instance rather than
     * stacking new windows.
     */
    private var locationDialog: AlertDialog? = null
    private var wifiDialog: AlertDialog? = null

    /**
     * Returns at once when the fragment is detached, because requireContext would throw. onGranted
     * runs only when location is granted and, if checkCamera is true, the camera is granted too.
     * Otherwise a dialog or a request is issued, and the outcome arrives through the fragment's
     * permission result callback with one of the companion request codes.
     */
    open fun checkPermissions(checkCamera: Boolean, onGranted: () -> Unit = {}) {
        if (!isAdded) {
            return
        }
        val permissionsMissing = mutableListOf<String>()
        if (checkCamera) {
            val cameraPermissions = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            if (cameraPermissions != PackageManager.PERMISSION_GRANTED) {
                permissionsMissing.add(Manifest.permission.CAMERA)

                if (cameraPermission > 0) {
                    activity?.finish()
                }
            }
        }

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The first miss shows the rationale dialog, which sends the request; any later miss
            // finishes the activity. For example, with permissionCount at 0 the dialog appears,
            // the user denies, permissionCount becomes 1, and the next check finishes the
            // activity.
            if (permissionCount == 0)
                showLocationExplanation()
            else
                activity?.finish()
        } else if (permissionsMissing.isEmpty()) {
            onGranted()
        }

        // Runtime permission requests exist only from API 23, so on older versions nothing is
        // requested here.
        if (permissionsMissing.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the camera can no longer be requested, the user is pointed to the app settings
            // instead.
            if (PermissionUtils.neverAskAgainSelected(requireActivity(), Manifest.permission.CAMERA)) {
                displayNeverAskAgainDialog()
            } else {
                requestPermissions(permissionsMissing.toTypedArray(), REQUEST_CODE_PERMISSIONS)
                cameraPermission++
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK opens this app's system details
     * page, where permissions can be granted by hand, and Cancel finishes the activity.
     */
    private fun displayNeverAskAgainDialog() {
        val alertDialogBuilder = AlertDialog.Builder(requireContext())
        alertDialogBuilder.setMessage(R.string.pairing_you_have_to_accept_permissions)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            startActivity(intent)
        }

        alertDialogBuilder.setNegativeButton(R.string.cancel) { _: DialogInterface, _: Int ->
            requireActivity().finish()
        }
        alertDialogBuilder.show()
    }

    private fun showLocationExplanation() {
        if (locationDialog == null) {
            locationDialog = AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setMessage(R.string.authorize_location_permission_explanation)
                .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    // permissionCount rises only when a request is actually sent, so going to
                    // settings leaves it at 0 and the next check shows this dialog again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionUtils.neverAskAgainSelected(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            displayNeverAskAgainDialog()
                        } else {
                            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION)
                            permissionCount++
                        }
                    }
                }
                .create()
        }
        // This keeps the same dialog from being shown twice when checks repeat while it is already
        // visible.
        if (locationDialog != null && !locationDialog!!.isShowing) {
            locationDialog?.show()
        }
    }

    open fun startConnection(content: QRCodeContent?, gatewayId: String?, qrCodePairingType: QRCodePairingType): Completable {
        // Wi-Fi data from the QR code wins; otherwise the SSID is the pairing type's prefix
        // followed by the gateway id without dashes. As an example of the fallback password, a
        // gateway id of 12-34 becomes 1234 and then 8765, non-digits are dropped, and a null
        // gateway id with no QR password gives an empty password.
        val ssid = content?.wifiInfo?.ssid
                ?: (qrCodePairingType.ssidPrefix + gatewayId?.replace("-", ""))
        // Default password: each digit of the gateway id replaced by its complement to 9
        val password = content?.wifiInfo?.password
                ?: gatewayId?.replace("-", "")
                        ?.filter { it.isDigit() }
                        ?.map { (9 - it.toString().toInt()).toString() }
                        ?.joinToString("") ?: ""

        // The internet-interface switch runs at subscription rather than at call time;
        // ThermostatPairingFragment.onDestroy switches it back off.
        return TestWifiConnectionManager.INSTANCE.connectToWifi(requireActivity(), ssid, password)
                .doOnSubscribe { TestWifiConnectionManager.INSTANCE.useInternetInterface(requireContext(), true) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialogs here stops them from outliving the fragment.
        locationDialog?.dismiss()
        wifiDialog?.dismiss()
    }

    /**
     * Checks that the Wi-Fi is active; enables it, or from Android 10 on shows a dialog leading to the Wi-Fi settings
     * @return false if the user has to activate the Wi-Fi, true otherwise
     */
    fun checkInternetIsActive(): Boolean {
        val wifiManager = requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled) {
            // From Android 10 on, apps cannot switch Wi-Fi on themselves, so the user is sent to
            // the Wi-Fi settings instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (wifiDialog == null) {
                    wifiDialog = AlertDialog.Builder(requireContext())
                            .setMessage(R.string.must_activate_wifi)
                            .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                            }
                            .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                            .create()
                }
                if (wifiDialog != null && !wifiDialog!!.isShowing) {
                    wifiDialog?.show()
                }
                return false
            } else {
                // This returns true right after the request, without waiting for Wi-Fi to actually
                // come up.
                wifiManager.isWifiEnabled = true
            }
        }
        return true
    }

    open fun handleError(throwable: Throwable, qrCodePairingType: QRCodePairingType, fragmentTag: String?, pairingError: PairingError? = null, callback: () -> Unit = {}) {
        // A disabled-Wi-Fi failure only prompts the user for Wi-Fi and is not counted as an error.
        if (throwable.message == "WIFI_NOT_ACTIVATED") {
            checkInternetIsActive()
            return
        }

        // The counter lives in PairingHelper, so failures add up across fragments. On the first
        // failure the count becomes 1 and the page shows pairingError or firstPairingError. On the
        // second it becomes 2, which shows secondPairingError and resets the count to 0, so a
        // third failure starts over.
        PairingHelper.errorCount++

        val error = when {
            PairingHelper.errorCount >= 2 -> {
                PairingHelper.errorCount = 0
                qrCodePairingType.secondPairingError
            }
            pairingError == null -> qrCodePairingType.firstPairingError
            else -> pairingError
        }

        updateToolbarTitle(getString(error.pageTitle), false)

        val fragment = PairingErrorFragment.newInstance(error)

        // Retry restores the flow's title and removes the error page. With a tag, it also resets
        // progress and pops the step stack back to that tag. callback runs only when no tag was
        // given or popFragment returned null.
        fragment.setOnRetryClickListener {
            updateToolbarTitle(fragment.getString(qrCodePairingType.pageTitle), true)
            (fragment.activity as DefaultActivity).popFragment("PairingError")

            if (fragmentTag != null) {
                stepListener?.onStepUpdated(qrCodePairingType.firstProgress, 1000)

                val stepStacked = stepListener?.popFragment(fragmentTag, 0)
                if (stepStacked != null) {
                    return@setOnRetryClickListener
                }
            }

            callback()
        }

        (activity as DefaultActivity).addFragment(fragment, "PairingError")
    }

}
