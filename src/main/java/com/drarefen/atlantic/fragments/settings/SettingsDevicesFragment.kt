/*
 * Shows the devices from DeviceHelper.getSettingsDevices in a RecyclerView and handles the
 * per-device actions the adapter reports back: assigning a room, updating Wi-Fi settings and
 * deleting. mSettingsDevices is shared with the adapter and is rebuilt by initDevices when product
 * names finish loading or when DeviceManager reports a created, removed or changed device. Those
 * events arrive only between onResume and onPause, while the fragment is registered as a listener.
 * A confirmed delete sets isWaitingForDeviceRemoveEvent and shows the loading screen, which
 * onDeviceRemoved later clears with a success snackbar. Deleting a Wi-Fi device that is the only
 * home device deletes the whole account instead and restarts at EntryActivity.
 */
package com.drarefen.atlantic.fragments.settings

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.activities.pairing.ChooseTypeActivity
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropPairingActivity
import com.drarefen.atlantic.activities.place.PlacesListActivity
import com.drarefen.atlantic.activities.wifi.WifiProductInstructionActivity
import com.drarefen.atlantic.adapters.SettingsDevicesAdapter
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProductionWaterDrop
import com.drarefen.atlantic.devices.ISettingsDevice
import com.drarefen.atlantic.devices.IWifiDevice
import com.drarefen.atlantic.devices.ProtocolType
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.DialogHelper
import com.drarefen.atlantic.helpers.PlaceHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.setup.SetupSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.GetProductNameOutput
import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.deviceGateway
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.DeviceState

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class SettingsDevicesFragment : DefaultFragment(), SettingsDevicesAdapter.OnSettingsDeviceListener, DeviceManagerListener {
    private lateinit var mSettingsDeviceRecyclerView: RecyclerView
    private lateinit var mSettingsDeviceFab: FloatingActionButton
    private var mSettingsDevicesAdapter: SettingsDevicesAdapter? = null
    /**
     * The adapter receives this list by reference in onActivityCreated, so initDevices refills it
     * in place; assigning a new list would leave the adapter showing stale rows.
     */
    private val mSettingsDevices = mutableListOf<ISettingsDevice>()
    /**
     * Created in onActivityCreated and null before then, so every use goes through a null check;
     * onDestroy dismisses it so it does not outlive the fragment.
     */
    private var mProgressScreen: Dialog? = null
    /**
     * Set only when the user confirms the ordinary delete dialog, so onDeviceRemoved can tell a
     * removal this screen asked for from any other removal event.
     */
    private var isWaitingForDeviceRemoveEvent = false

    /**
     * Only inflates the layout and finds the views; the adapter, layout manager and FAB listener
     * are wired in onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_settings_devices, container, false)
        mSettingsDeviceRecyclerView = rootView!!.findViewById(R.id.settings_device_recycler_view)
        mSettingsDeviceFab = rootView.findViewById(R.id.settings_device_fab)
        initHeader(rootView, Atlantic.APP_RESOURCES.getString(R.string.settings_menu_devices))
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter does not exist yet, so the notify in initDevices is skipped, and the adapter
        // created below picks up the already filled list.
        initDevices()
        mProgressScreen = Atlantic.getLoadingScreen(requireContext())
        val layoutManager: RecyclerView.LayoutManager
        if (Atlantic.isTablet) {
            // Single column in landscape, two columns otherwise
            val nbCol = if (Atlantic.getDeviceOrientation(requireContext()) == Configuration.ORIENTATION_LANDSCAPE) 1 else 2

            layoutManager = GridLayoutManager(context, nbCol)
        } else {
            layoutManager = LinearLayoutManager(context)
        }
        mSettingsDeviceRecyclerView!!.layoutManager = layoutManager
        mSettingsDevicesAdapter = SettingsDevicesAdapter(context, mSettingsDevices, this)
        mSettingsDeviceRecyclerView!!.adapter = mSettingsDevicesAdapter
        mSettingsDeviceFab!!.setOnClickListener(mSettingsDeviceFabListener)
        // Runs after the adapter is attached, so the initDevices call in its success callback
        // redraws the visible list.
        loadDeviceNames()
    }

    override fun onResume() {
        super.onResume()
        // Device events reach this fragment only while it is resumed; onPause removes the listener
        // again.
        DeviceManager.getInstance().registerListener(this)
    }

    override fun onPause() {
        super.onPause()
        DeviceManager.getInstance().unregisterListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mProgressScreen != null) {
            mProgressScreen!!.dismiss()
        }
    }

    /**
     * Requests product names for every settings device by deviceUrl, and makes no request when
     * there are none. The returned data is not read here; on success the list is simply rebuilt
     * from DeviceHelper.
     */
    private fun loadDeviceNames() {
        if (DeviceHelper.getSettingsDevices().isEmpty()) {
            return
        }
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            mProgressScreen?.show()
            // Every settings device is cast to Device to read its deviceUrl, so this requires each
            // ISettingsDevice here to be a Device.
            DeviceSoapManager.getInstance()!!.startGetProductsNames(
                userId, gatewayId,
                DeviceHelper.getSettingsDevices().map { (it as Device).deviceUrl }, object : SoapCallback<GetProductNameOutput> {
                    override fun onSuccess(data: GetProductNameOutput?) {
                        mProgressScreen?.dismiss()
                        initDevices()
                    }

                    // On failure the list keeps what onActivityCreated loaded, and only an error
                    // snackbar is shown.
                    override fun onError(error: MiddlewareError) {
                        mProgressScreen?.dismiss()
                        SnackBarHelper.showErrorSnackBar(mSettingsDeviceRecyclerView!!, error)
                    }
                })
        }
    }

    /**
     * Rebuilds the shared list from DeviceHelper and redraws every row. The ?. call skips the
     * redraw until onActivityCreated has created the adapter.
     */
    fun initDevices() {
        mSettingsDevices.clear()
        mSettingsDevices.addAll(DeviceHelper.getSettingsDevices())
        mSettingsDevicesAdapter?.notifyDataSetChanged()
    }

    /**
     * Opens PlacesListActivity with the device URL and the root place OID. The hosting
     * DefaultActivity starts it with request code 243. Nothing starts when the host is not a
     * DefaultActivity, and a null root place throws on the !!.
     */
    override fun onSettingsDeviceAddRoomClick(device: ISettingsDevice) {
        val intent = Intent(activity, PlacesListActivity::class.java)
        intent.putExtra("deviceUrl", (device as Device).deviceUrl)
        intent.putExtra("placeOid", DeviceAreaManager.getInstance().rootPlace!!.placeOID)
        if (activity is DefaultActivity) {
            (activity as DefaultActivity).startActivityForResult(intent, 243)
        }
    }

    override fun onSettingsDeviceSeeNoticeClick(device: ISettingsDevice) {

    }

    /**
     * Water drop heaters open their own pairing flow. Any other IWifiDevice opens the generic
     * instruction screen with its product type. Both pass updateWifi=true, and a device that is
     * neither opens nothing.
     */
    override fun onSettingsDeviceUpdateWifiClick(device: ISettingsDevice) {
        if (device is AtlanticDomesticHotWaterProductionWaterDrop) {
            val intent = Intent(context, WaterDropPairingActivity::class.java)
            intent.putExtra("updateWifi", true)
            (activity as DefaultActivity).startActivity(intent)
        } else if (device is IWifiDevice) {
            val intent = Intent(context, WifiProductInstructionActivity::class.java)
            intent.putExtra("productType", device.getWifiProductType())
            intent.putExtra("updateWifi", true)
            (activity as? DefaultActivity)?.forceStartActivity(intent)
        }
    }

    override fun onSettingsDeviceMoveClick(device: ISettingsDevice) {

    }

    /**
     * In demo mode only a demo dialog appears. For a Wi-Fi device, one entry in getHomeDevices
     * gives size 1 and opens the account-deletion warning; two entries open the ordinary dialog
     * with isDetach true. For other devices, a known gateway that is not alive blocks deletion,
     * while a null gateway lets it go ahead.
     */
    override fun onSettingsDeviceDeleteClick(device: ISettingsDevice?) {
        if (Atlantic.isInDemoMode) {
            DialogHelper.showDemoDialog(context)
        } else {
            if (device == null) {
                return
            }
            if (device.protocolType === ProtocolType.WIFI) {
                if (DeviceHelper.getHomeDevices().size == 1) {
                    showConfirmDeleteAccountDialog(device)
                } else {
                    showConfirmDeleteDialog(device, true)
                }
            } else {
                val gateWay = GatewayManager.getInstance().currentGateWay
                if (gateWay != null && !gateWay.isAlive) {
                    DialogHelper.showInfoDialog(context, getString(R.string.unavailable_bridge))
                    return
                }

                showConfirmDeleteDialog(device, false)
            }
        }
    }

    /**
     * On confirm, shows the loading screen, sets the flag and asks the middleware to remove the
     * device with no callback. Wi-Fi devices are then detached from the gateway; others go through
     * their own deleteDevice. The loading screen is dismissed later by onDeviceRemoved or by the
     * detach callback.
     */
    private fun showConfirmDeleteDialog(device: ISettingsDevice, isDetach: Boolean) {
        DialogHelper.showConfirmDialog(requireContext(), getString(R.string.uninstall), getString(R.string.uninstall_desc), getString(R.string.uninstall), DialogInterface.OnClickListener { dialogInterface, _ ->
            mProgressScreen?.show()
            isWaitingForDeviceRemoveEvent = true
            MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
                DeviceSoapManager.getInstance()!!.startRemoveDevice(
                    userId, gatewayId,
                    (device as Device).deviceUrl, null)
            }
            if (isDetach) {
                detachGateway(device)
            } else {
                device.deleteDevice()
            }
            dialogInterface.dismiss()
        })
    }

    /**
     * Returns silently without a signed-in account or a current gateway. In that case the loading
     * screen shown by the confirm dialog stays up until onDeviceRemoved clears it.
     */
    private fun detachGateway(device: ISettingsDevice) {
        val account = ATAccountManager.getAccount() ?: return
        val gateWay = GatewayManager.getInstance().currentGateWay ?: return
        mProgressScreen?.show()
        SetupSoapManager.getInstance()!!.startDetachGateway(
            account.email, gateWay.gateWayId, (device as Device).deviceGateway,
            object : SoapCallback<String> {
                override fun onSuccess(data: String?) {
                    mProgressScreen?.dismiss()
                }

                override fun onError(error: MiddlewareError) {
                    mProgressScreen?.dismiss()
                    SnackBarHelper.showErrorSnackBar(mSettingsDeviceRecyclerView!!, error)
                }
            })
    }

    /**
     * Show dialog to warn user will delete account if he deletes last home device
     */
    private fun showConfirmDeleteAccountDialog(device: ISettingsDevice) {
        context?.let {
            AlertDialog.Builder(it)
                    .setTitle(R.string.caution)
                    .setMessage(R.string.delete_device_will_delete_account_warning)
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        deleteAccount(device)
                    }.show()
        }
    }

    /**
     * Delete account after user has been warned to confirm delete of last home device
     */
    private fun deleteAccount(device: ISettingsDevice) {
        // Deletion runs on the IO scheduler, and its result is handled on the main thread. The
        // subscription is added to the disposables collection inherited from DefaultFragment.
        val account = ATAccountManager.getAccount() ?: return
        val gateWay = GatewayManager.getInstance().currentGateWay ?: return
        account.run {
            ATAccountManager.deleteAccount(email, gateWay.gateWayId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { mProgressScreen?.show() }
                    .subscribe({
                        // Local account data is cleared and device removal is requested before the
                        // isAdded check, so these run even if the fragment has left its activity
                        // meanwhile; only the UI work below is skipped.
                        ATAccountManager.clear(true, true)
                        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
                            DeviceSoapManager.getInstance()!!.startRemoveDevice(
                                userId, gatewayId,
                                (device as Device).deviceUrl, null)
                        }
                        if (!isAdded) {
                            return@subscribe
                        }
                        PollManager.getInstance().stopPolling()
                        // Polling stops and ignoreLogout is set before the non-cancelable dialog
                        // appears. Its only button starts EntryActivity and finishes the current
                        // activity.
                        MainActivity.ignoreLogout = true
                        mProgressScreen?.dismiss()
                        context?.let {
                            AlertDialog.Builder(it)
                                    .setCancelable(false)
                                    .setMessage(R.string.account_deleted)
                                    .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                        dialog.dismiss()
                                        activity?.let {
                                            startActivity(Intent(context, EntryActivity::class.java))
                                            it.finish()
                                        }
                                    }.show()
                        }
                    }, {
                        // The Rx error is not mapped, so a new MiddlewareError is passed to the
                        // snackbar.
                        mProgressScreen?.dismiss()
                        SnackBarHelper.showErrorSnackBar(mSettingsDeviceRecyclerView!!, MiddlewareError())
                    }).addTo(disposables)
        }
    }

    /**
     * Does nothing when PlaceHelper.canAddDevice refuses. On Lollipop and later,
     * ChooseTypeActivity opens with a shared-element transition from the FAB named
     * choose_type_transition; older versions start it plainly.
     */
    private val mSettingsDeviceFabListener = View.OnClickListener {
        if (!PlaceHelper.canAddDevice(context)) {
            return@OnClickListener
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (activity as DefaultActivity?)!!.transitionToActivity(ChooseTypeActivity::class.java, mSettingsDeviceFab,
                    "choose_type_transition")
        } else {
            activity?.let {
                Intent(it, ChooseTypeActivity::class.java).apply {
                    it.startActivity(this)
                }
            }
        }
    }

    /**
     * Every removal refreshes the list. Only the first removal after a confirmed delete dismisses
     * the loading screen and shows the success snackbar, and the deviceUrl is not compared with
     * the device being deleted.
     */
    override fun onDeviceRemoved(deviceUrl: String) {
        initDevices()
        if (isWaitingForDeviceRemoveEvent) {
            isWaitingForDeviceRemoveEvent = false
            if (mProgressScreen != null && mProgressScreen!!.isShowing) {
                mProgressScreen!!.dismiss()
            }
            SnackBarHelper.showSuccessSnackBar(mSettingsDeviceRecyclerView!!, getString(R.string.ok))
        }
    }

    /**
     * Any batch of device events rebuilds the whole list, whatever URLs it names.
     */
    override fun onDeviceEvent(deviceUrls: List<String>) {
        initDevices()
    }

    override fun onDeviceCreated(deviceUrl: String) {
        initDevices()
    }

    /**
     * State changes and updates leave the list as it is, so rows change only on creation, removal
     * or generic events.
     */
    override fun onDeviceStateChanged(deviceUrl: String, deviceStates: List<DeviceState>) {}
    override fun onDeviceUpdated(deviceUrl: String) {}
}
