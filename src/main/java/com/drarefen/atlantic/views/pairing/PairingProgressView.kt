/*
 * Draws a row of numbered step circles joined by progress bars and ending in a check icon, to show
 * how far a multi-step pairing flow has got. Setting a step count rebuilds the row on a later pass
 * of the container's message queue and then resets to step 0. setStep recolors circles and bars
 * and tells the listener. updateProgress animates one bar and, when it fills, advances to the next
 * step unless an error is flagged. currentStep and hasError are shared state read by every redraw,
 * and one animator at a time drives the bars.
 */
package com.drarefen.atlantic.views.pairing

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.dp2px

class PairingProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "PairingProgressView"
    }

    interface Listener {
        fun onStepChange(newStep: Int)
    }

    private var listener: Listener? = null
    private var stepCount: Int = 0
    /**
     * The JVM getter is renamed so it does not clash with the explicit getCurrentStep function
     * below; the hasError setter is renamed for the same reason against setHasError.
     */
    @get:JvmName("getCurrentStepProp")
    var currentStep: Int = 0
    private val textViews = mutableListOf<TextView>()
    private val progressBars = mutableListOf<ProgressBar>()
    private lateinit var container: LinearLayout
    private var endImg: AppCompatImageView? = null

    private var animator: ObjectAnimator? = null
    private var updateListener: ValueAnimator.AnimatorUpdateListener? = null

    @set:JvmName("setHasErrorProp")
    var hasError: Boolean = false
        set(value) {
            field = value
            // Redraws with the stored step so the current circle and bar switch to or from the
            // error colors at once.
            drawSteps(currentStep)
        }

    fun getCurrentStep() = currentStep

    fun setHasError(hasError: Boolean) {
        this.hasError = hasError
    }

    init {

        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pairing_progress_view, this)
        container = view.findViewById(R.id.container)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setStepCount(stepCount: Int) {
        this.stepCount = stepCount
        // The rebuild is posted, so views and lists still reflect the old count until the
        // container's queue runs; setStep or updateProgress called right after this acts on the
        // old views.
        container.post { updateDisplay() }
    }

    /**
     * Step 0 also stops any running animation and empties every bar. Steps up to stepCount + 1 are
     * accepted, and stepCount means all circles complete and the check icon lit. The listener is
     * called before currentStep is stored, so getCurrentStep inside onStepChange still returns the
     * previous step, and drawSteps colors the bars by that previous step too.
     */
    fun setStep(step: Int) {
        if (step == 0) {
            animator?.removeUpdateListener(updateListener)
            animator?.cancel()
            progressBars.forEach { it.progress = 0 }
        }
        if (step > stepCount + 1) return
        drawSteps(step)
        listener?.onStepChange(step)
        currentStep = step
    }

    /**
     * With stepCount 3 and step 1, circle 0 is complete, circle 1 is in progress (or error), and
     * circle 2 is incomplete with gray text; the check stays incomplete until step equals 3.
     */
    private fun drawSteps(step: Int) {
        for (idx in 0..stepCount + 1) {
            endImg?.let {
                val circleColor =
                    ContextCompat.getColor(context, if (step == stepCount) R.color.pairing_step_complete else R.color.pairing_step_incomplete)
                it.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, if (step == stepCount) R.color.white else R.color.gray))
                val d: Drawable = ContextCompat.getDrawable(context, R.drawable.circle_shape_white)!!
                // mutate keeps the tint from changing other drawables loaded from the same
                // resource.
                var wrapDrawable = DrawableCompat.wrap(d.mutate())
                wrapDrawable?.let {
                    DrawableCompat.setTint(it, circleColor)
                    endImg?.background = wrapDrawable
                }
            }

            // The loop runs to stepCount + 1 and the lists may be empty before updateDisplay has
            // run, so this guard skips indices with no built view.
            if (idx < minOf(stepCount, textViews.size)) {
                // textView Circles
                val circleColor = ContextCompat.getColor(
                    context,
                    when {
                        idx < step -> R.color.pairing_step_complete
                        idx == step -> if (hasError) R.color.error else R.color.pairing_step_in_progress
                        else -> R.color.pairing_step_incomplete
                    })
                val textColor = ContextCompat.getColor(context, if (idx <= step) R.color.white else R.color.gray)
                textViews[idx].setTextColor(textColor)

                val d: Drawable = ContextCompat.getDrawable(context, R.drawable.circle_shape_white)!!
                var wrapDrawable = DrawableCompat.wrap(d.mutate())
                wrapDrawable?.let {
                    DrawableCompat.setTint(it, circleColor)
                    textViews[idx].background = wrapDrawable
                }
            }

            if (idx < minOf(stepCount, progressBars.size)) {
                // progress bars
                val progressDrawable = when {
                    // Bars use currentStep, not step: the bar at that index shows error when
                    // flagged, later bars get the plain progress look, and the rest are complete.
                    idx == currentStep && hasError -> R.drawable.pairing_seekbar_error
                    idx > currentStep -> R.drawable.pairing_seekbar_progress
                    else ->  R.drawable.pairing_seekbar_complete
                }
                setProgressBarProgressColor(progressBars[idx], progressDrawable)
            }
        }
    }

    private fun setProgressBarProgressColor(progressBar: ProgressBar, drawableId: Int) {
        var drawable = ContextCompat.getDrawable(context, drawableId)
        progressBar.progressDrawable = drawable
    }

    /**
     * progress is scaled by 10 against a max of 1000, so 0 to 100 spans the bar; progress 40
     * animates from the bar's current value to 400. An out-of-range step returns with no effect.
     * Any earlier animation is detached and cancelled first, so only one bar animates.
     */
    fun updateProgress(progress: Int, step: Int, duration: Long, onEnd: () -> Unit = {}) {
        if (step >= progressBars.size) return
        val progressBar = progressBars[step]

        val progressDrawable = if (hasError) R.drawable.pairing_seekbar_error else R.drawable.pairing_seekbar_progress
        setProgressBarProgressColor(progressBar, progressDrawable)

        animator?.removeUpdateListener(updateListener)
        animator?.cancel()
        animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, progress * 10).apply {
            setDuration(duration)
            var isEnd = false
            updateListener = ValueAnimator.AnimatorUpdateListener {
                // isEnd makes the completion branch run once even though update callbacks keep
                // arriving at the max value; onEnd only fires when the target reaches 1000, that
                // is, progress 100.
                if (isEnd) return@AnimatorUpdateListener
                val value = it.animatedValue as Int
                if (value >= progressBar.max) {
                    isEnd = true
                    // With an error flagged the step does not advance, but onEnd is still called.
                    if (!hasError) setStep(step + 1)
                    onEnd()
                }
            }.apply {
                addUpdateListener(this)
            }
        }
        animator?.start()
    }

    /**
     * Builds stepCount circle and bar pairs and then the check icon, so with stepCount 3 the row
     * reads 1, bar, 2, bar, 3, bar, check. Circle ids start at 0, bar ids start at 100, and the
     * check takes id stepCount.
     */
    private fun updateDisplay() {
        textViews.clear()
        progressBars.clear()
        endImg = null
        container.removeAllViews()

        for (idx in 0..stepCount) {
            if (idx == stepCount) {
                val checkView = AppCompatImageView(context)
                checkView.id = idx
                checkView.layoutParams = getParams()
                val padding = context.dp2px(8f)
                checkView.setPadding(padding, padding, padding, padding)
                checkView.setImageResource(R.drawable.ic_check)
                endImg = checkView
                container.addView(checkView)
            } else {
                // Circles
                val textView = TextView(context).apply {
                    layoutParams = getParams()
                    gravity = Gravity.CENTER
                    id = idx
                    text = "${idx+1}"
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                }

                // Seek bars
                val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                    id = idx + 100
                    layoutParams = getProgressBarParams()
                    isFocusable = false
                    isIndeterminate = false
                    setPadding(0, 0, 0, 0) // Remove weird padding
                    progressDrawable = ContextCompat.getDrawable(context, R.drawable.pairing_seekbar_progress)
                    setMax(1000)
                }

                textViews.add(textView)
                progressBars.add(progressBar)

                container.addView(textView)
                container.addView(progressBar)
            }
        }

        // The reset is posted so it runs after the new views are attached; it clears progress and
        // notifies the listener with step 0.
        container.post { setStep(0) }
    }

    private fun getParams(): LinearLayout.LayoutParams {
        // Circles and the check icon share this 36dp square.
        val side = context.dp2px(36f)
        return LinearLayout.LayoutParams(side, side)
    }

    private fun getProgressBarParams(): LinearLayout.LayoutParams {
        // Zero width with weight 1 lets the bars share whatever width the fixed 36dp circles leave
        // in a horizontal container.
        return LinearLayout.LayoutParams(0, context.dp2px(8f), 1.0f)
    }
}
