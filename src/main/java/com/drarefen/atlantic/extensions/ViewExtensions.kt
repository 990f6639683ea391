/*
 * Extension functions for Android views that build animators, switch visibility, tint icons and
 * animate ConstraintLayout visibility changes. Most functions only configure and return an
 * Animator, so the caller must start it. The ConstraintLayout helpers clone the layout's current
 * constraints into a ConstraintSet, change visibilities and apply the set inside a delayed
 * transition. The plain top-level functions near the end give Java callers the same behaviour with
 * the view passed as an argument.
 */
package com.drarefen.atlantic.extensions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.daimajia.androidanimations.library.Techniques
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.R
import com.drarefen.atlantic.utils.AnimationUtils
import android.content.res.ColorStateList

/**
 * Each dp value is converted with the context's dp2px, because setPadding takes pixels.
 */
fun View.setDpPadding(dpLeft: Int, dpTop: Int, dpRight: Int, dpBottom: Int) {
    setPadding(
        context.dp2px(dpLeft), context.dp2px(dpTop),
        context.dp2px(dpRight), context.dp2px(dpBottom)
    )
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Throws ClassCastException unless the layout params are MarginLayoutParams. The animation runs
 * from the current marginStart in pixels to the converted target.
 */
fun View.marginStartTo(start: Float): Animator {
    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
    val animator = ValueAnimator.ofInt(
        layoutParams.marginStart,
        context.dp2px(start)
    )

    // The params are read again on every frame, so a params object replaced during the animation
    // is still updated.
    animator.addUpdateListener {
        (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = it.animatedValue as Int
            // Assigning the params back to the view is what triggers a new layout. Changing the
            // field alone would not move the view.
            this@marginStartTo.layoutParams = this
        }
    }

    return animator
}

/**
 * Works the same way as marginStartTo, but on topMargin.
 */
fun View.marginTopTo(top: Float): Animator {
    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
    val animator = ValueAnimator.ofInt(
        layoutParams.topMargin,
        context.dp2px(top)
    )

    animator.addUpdateListener {
        (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = it.animatedValue as Int
            this@marginTopTo.layoutParams = this
        }
    }

    return animator
}

fun View.rightTo(to: Int): Animator {
    // The right edge is animated as an int property named "right". The addOnEndAnimation block
    // then copies the final bounds into the layout width, so the next layout pass keeps the new
    // size.
    return ObjectAnimator.ofInt(this, "right", right, to).addOnEndAnimation {
        layoutParams = layoutParams.apply {
            width = right - left
        }
    }
}

fun View.leftTo(to: Int): Animator {
    // Mirrors rightTo for the left edge. The width is again taken from the final bounds.
    return ObjectAnimator.ofInt(this, "left", left, to).addOnEndAnimation {
        layoutParams = layoutParams.apply {
            width = right - left
        }
    }
}

fun View.yTo(to: Float): ObjectAnimator {
    return ObjectAnimator.ofFloat(this, View.Y, y, to)
}

fun View.xTo(to: Float): ObjectAnimator {
    return ObjectAnimator.ofFloat(this, View.X, x, to)
}

fun View.widthTo(to: Int): Animator {
    // Starts from the measured width, not from the params. The first frame therefore replaces
    // MATCH_PARENT or WRAP_CONTENT with a fixed pixel width. Values are truncated: from 100 to 301
    // at fraction 0.5, the width is 200.
    val animator = ValueAnimator.ofFloat(width.toFloat(), to.toFloat())
    animator.addUpdateListener {
        layoutParams = layoutParams.apply { width = (it.animatedValue as Float).toInt() }
    }
    return animator
}

fun View.heightTo(to: Int): Animator {
    val animator = ValueAnimator.ofFloat(height.toFloat(), to.toFloat())
    animator.addUpdateListener {
        layoutParams = layoutParams.apply { height = (it.animatedValue as Float).toInt() }
    }
    return animator
}

/**
 * Returns false when the layout has no EditText, so such a layout never counts as empty.
 */
fun TextInputLayout.isEmpty() = editText?.text?.isEmpty() ?: false

fun AppCompatImageView.initWithIcon(
    @DrawableRes icon: Int, selectedColor: Int, unselectedColor: Int,
    isSelected: Boolean, isLeft: Boolean
) {
    // On API 21 and up, tint lists colour the image and background the view already has. The icon
    // and isLeft arguments are read only in the else branch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, if (isSelected) selectedColor else unselectedColor)
        )
        backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, if (isSelected) R.color.colorPrimary else R.color.white)
        )
    } else {
        // Tint lists are not available here, so tint wrapped copies of the drawables instead
        ContextCompat.getDrawable(context, icon)?.mutate()?.let { drawable ->
            val color = ContextCompat.getColor(context, if (isSelected) selectedColor else unselectedColor)
            // Drawables loaded from resources can share state. Mutating keeps this tint from
            // changing other users of the same drawable.
            val wrapped = DrawableCompat.wrap(drawable).mutate()
            DrawableCompat.setTint(wrapped, color)
            setImageDrawable(wrapped)
        }

        // The toggle background depends on which side the view sits. It is primary-coloured when
        // selected and white otherwise.
        ContextCompat.getDrawable(
            context,
            if (isLeft) R.drawable.background_toggle_left else R.drawable.background_toggle_right
        )?.mutate()?.let { background ->
            val color = ContextCompat.getColor(context, if (isSelected) R.color.colorPrimary else R.color.white)
            val wrapped = DrawableCompat.wrap(background).mutate()
            DrawableCompat.setTint(wrapped, color)
            this.background = wrapped
        }
    }
}

fun TextView.underline() {
    // OR keeps the paint's other flags and only adds the underline bit.
    paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
    paint.isAntiAlias = true
}

fun ConstraintLayout.showDescription(
    show: Boolean,
    infoIcon: TextView,
    cardView: CardView,
    descTxt: TextView? = null
) {
    val set = ConstraintSet()
    set.clone(this)
    val transition = AutoTransition().apply {
        duration = 150L
        interpolator = DecelerateInterpolator()
    }

    // Showing the description shrinks the info icon to 0. Hiding it scales the icon back to 1.
    val scale = if (show) 0f else 1f
    AnimatorSet().apply {
        duration = 300L
        interpolator = if (show) AnticipateInterpolator() else AccelerateDecelerateInterpolator()
        playTogether(
            ObjectAnimator.ofFloat(infoIcon, "scaleX", scale),
            ObjectAnimator.ofFloat(infoIcon, "scaleY", scale)
        )
        // This scale animation runs for 300 ms on its own, outside the 150 ms layout transition
        // below.
        start()
    }

    set.setVisibility(cardView.id, if (show) View.VISIBLE else View.GONE)
    // INVISIBLE keeps the description's space in the layout while the card is shown, so the
    // surrounding views do not jump.
    descTxt?.let { set.setVisibility(it.id, if (show) View.INVISIBLE else View.VISIBLE) }

    // beginDelayedTransition must come before applyTo, so that the transition captures the old
    // layout as its start state.
    TransitionManager.beginDelayedTransition(this, transition)
    set.applyTo(this)
}

fun ImageView.setActionToolbarIconColor(
    @ColorRes activeColor: Int = R.color.colorPrimary,
    @ColorRes inactiveColor: Int = R.color.home_disabled_mode_color,
    predicate: () -> Boolean
) {
    // The predicate is called once, when the filter is set. Later changes are not picked up unless
    // this is called again.
    setColorFilter(
        ContextCompat.getColor(
            context,
            if (predicate()) activeColor else inactiveColor
        ), PorterDuff.Mode.SRC_ATOP
    )
}

fun View.reveal(
    centerX: Int,
    centerY: Int,
    width: Int = getWidth(),
    height: Int = getHeight(),
    offset: Float = 1f
): Animator {
    // The view becomes visible right away, before the returned animator is started.
    visibility = View.VISIBLE
    val animator = if (ViewCompat.isAttachedToWindow(this)) {
        // The radius is the diagonal of the scaled size. For example, 300 by 400 with offset 1
        // gives 500, which covers a reveal from one corner.
        val radius = Math.hypot(width * offset.toDouble(), height * offset.toDouble()).toFloat()
        ViewAnimationUtils.createCircularReveal(this, centerX, centerY, 0f, radius)
    } else {
        // A circular reveal needs a view attached to a window. A detached view gets a placeholder
        // 0-to-1 animator, so callers still receive an Animator with the same duration.
        ValueAnimator.ofInt(0, 1)
    }
    animator.duration = 400L
    return animator
}

fun View.alphaTo(to: Float): Animator = ObjectAnimator.ofFloat(this, View.ALPHA, alpha, to).apply {
    duration = 200L
}

fun View.scaleTo(to: Float): Animator {
    // Both animations start from the current scale, so a change in progress continues without a
    // jump.
    val scaleX = ObjectAnimator.ofFloat(this, "scaleX", scaleX, to)
    val scaleY = ObjectAnimator.ofFloat(this, "scaleY", scaleY, to)

    return AnimatorSet().apply {
        duration = 200L
        playTogether(scaleX, scaleY)
    }
}

fun View.bounceInversed(): Animator {
    // Dips to 0.8 and back to 1 within the set's 200 ms. bounce does the same but overshoots to
    // 1.2.
    val scaleX = ObjectAnimator.ofFloat(this, "scaleX", this.scaleX, 0.8f, 1f)
    val scaleY = ObjectAnimator.ofFloat(this, "scaleY", this.scaleY, 0.8f, 1f)

    return AnimatorSet().apply {
        duration = 200L
        playTogether(scaleX, scaleY)
    }
}

fun View.bounce(): Animator {
    val scaleX = ObjectAnimator.ofFloat(this, "scaleX", this.scaleX, 1.2f, 1f)
    val scaleY = ObjectAnimator.ofFloat(this, "scaleY", this.scaleY, 1.2f, 1f)

    return AnimatorSet().apply {
        duration = 200L
        playTogether(scaleX, scaleY)
    }
}

fun View.fadeOut(): ObjectAnimator {
    // Always starts from full opacity, whatever the current alpha is. The view is made GONE
    // through addOnEndAnimation.
    val fadeOut = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f)
    fadeOut.addOnEndAnimation {
        visibility = View.GONE
    }
    return fadeOut
}

fun View.fadeIn(): ObjectAnimator {
    // The view is made visible before alpha starts from 0. No duration is set, so the Animator
    // default applies.
    visibility = View.VISIBLE
    val fadeIn: ObjectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
    return fadeIn
}

/**
 * The same as [View.gone], [View.invisible], [View.visible], [View.fadeIn], [View.fadeOut] and
 * [TextView.underline], called with the view as argument.
 */
@JvmName("goneView") fun gone(view: View) = view.gone()
/**
 * Each extension compiles to a static method with the same JVM signature as its wrapper, so the
 * JvmName values keep the two apart.
 */
@JvmName("invisibleView") fun invisible(view: View) = view.invisible()
@JvmName("visibleView") fun visible(view: View) = view.visible()
@JvmName("fadeInView") fun fadeIn(view: View) = view.fadeIn()
@JvmName("fadeOutView") fun fadeOut(view: View) = view.fadeOut()
@JvmName("underlineView") fun underline(textView: TextView) = textView.underline()

fun View.startHideTechnique(techniques: Techniques, duration: Int) {
    // The view is made visible before AnimationUtils runs the hide technique on it.
    visibility = View.VISIBLE
    AnimationUtils.startHideTechnique(this, techniques, duration)
}

fun View.startDisplayTechnique(techniques: Techniques, duration: Int) {
    // The view starts invisible and is handed to AnimationUtils to display.
    visibility = View.INVISIBLE
    AnimationUtils.startDisplayTechnique(this, techniques, duration)
}

/**
 * The map pairs a view id with a View visibility constant. With sequential ordering,
 * AutoTransition fades views out, moves views, then fades views in. An empty map applies the
 * cloned constraints unchanged.
 */
fun ConstraintLayout.crossFade(views: Map<Int, Int>, ordering: Int = TransitionSet.ORDERING_SEQUENTIAL) {
    ConstraintSet().apply {
        clone(this@crossFade)
        val transition = AutoTransition().apply {
            this.ordering = ordering
        }

        // The transition is started before any visibility changes, so it records the layout as it
        // was.
        TransitionManager.beginDelayedTransition(this@crossFade, transition)

        views.forEach { (viewId, newVisibility) ->
            setVisibility(viewId, newVisibility)
        }

        applyTo(this@crossFade)
    }
}
