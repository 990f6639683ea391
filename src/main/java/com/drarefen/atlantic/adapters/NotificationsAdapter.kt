/*
 * Lists every notification type with an on/off switch and reports each change to the caller. The
 * constructor reads each type's current state from the NotificationSoapManager instance into
 * notificationTypes, and getItemCount and onBindViewHolder both work from that map. Each holder
 * forwards its switch changes to the shared OnNotificationClickListener with its type and
 * position. Setting disableClick rebinds every row so that each row's clickable_view is shown or
 * hidden.
 */
package com.drarefen.atlantic.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.middleware.manager.notification.NotificationSoapManager

class NotificationsAdapter(
    val context: Context,
    val listener: OnNotificationClickListener
) :
    RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder>() {

    /**
     * Filled once in init. Flipping a switch calls the listener but does not write back here, so a
     * rebind shows the stored value until this map is changed.
     */
    val notificationTypes =
        hashMapOf<NotificationSoapManager.NotificationType, Boolean>()
    var disableClick: Boolean = false
        set(value) {
            field = value
            // Rows read disableClick only in onBindViewHolder, so every row is marked changed for
            // the new value to show.
            notifyItemRangeChanged(0, itemCount)
        }

    init {
        NotificationSoapManager.NotificationType.values().forEach {
            notificationTypes[it] =
                NotificationSoapManager.getInstance().isNotificationEnabledForType(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification_type, parent, false)
        return NotificationsViewHolder(
            view,
            listener
        )
    }

    override fun onBindViewHolder(holder: NotificationsViewHolder, position: Int) {
        // Row order is the HashMap's iteration order, not the enum's declaration order. elementAt
        // walks the entries from the start on every bind.
        val item = notificationTypes.iterator().asSequence().elementAt(holder.adapterPosition)
        holder.bind(item.key, item.value, disableClick)
    }

    override fun getItemCount(): Int = notificationTypes.size

    interface OnNotificationClickListener {
        fun onNotificationClick(notificationType: NotificationSoapManager.NotificationType, position: Int, enabled: Boolean)
    }

    class NotificationsViewHolder(
        view: View,
        val listener: OnNotificationClickListener
    ) : RecyclerView.ViewHolder(view),
        CompoundButton.OnCheckedChangeListener {

        private val titleTxt: TextView =
            view.findViewById(R.id.title_textView)

        private val descTxt: TextView =
            view.findViewById(R.id.desc_textView)

        private val notificationSwitch: Switch =
            view.findViewById(R.id.notification_switch)

        private val clickableView: View =
            view.findViewById(R.id.clickable_view)

        /**
         * Set by bind and read by onCheckedChanged, so a holder must be bound before its switch
         * can report.
         */
        private lateinit var notificationType: NotificationSoapManager.NotificationType

        init {
            notificationSwitch.setOnCheckedChangeListener(this)
        }

        fun bind(notificationType: NotificationSoapManager.NotificationType, enabled: Boolean, disableClick: Boolean) {
            this.notificationType = notificationType
            titleTxt.setText(notificationType.title)
            descTxt.setText(notificationType.desc)
            clickableView.visibility = if(disableClick) View.VISIBLE else View.GONE
            // The listener is detached around this assignment so that binding does not call
            // onCheckedChanged when the reused switch held a different value.
            notificationSwitch.setOnCheckedChangeListener(null)
            notificationSwitch.isChecked = enabled
            notificationSwitch.setOnCheckedChangeListener(this)
        }

        override fun onCheckedChanged(button: CompoundButton?, enabled: Boolean) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current
            // adapter position, such as while a layout update is pending.
            listener.onNotificationClick(notificationType, adapterPosition, enabled)
        }
    }
}
