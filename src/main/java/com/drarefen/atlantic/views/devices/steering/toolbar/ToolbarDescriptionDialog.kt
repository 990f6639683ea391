/*
 * Builds a modal legend of toolbar icons. For every action of every group, it adds a horizontal
 * row holding the tinted icon and its description to the container of dialog_toolbar_description.
 * Rows appear in list order, and the spacing before each row marks where a new group starts. The
 * dialog closes only through its OK button.
 */
package com.drarefen.atlantic.views.devices.steering.toolbar

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.dp2px
import com.drarefen.atlantic.models.ToolbarActionGroup

/**
 * Dialog containing a list of the toolbar icons with their description.
 */
class ToolbarDescriptionDialog(context: Context, actionGroups: List<ToolbarActionGroup>) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_toolbar_description)
        // With cancelling off, back presses and outside touches leave the dialog open; only the OK
        // handler dismisses it.
        setCancelable(false)

        findViewById<Button>(R.id.ok_button).setOnClickListener { dismiss() }

        val container = findViewById<LinearLayout>(R.id.container)
        // Clears whatever the layout placed in the container, so it holds only the generated rows.
        container.removeAllViews()

        // For each group of Action items
        for ((groupIndex, actionGroup) in actionGroups.withIndex()) {
            // For each action item
            for ((actionIndex, action) in actionGroup.actions.withIndex()) {
                val actionContainer = LinearLayout(context)
                actionContainer.orientation = LinearLayout.HORIZONTAL
                actionContainer.gravity = Gravity.CENTER_VERTICAL

                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // The first row of every group after the first gets 40dp and all others get 12dp;
                // for example, heating (2 actions) then light (2) gives 12, 12, 40, 12.
                val topMargin = if (groupIndex > 0 && actionIndex == 0) 40.0f else 12.0f
                layoutParams.setMargins(0, dp2px(context, topMargin), 0, 0)
                actionContainer.layoutParams = layoutParams

                // Add the Action icon
                val iconImg = ImageView(context)
                val iconSize = dp2px(context, 24.0f)
                iconImg.layoutParams = layoutParams
                iconImg.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
                iconImg.setImageResource(action.icon)
                // iconTint goes through ContextCompat.getColor, so it has to be a color resource
                // id, not a color value.
                iconImg.setColorFilter(ContextCompat.getColor(context, action.iconTint))

                // Add description
                val descriptionTxt = TextView(context)
                val leftMargin = dp2px(context, 16.0f)
                val textParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                textParams.setMargins(leftMargin, 0, 0, 0)
                descriptionTxt.layoutParams = textParams
                // A missing string resource is logged, and the row is still added with an empty
                // description.
                try {
                    descriptionTxt.setText(action.description)
                } catch (ex: Resources.NotFoundException) {
                    ex.printStackTrace()
                }

                descriptionTxt.textSize = 15f
                descriptionTxt.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_color))

                actionContainer.addView(iconImg)
                actionContainer.addView(descriptionTxt)
                container.addView(actionContainer)
            }
        }
    }
}
