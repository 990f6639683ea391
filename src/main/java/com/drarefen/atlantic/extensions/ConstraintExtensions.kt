/*
 * Animates a card inside this ConstraintLayout between two layouts. Collapsed, the card sits 24dp
 * below bottomAnchor with a small image beside the description. Expanded, the card stretches up to
 * topAnchor's top with a large image above the description, and the optional action view is shown.
 * The current constraints are cloned, edited, then applied under a ChangeBounds transition so the
 * views move instead of jumping.
 */
package com.drarefen.atlantic.extensions

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import com.drarefen.atlantic.R

/**
 * Extension on ConstraintLayout to allow transition between childs in cards
 */
fun ConstraintLayout.pairingExpand(
    expand: Boolean,
    activity: Activity,
    topAnchor: View, bottomAnchor: View,
    cardView: CardView, initialCardHeight: Int,
    childImg: ImageView, descriptionTxt: TextView,
    @StringRes description: Int, actionView: View? = null
) {
    // Cloning keeps every other child's constraints as they are. Only the card, the image, the
    // description, the action view and the arrow view are changed.
    val set = ConstraintSet().apply { clone(this@pairingExpand) }

    // Taken from the current laid-out positions, so the views must already be measured. With
    // topAnchor.top = 200 and cardView.bottom = 900, the expanded height is 700 px.
    val expandedCardHeight = cardView.bottom - topAnchor.top
    val actionViewVisibility = if (expand) View.VISIBLE else View.INVISIBLE

    // Resize and reposition card
    set.constrainHeight(
        cardView.id,
        if (!expand) initialCardHeight else expandedCardHeight
    )
    // The old top link is cleared first so only one of the two anchors applies.
    set.clear(cardView.id, ConstraintSet.TOP)
    if (expand) {
        set.connect(
            cardView.id,
            ConstraintSet.TOP, topAnchor.id,
            ConstraintSet.TOP
        )
    } else {
        set.connect(
            cardView.id,
            ConstraintSet.TOP, bottomAnchor.id,
            ConstraintSet.BOTTOM
        )
    }
    set.setMargin(
        cardView.id, ConstraintSet.TOP,
        if (expand) 0 else activity.dp2px(24f)
    )

    // Rebuild content
    descriptionTxt.text = activity.getString(description)

    // Start building constraints
    set.clear(childImg.id, ConstraintSet.TOP)
    set.clear(childImg.id, ConstraintSet.BOTTOM)
    // When collapsing, the image loses its END link so it sits beside the text. When expanding,
    // END is linked to the parent below.
    if (!expand) set.clear(childImg.id, ConstraintSet.END)

    set.clear(descriptionTxt.id, ConstraintSet.START)
    set.clear(descriptionTxt.id, ConstraintSet.TOP)
    if (expand) {
        set.connect(childImg.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.connect(childImg.id, ConstraintSet.TOP, R.id.expand_imageView, ConstraintSet.BOTTOM)
    } else {
        // Matching both top and bottom to the description centres the collapsed image vertically
        // on the text.
        set.connect(childImg.id, ConstraintSet.TOP, descriptionTxt.id, ConstraintSet.TOP)
        set.connect(childImg.id, ConstraintSet.BOTTOM, descriptionTxt.id, ConstraintSet.BOTTOM)
    }
    set.setMargin(childImg.id, ConstraintSet.TOP, activity.dp2px(if (expand) 8f else 0f))
    // The image is a 120dp square when expanded and a 50dp square when collapsed.
    set.constrainWidth(childImg.id, activity.dp2px(if (expand) 120f else 50f))
    set.constrainHeight(childImg.id, activity.dp2px(if (expand) 120f else 50f))

    if (expand) {
        set.connect(descriptionTxt.id, ConstraintSet.START, cardView.id, ConstraintSet.START)
        // With an action view, the text stops above it. Otherwise the text stops at the card's
        // bottom.
        if (actionView != null) set.connect(descriptionTxt.id, ConstraintSet.BOTTOM, actionView.id, ConstraintSet.TOP)
        else set.connect(descriptionTxt.id, ConstraintSet.BOTTOM, cardView.id, ConstraintSet.BOTTOM)
        set.connect(descriptionTxt.id, ConstraintSet.TOP, childImg.id, ConstraintSet.BOTTOM)
    } else {
        set.connect(descriptionTxt.id, ConstraintSet.START, childImg.id, ConstraintSet.END)
        set.connect(descriptionTxt.id, ConstraintSet.TOP, cardView.id, ConstraintSet.TOP)
        set.connect(descriptionTxt.id, ConstraintSet.BOTTOM, cardView.id, ConstraintSet.BOTTOM)
    }
    set.setMargin(descriptionTxt.id, ConstraintSet.START, activity.dp2px(if (expand) 16f else 12f))
    if (actionView != null) set.setVisibility(actionView.id, actionViewVisibility)
    // The arrow view is turned to -90 degrees when expanded and 90 degrees when collapsed.
    set.setRotation(R.id.expand_imageView, if (expand) -90f else 90f)

    // This must come before applyTo so that the constraint change is recorded as an animated
    // transition.
    TransitionManager.beginDelayedTransition(this, ChangeBounds())
    set.applyTo(this)
}
