/*
 * Lets the user toggle notification types, shows a banner when system notifications are off and
 * opens the system notification settings for this app. Each toggle is written into the adapter's
 * notificationTypes map, which is the only state later sent to the server. Turning off a type that
 * has a disable message shows a snackbar, which can be suppressed for good, and its cancel action
 * sets the type back to enabled. onResume refreshes the banner. onPause sends the map as tags
 * through a device-registration call, but only when system notifications are on, the map is
 * non-empty, credentials exist and both guid and token are present.
 */
package com.drarefen.atlantic.fragments.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.adapters.NotificationsAdapter
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.notification.NotificationSoapManager
import com.drarefen.atlantic.middleware.model.NotificationTag
import com.drarefen.atlantic.views.CustomSnackBar

import java.io.Serializable

class NotificationsFragment : DefaultFragment() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: NotificationsAdapter
    private lateinit var mNotificationsEnabledLayout: LinearLayout
    private lateinit var mLottieAnimationView: LottieAnimationView
    private lateinit var mParametersBtn: Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.settings_menu_notifications))
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mNotificationsEnabledLayout = view.findViewById(R.id.notification_enabled_layout)
        mLottieAnimationView = view.findViewById(R.id.lottie_animationView)
        mParametersBtn = view.findViewById(R.id.parameters_button)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context)
        mAdapter = NotificationsAdapter(
            context = mRecyclerView.context,
            listener = object : NotificationsAdapter.OnNotificationClickListener {
                override fun onNotificationClick(
                    type: NotificationSoapManager.NotificationType,
                    position: Int,
                    enabled: Boolean
                ) {
                    // A disableDesc of -1 means the type has no message, and the snackbar is only
                    // shown when a type is turned off.
                    if (!enabled && type.disableDesc != -1) {
                        showDisableSnackBar(type)
                    }
                    // The map is updated at once even while the snackbar is open, and a later
                    // cancel overwrites this value with true.
                    mAdapter.notificationTypes[type] = enabled
                }
            }
        )
        mRecyclerView.adapter = mAdapter

        mParametersBtn.setOnClickListener {
            val packageName = activity?.packageName
            val intent = Intent().apply {
                // The older "app_package"/"app_uid" extras and the newer EXTRA_APP_PACKAGE key are
                // all set, so the same intent serves old and new system settings screens.
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", packageName)
                // The cast to Serializable? picks the Serializable overload of putExtra, so the
                // uid is null when there is no activity.
                putExtra("app_uid", activity?.applicationInfo?.uid as Serializable?)
                putExtra("android.provider.extra.APP_PACKAGE", packageName)
            }
            startActivity(intent)
        }
    }

    private fun showDisableSnackBar(type: NotificationSoapManager.NotificationType) {
        val messageKey = type.toString()
        // The type's toString is the key, so once the checkbox was saved for a type, that type's
        // message is never shown again.
        if (SnackBarHelper.hasSeenMessage(messageKey))
            return

        // This flag is set while the snackbar is up and cleared by both its action and its cancel
        // path.
        mAdapter.disableClick = true

        val snackBar = SnackBarHelper.getHideableSnackBar(
            messageKey,
            type.disableDesc,
            object : CustomSnackBar.OnCustomSnackBarActionListener {
                override fun onSnackBarActionClick(view: View, isCheckboxChecked: Boolean) {
                    if (isCheckboxChecked) {
                        SnackBarHelper.saveToPreference(messageKey)
                    }
                    mAdapter.disableClick = false

                }

                override fun onSnackBarCancelClick(view: View) {
                    // Cancel undoes the earlier toggle by setting the type back to enabled, and it
                    // does not save the seen-message preference.
                    mAdapter.notificationTypes[type] = true
                    mAdapter.disableClick = false

                }
            }
        )
        snackBar.setView(mRecyclerView).show()
    }

    /**
     * Reads whether notifications are enabled at system level and treats a missing context as
     * disabled. As a side effect it hides the banner or shows it and plays its animation.
     */
    private fun areNotificationsEnabled(): Boolean {
        val notificationsEnabled = context?.let { NotificationManagerCompat.from(it).areNotificationsEnabled() } == true

        mNotificationsEnabledLayout.visibility = if (notificationsEnabled) View.GONE else View.VISIBLE

        if (!notificationsEnabled)
            mLottieAnimationView.playAnimation()

        return notificationsEnabled
    }

    /**
     * Checking on every resume updates the banner after the user comes back from the system
     * settings screen.
     */
    override fun onResume() {
        super.onResume()
        areNotificationsEnabled()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen is the only point where the toggled choices are pushed to the server.
        updateSetup()
    }

    private fun updateSetup() {
        // No sync happens while system notifications are off, so toggles made in that state are
        // not sent unless a later pause finds them on.
        if (!areNotificationsEnabled())
            return

        val userGuid = NotificationSoapManager.getInstance().guid
        val fcmToken = NotificationSoapManager.getInstance().fcmToken
        val tags = ArrayList<NotificationTag>()

        // An empty map means there are no tags, so no registration call is made.
        if (mAdapter.notificationTypes.isEmpty())
            return

        // Each map entry becomes a NotificationTag of the type's string and its flag, so a type
        // switched off yields a tag with false.
        tags.addAll(mAdapter.notificationTypes.map { NotificationTag(it.key.toString(), it.value) })


        // The call only runs when credentials exist and both guid and token are non-null.
        // Otherwise it is skipped without any message.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            ifNotNull(userGuid, fcmToken) { guid, token ->
                NotificationSoapManager.getInstance().startCreateOrUpdateDeviceRegistration(
                    userId, gatewayId, guid, token, tags, null
                )
            }
        }
    }
}
