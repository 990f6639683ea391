/*
 * Toolbar that inflates its own layout at construction and hosts at most one device action view in
 * a linear container. It also sets the title text and forwards refresh to the hosted view.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.drarefen.atlantic.R

class ActionsToolbar : Toolbar {

    private var actionView: DeviceToolbarActionView<*>? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)


    init {
        LayoutInflater.from(context).inflate(R.layout.actions_toolbar, this)
    }

    /**
     * Clears the container before adding, so a second call replaces the first view. Passing null
     * leaves the container empty and makes refresh do nothing.
     */
    fun initDeviceToolbarActionView(actionView: DeviceToolbarActionView<*>?) {
        this.actionView = actionView
        val layout = findViewById<LinearLayout>(R.id.actions_layout)
        layout.removeAllViews()
        actionView?.let { layout.addView(it) }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.title_textView).text = title
    }

    fun refresh() {
        actionView?.refresh()
    }
}
