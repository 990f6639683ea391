/*
 * Shows the settings menu as a list of MenuItems and opens the matching settings screen as a
 * separate activity when an item is chosen, and on tablets also right after setup. The selected
 * item is the shared state: it survives recreation through the saved bundle, is passed to
 * SettingsMenuAdapter by ordinal, and drives updateFragment. While resumed, the fragment listens
 * to DeviceManager so that device events refresh a badge TextView handed over by the adapter. That
 * badge shows how many devices are not in a room. The log-out button clears the EPOS managers, the
 * session and the account, then returns to EntryActivity.
 */
package com.drarefen.atlantic.fragments.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.atlantic.activities.place.PlacesListActivity
import com.drarefen.atlantic.activities.settings.AssistanceActivity
import com.drarefen.atlantic.activities.settings.DisplayActivity
import com.drarefen.atlantic.activities.settings.GoogleAssistantActivity
import com.drarefen.atlantic.activities.settings.PatchNoteActivity
import com.drarefen.atlantic.activities.settings.SettingsDevicesActivity
import com.drarefen.atlantic.activities.settings.TutorialsActivity
import com.drarefen.atlantic.activities.settings.profile.ProfileActivity
import com.drarefen.atlantic.adapters.SettingsMenuAdapter
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.managers.newfeature.NewFeatureManager
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.views.CustomToolbar
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.models.DeviceState

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class SettingsFragment : DefaultFragment(), DeviceManagerListener {

    private var mRecyclerView: RecyclerView? = null
    private var mSettingsLogOut: Button? = null
    private var mSettingsMenuAdapter: SettingsMenuAdapter? = null
    private var mBadgeTxt: TextView? = null

    /**
     * Selected menu entry, PROFILE by default; it is changed on click, saved and restored with the
     * instance state, and read by updateFragment to pick the screen.
     */
    private var mSelectedMenu = MenuItems.PROFILE

    /**
     * Log-out runs in this order: device managers cleared, session logout started, account data
     * cleared with both flags true, then EntryActivity started and the host activity finished so
     * this screen is closed.
     */
    private val mLogOutListener = View.OnClickListener {
        // Stop return handling of devices
        EPOSAgent.clearManagers()

        // SessionManager logout
        SessionManager.getInstance().startLogout()

        // AtlanticAccountManager clear
        ATAccountManager.clear(true, true)

        // Go to entry activity
        startActivity(Intent(context, EntryActivity::class.java))
        activity?.finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Kotlin enums are Serializable, so the selection can be stored under the "selectedMenu"
        // key and read back in onViewStateRestored.
        outState.putSerializable("selectedMenu", mSelectedMenu)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // The cast relies on onSaveInstanceState having written a MenuItems under this key;
            // the restored item's screen is then reopened.
            mSelectedMenu = savedInstanceState.getSerializable("selectedMenu") as MenuItems
            updateFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // Toolbar
        val customToolbar = view?.findViewById<CustomToolbar>(R.id.fragment_settings_toolbar)
        customToolbar?.setTitle(resources.getString(R.string.settings))

        // Log out button
        mSettingsLogOut = view?.findViewById(R.id.settings_log_out)
        mSettingsLogOut?.setOnClickListener(mLogOutListener)

        // Settings menu RecyclerView
        mRecyclerView = view?.findViewById(R.id.settings_menu_recyclerView)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tablets leave out DISPLAY and get seven entries; phones keep all eight, in declaration
        // order.
        val itemsList = ArrayList<MenuItems>()
        MenuItems.values().forEach {
            if (Atlantic.isTablet() && it != MenuItems.DISPLAY) {
                itemsList.add(it)
            } else if (!Atlantic.isTablet()) {
                itemsList.add(it)
            }
        }
        // The adapter receives the ordinal of the current selection so it can mark the matching
        // row.
        mSettingsMenuAdapter = SettingsMenuAdapter(itemsList, context, mSelectedMenu.ordinal)
        mRecyclerView?.adapter = mSettingsMenuAdapter
        mSettingsMenuAdapter?.setOnSettingsMenuClickListener(object :
            SettingsMenuAdapter.OnSettingsMenuAdapterListener {
            // A click stores the item, opens its screen and redraws only the clicked row.
            override fun onSettingsMenuItemClicked(item: MenuItems, position: Int) {
                mSelectedMenu = item
                updateFragment()
                mSettingsMenuAdapter?.notifyItemChanged(position)
            }

            // The adapter hands over the badge view; it is kept so that later device events in
            // onDeviceEvent can update the same view.
            override fun onDevicePlaceChange(adapterPosition: Int, badgeTxt: TextView) {
                mBadgeTxt = badgeTxt
                updateIndicatorBadge()
            }
        })
        // On tablets the screen for the current selection opens at once; phones wait for a click.
        if (Atlantic.isTablet()) {
            updateFragment()
        }

        // Each emission from NewFeatureManager redraws every row so that hasNotification is
        // evaluated again; the subscription is held in disposables.
        disposables.add(
            NewFeatureManager.publishSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    mSettingsMenuAdapter?.notifyDataSetChanged()
                })
        )
    }

    /**
     * Returns true only if some grouped device reports the TOP native functional level and the
     * account's country has geolocation activated. A null account, country or authorized functions
     * gives false, because ?: binds tighter than &&.
     */
    private fun canDisplayGeoloc(): Boolean {
        val account = ATAccountManager.getAccount()
        var hasTopLevelHeater = false
        // check if the user can display the geoloc
        val devices = DeviceHelper.getI2GGroupedByPlace()
        for (device in devices) {
            if (device.getNativeFunctionalLevelState() == EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel.TOP) {
                hasTopLevelHeater = true
                break
            }
        }
        return hasTopLevelHeater && account?.getGAMCountry()?.authorizedFunctions?.isGeolocationActivated ?: false
    }

    // Update the indicator badge number
    private fun updateIndicatorBadge() {
        // Example: with 3 devices not in a room the badge is shown with "3"; with 0 or fewer it is
        // hidden. Nothing happens until the adapter has supplied the badge view.
        val devicesNotInRoomCount = DeviceHelper.getDevicesNotInARoom()
        mBadgeTxt?.let {
            if (devicesNotInRoomCount > 0) {
                it.visibility = View.VISIBLE
                it.text = "$devicesNotInRoomCount"
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Pops the host's back stack before starting the new screen; the host must be a
     * DefaultActivity. Exceptions thrown while building or starting the intent are printed and
     * swallowed, so the menu stays usable.
     */
    private fun updateFragment() {
        activity?.let {
            (it as DefaultActivity).popBackStack()

            try {
                val intent = when (mSelectedMenu) {
                    MenuItems.PROFILE -> Intent(it, ProfileActivity::class.java)
                    MenuItems.PLACES -> {
                        val i = Intent(it, PlacesListActivity::class.java)
                        i.putExtra("isPairing", false)
                        i
                    }
                    MenuItems.DEVICES -> Intent(it, SettingsDevicesActivity::class.java)
                    MenuItems.DISPLAY -> Intent(it, DisplayActivity::class.java)
                    MenuItems.TUTORIALS -> Intent(it, TutorialsActivity::class.java)
                    MenuItems.ASSISTANCE -> {
                        // Analytics are logged every time this entry opens, including after
                        // restore and the automatic opening on tablets.
                        AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ASSISTANCE_CONTACT)
                        Intent(it, AssistanceActivity::class.java)
                    }
                    MenuItems.PATCH_NOTE -> Intent(it, PatchNoteActivity::class.java)
                    MenuItems.GOOGLE_ASSISTANT -> {
                        AnalyticsManager.getInstance().logEvent(AnalyticsEvent.COMMANDE_VOCALE)
                        Intent(it, GoogleAssistantActivity::class.java)
                    }
                }

                it.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts from onResume to onPause, so device events only arrive while the
        // fragment is in front. The full redraw picks up notification flags that may have changed
        // in the screens opened from here.
        DeviceManager.getInstance().registerListener(this)
        mSettingsMenuAdapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        DeviceManager.getInstance().unregisterListener(this)
    }

    /**
     * Every device event recounts the devices not in a room for the badge; the other listener
     * callbacks below do nothing.
     */
    override fun onDeviceEvent(deviceUrls: MutableList<String>) {
        updateIndicatorBadge()
    }

    override fun onDeviceStateChanged(
        deviceUrl: String,
        deviceStates: MutableList<DeviceState>
    ) {
    }

    override fun onDeviceRemoved(deviceUrl: String) {}

    override fun onDeviceCreated(deviceUrl: String) {}

    override fun onDeviceUpdated(deviceUrl: String) {}

    /**
     * Declaration order sets the phone menu order and the ordinals passed to the adapter. By
     * default, entries show no notification and no badge; only the overrides below change that.
     */
    enum class MenuItems(@StringRes val stringResource: Int, @DrawableRes val icon: Int) {
        PROFILE(R.string.settings_menu_profile, R.drawable.icon_settings_profile) {
            override fun isBadge(): Boolean {
                return true
            }

            override fun hasNotification(): Boolean {
                // The profile entry is flagged while the account is not activated.
                return !ATAccountManager.isAccountActivated()
            }
        },
        PLACES(R.string.settings_menu_rooms_list, R.drawable.icon_settings_places),
        DEVICES(R.string.settings_menu_devices, R.drawable.icon_settings_devices),
        DISPLAY(R.string.settings_menu_display, R.drawable.ic_affichage),
        TUTORIALS(R.string.settings_menu_tutorial, R.drawable.icon_settings_scenarios) {
            override fun hasNotification(): Boolean {
                // Flagged only while neither tutorial key has been seen; TutorialsFragment marks
                // both as seen when it opens.
                return !NewFeatureManager.hasSeenFeature("keyTutorialsFirstTime")
                        && !NewFeatureManager.hasSeenFeature("keyTariffFirstTime")
            }
        },
        ASSISTANCE(R.string.settings_menu_assistance, R.drawable.ic_question),
        PATCH_NOTE(R.string.settings_menu_patch_note, R.drawable.ic_information) {
            override fun hasNotification(): Boolean {
                return !NewFeatureManager.hasSeenFeature("keyPatchNote")
            }
        },
        GOOGLE_ASSISTANT(R.string.voice_command, R.drawable.ic_mic) {
            override fun hasNotification(): Boolean {
                return !NewFeatureManager.hasSeenFeature("keyGoogleAssistantFirstTime")
            }
        };

        open fun hasNotification(): Boolean {
            return false
        }

        open fun isBadge(): Boolean {
            return false
        }
    }

    companion object {

        const val TAG = "SettingsFragment"
    }

}
