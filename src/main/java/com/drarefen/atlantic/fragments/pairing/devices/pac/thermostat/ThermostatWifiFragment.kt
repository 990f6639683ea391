/*
 * Shows the Wi-Fi networks that the thermostat scans, lets the user pick one and type its
 * password, then moves to the pairing progress step. onCreateView binds the views.
 * onActivityCreated sets up the list, starts a scan and wires the connect and refresh controls.
 * The adapter's selection callback stores selectedWifi and updates the password field and connect
 * button, and goToNextStep reads that state. Each scan uses a lazily built service, adds its
 * subscription to disposables, and shows a single loading dialog that is reused across refreshes.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.adapters.WifiAdapter
import com.drarefen.atlantic.api.RetrofitInstance
import com.drarefen.atlantic.api.SmartInterfaceService
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.models.WifiItem
import com.drarefen.epos.manager.PollManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ThermostatWifiFragment : PairingFragment() {


    companion object {
        const val TAG = "TWifiFragment"
    }
    override fun getFragmentTag(): String = TAG

    private lateinit var wifiNotVisibleTxt: TextView
    private lateinit var connectionBtn: Button
    private lateinit var refreshImg: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var passwordInput: TextInputLayout
    /**
     * Stays null until a row is tapped, and goToNextStep returns early while it is null.
     */
    private var selectedWifi: WifiItem? = null

    private var adapter: WifiAdapter? = null

    /**
     * Built on first access, which is the first call to fetchWifiList from onActivityCreated.
     */
    private val service: SmartInterfaceService by lazy {
        RetrofitInstance.create(ThermostatPairingFragment.URL, SmartInterfaceService::class)
    }

    /**
     * Created on the first scan and reused for every later refresh, so only one dialog instance
     * exists.
     */
    private var loadingDialog: Dialog? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_thermostat_wifi, container, false)

        wifiNotVisibleTxt = view.findViewById(R.id.wifi_not_visible_textView)
        connectionBtn = view.findViewById(R.id.connection_button)
        refreshImg = view.findViewById(R.id.refresh_imageView)
        recyclerView = view.findViewById(R.id.recyclerView)
        passwordInput = view.findViewById(R.id.wifi_password_input)

        return view
    }

    override fun getFragmentTitle() = getString(R.string.add_thermostat_connection_in_progress)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        wifiNotVisibleTxt.underline()

        // setup recyclerview and adapter
        initRecyclerView()

        // fetch wifi networks from thermostat
        fetchWifiList()


        connectionBtn.setOnClickListener {
            goToNextStep()
        }

        refreshImg.setOnClickListener {
            fetchWifiList()
        }
    }

    override fun onResume() {
        super.onResume()
        // stop any polling that could be running before
        PollManager.getInstance().stopPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog so it does not stay on screen if the fragment is destroyed while a
        // scan is still pending.
        loadingDialog?.dismiss()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter = WifiAdapter(requireContext(), object : WifiAdapter.OnWifiSelectedListener {
            override fun onWifiSelected(item: WifiItem) {
                selectedWifi = item
                // INVISIBLE rather than GONE keeps the field's space in the layout, so the screen
                // does not shift when the selection changes.
                passwordInput.visibility = if (item.hasPassword) View.VISIBLE else View.INVISIBLE
                // Enabled after the first selection, and nothing here disables it again.
                connectionBtn.isEnabled = true
                if (!item.hasPassword) {
                    // Clears any password typed for an earlier secured network. goToNextStep
                    // always reads this field, so an open network then sends "".
                    passwordInput.editText?.setText("")
                }
            }
        })
        recyclerView.adapter = adapter
    }


    private fun goToNextStep() {
        // Copies the field into a local val, so the null check holds for the rest of the method.
        val selectedWifi = this.selectedWifi ?: return
        val password = passwordInput.editText?.text?.toString() ?: ""

        // A secured network with an empty field shows an error and stays on this screen. An open
        // network goes ahead with an empty password.
        if (selectedWifi.hasPassword && password.isEmpty()) {
            passwordInput.error = getString(R.string.field_is_empty)
            return
        }

        stepListener?.onStepUpdated(ThermostatPairingFragment.PROGRESS_CONFIGURATION, 1000)
        // Falls back to "" when the fragment has no "bridgeNumber" argument.
        stepListener?.addFragment(ThermostatPairingProgressFragment.newInstance(selectedWifi.ssid, password, arguments?.getString("bridgeNumber") ?: ""))
    }

    private fun fetchWifiList() {
        if (loadingDialog == null) {
            loadingDialog = Atlantic.getLoadingScreen(requireContext())
        }
        disposables.add(
            service.scanNetwork()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingDialog?.show() }
                .subscribe({ sifScanResult ->
                    adapter?.setData(sifScanResult.networks.map { WifiItem(it.ssid, it.rssi, it.hasPassword) })
                    loadingDialog?.dismiss()
                },{
                    // On failure the dialog is dismissed and an error snackbar is anchored to the
                    // connect button. The current list is left as it is.
                    loadingDialog?.dismiss()
                    it.printStackTrace()
                    SnackBarHelper.showErrorSnackBar(connectionBtn, getString(R.string.error))
                })
        )
    }
}
