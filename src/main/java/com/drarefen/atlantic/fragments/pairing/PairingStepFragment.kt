/*
 * Base for pairing screens that host the individual steps as child fragments in R.id.container and
 * show overall progress on a shared bar. Each added step gets the same listener, through which it
 * reports progress and asks to add or pop child fragments, so the child back stack holds the steps
 * in order. On tablets, each back stack change paints the newest child's view white after its next
 * layout pass.
 */
package com.drarefen.atlantic.fragments.pairing

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment

/**
 * Base class hosting the pairing step fragments as child fragments
 *
 */
abstract class PairingStepFragment : DefaultFragment() {
    /**
     * Null by default; subclasses provide it, and every use is null-safe. It must be set before
     * onActivityCreated for the maximum of 1000 to be applied.
     */
    open var progressBar: ProgressBar? = null
    private var progressAnimator: ObjectAnimator? = null

    /**
     * A single listener instance is shared by every step, routing its calls into this fragment's
     * progress and child back stack.
     */
    private val onStepUpdatedListener = object : PairingFragment.Listener {
        override fun onStepUpdated(progress: Int, duration: Int) {
            updateProgress(progress, duration)
        }

        override fun addFragment(fragment: PairingFragment) {
            addChildFragment(fragment)
        }

        override fun popFragment(tag: String, flags: Int) {
            childFragmentManager.popBackStack(tag, flags)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Progress values are multiplied by 10 against this maximum, so a step reporting 50 sets
        // the bar to 500 of 1000, and 100 fills it.
        progressBar?.max = 1000
        if (Atlantic.isTablet) {
            //Add the back stack listener
            childFragmentManager.addOnBackStackChangedListener {
                // give the current fragment a white background once laid out
                val fragments: List<Fragment> = childFragmentManager.fragments
                // Takes the most recently added child from the fragment list.
                val fragment: Fragment? = fragments.last()
                fragment?.view?.apply {
                    viewTreeObserver?.addOnGlobalLayoutListener(
                            object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // Unregisters itself on the first layout callback, so the
                                    // background is set once per back stack change.
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    setBackgroundColor(Color.WHITE)
                                }
                            })
                }
            }
        }
    }

    /**
     * Error steps hide the bar and use their own title, while normal steps keep the host's title.
     * Each step goes on the back stack under its fragmentTag, which popFragment can later pop to
     * by name.
     */
    open fun addChildFragment(fragment: PairingFragment, isError: Boolean = false) {
        fragment.setOnStepUpdatedListener(onStepUpdatedListener)
        progressBar?.visibility = if (isError) View.GONE else View.VISIBLE
        updateToolbarTitle(if (isError) fragment.fragmentTitle else this.fragmentTitle, !isError)
        childFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.container, fragment)
                .addToBackStack(fragment.fragmentTag)
                .commit()
    }

    /**
     * Ignored once the fragment is detached. Any running animation is cancelled first, so two
     * animators never drive the bar at once. A zero or negative duration sets the value at once;
     * otherwise the bar animates from its current value to the target with deceleration.
     */
    protected fun updateProgress(progress: Int, duration: Int) {
        if (!isAdded)
            return
        progressAnimator?.cancel()
        if (duration <= 0)
            // There is no animation
            progressBar?.progress = progress * 10
        else {
            progressBar?.run {
                progressAnimator = ObjectAnimator.ofInt(this, "progress", this.progress, progress * 10).apply {
                    this.duration = duration.toLong()
                    interpolator = DecelerateInterpolator()
                    start()
                }
            }
        }
    }

    /**
     * With exactly one step on the back stack, it returns true and pops nothing. With more, it
     * pops the top step inclusively and returns false, and with none it returns false without
     * popping.
     */
    override fun onBackPressed(): Boolean {
        return if (childFragmentManager.backStackEntryCount != 1) {
            if (childFragmentManager.backStackEntryCount >= 1) {
                //Remove the current fragment
                val last = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
                childFragmentManager.popBackStack(last.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            false
        } else {
            true
        }
    }
}
