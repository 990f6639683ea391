/*
 * Draws and drives the steering screen for a water-drop hot-water device, turning the device's
 * state into the drop's levels, boost, absence and error views and turning taps, dialogs and snack
 * bars into device actions. init reads the starting state from mDevice, listens to
 * CommandManager's network status to show a loading overlay, and subscribes to the device's
 * left-time and remaining-water streams. Tapping the drop opens an edit mode whose arrows change
 * the requested showers; a 2-second timer or a tap elsewhere closes it and sends the new count.
 * Each action goes through applyAction and is followed by updateDisplay, which does nothing but
 * cache the showers count while isLoading is true.
 */
package com.drarefen.atlantic.views.devices.steering

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils

import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.drarefen.atlantic.R
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProductionWaterDrop
import com.drarefen.atlantic.extensions.addOnEndAnimation
import com.drarefen.atlantic.extensions.fadeIn
import com.drarefen.atlantic.extensions.fadeOut
import com.drarefen.atlantic.extensions.gone
import com.drarefen.atlantic.extensions.invisible
import com.drarefen.atlantic.extensions.prefixZero
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.extensions.visible
import com.drarefen.atlantic.fragments.steering.WaterDropBoostDialogFragment
import com.drarefen.atlantic.fragments.steering.WaterDropDialogFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.CommandManager
import com.drarefen.atlantic.models.ActionGroupWrapper
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.models.NetworkStatus
import com.drarefen.atlantic.utils.DimensionUtils
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.CustomSnackBar
import com.drarefen.atlantic.views.WaterDropView
import com.drarefen.atlantic.views.devices.ModesView
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.models.DHWErrorState

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sqrt

import kotlinx.android.synthetic.main.view_water_drop_steering.view.*

class WaterDropSteeringView : DeviceSteeringView<AtlanticDomesticHotWaterProductionWaterDrop>,
    WaterDropView.OnTimeCountElapsed,
    WaterDropDialogFragment.OnProgrammingAvailableStateChanged,
    WaterDropBoostDialogFragment.OnBoostModeChanged {
    // Rebuilt on every backgroundShade call; the old set is cancelled first so two reveals never
    // run on view3 at once.
    private var shadeAnimation = AnimatorSet()
    // Rebuilt on every arrowsAnimations call, like shadeAnimation, so an unfinished open or close
    // cannot overlap the next one.
    private var arrowsAnimations = AnimatorSet()
    // Shower count the device currently asks for; closeWaterDropEditMode compares the edited level
    // against it to decide whether to send a command.
    private var mRequestedShowers = 0
    private var mRequestedShowersCache = 0
    // Read from mDevice.nbFullShowers only in init, so later updateDisplay calls reuse that first
    // value.
    private var mAvailableShowers = 0
    // Last percentage from the remaining-water stream; -1 means none has arrived yet, and
    // updateDisplay then leaves the drop's percentage untouched.
    private var currentPercentage: Int = -1
    // Boost state last shown; the switch listener compares against it so setting isChecked from
    // updateDisplay does not send a boost command back.
    private var isInBoost = false
    // True between the LOADING and LOADED network events; while set, updateDisplay returns early.
    private var isLoading = false
    // Kept so getLeftTimeBeforeShower subscribes once while it holds a value, and disposed in
    // onDetachedFromWindow.
    private var leftTimeDisposable: Disposable? = null
    private var remainingHotWaterDisposable: Disposable? = null

    // LOLLIPOP is the API level where ViewAnimationUtils.createCircularReveal, used by
    // backgroundShade, became available.
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Assigned only in init, so updateError always works from the error state read when the view
    // started.
    private var errorState: DHWErrorState? = null

    override fun init() {
        mCurrentMode = mDevice.steeringCurrentMode
        mRequestedShowers = getRequestedShowers()
        mRequestedShowersCache = mRequestedShowers
        mAvailableShowers = mDevice.nbFullShowers
        isInBoost = mDevice.isInBoost()
        errorState = mDevice.getErrorState()
        water_drop.listener = this
        underline(boost_text_view)

        // Fires both on user taps and when updateDisplay sets isChecked; the inequality check lets
        // only real changes reach activateDeactivateBoost.
        water_drop_boost.setOnCheckedChangeListener { _, check ->
            if (isInBoost != check) {
                activateDeactivateBoost(check)
            }
        }
        i_am_back_water_drop_text_view.setOnClickListener {
            // Removing a pending ABSENCE_MODE first means fast repeated taps queue one
            // confirmation snack bar, not several.
            mHandler.removeMessages(ABSENCE_MODE)
            mHandler.sendEmptyMessage(ABSENCE_MODE)
        }
        boost_text_view.setOnClickListener {
            showBoostDialog()
        }
        three_point.setOnClickListener {
            showThreePointDialog()
        }

        // LOADING starts the overlay and stamps the time; LOADED hides it, delayed if needed.
        // Example: LOADED 300 ms after LOADING posts the hide about 700 ms later, so the overlay
        // always lasts at least 1000 ms.
        CommandManager.getInstance().getSubject()
            .subscribe { networkStatus ->
                when (networkStatus) {
                    NetworkStatus.LOADING -> {
                        timeFromStarting = System.currentTimeMillis()
                        showHideLoadingScreen(true)
                    }
                    NetworkStatus.LOADED -> {
                        val nowTime = System.currentTimeMillis()
                        val loadingTime = 1000L
                        val differenceTimeLoading = nowTime - timeFromStarting
                        // keep the loading screen shown for at least one second
                        if (differenceTimeLoading < loadingTime) {
                            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                                showHideLoadingScreen(false)
                            }, loadingTime - (System.currentTimeMillis() - timeFromStarting))
                        } else {
                            showHideLoadingScreen(false)
                        }
                    }

                    else -> {

                    }
                }

            }.addTo(disposable)

        // Both stream subscriptions are started last, after the listeners above are in place.
        getLeftTimeBeforeShower()
        getRemainingHotWater()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The two stream subscriptions live outside the shared disposable, so they are released
        // here by hand.
        leftTimeDisposable?.dispose()
        remainingHotWaterDisposable?.dispose()
    }

    // Picks which error UI to show: nothing when errorState is null or the device is not in error,
    // the full-screen layout_main_error for type 0, and the small group_error (faded in when
    // animate is true) for every other type. Both texts get the same message built from the minor
    // code.
    private fun updateError(animate:Boolean) {
        errorState?.let {
            if (mDevice.isInError()) {
                if (it.type == 0) {
                    invisible(group_error)
                    visible(layout_main_error)
                } else {
                    if (animate) {
                        val animatorSet = AnimatorSet()
                        animatorSet.playTogether(
                            fadeIn(img_error) ,
                            fadeIn(text_error),
                            fadeIn(text_error_detail)
                        )
                        animatorSet.start()
                    }  else {
                        visible(group_error)
                    }

                    gone(layout_main_error)
                }
            } else {
                invisible(group_error)
                gone(layout_main_error)
            }

            val message = StringUtils.formatString(
                R.string.waterdrop_error_code,
                Pair("code", it.minor.toString())
            )
            text_error.text = message
            text_error_main.text = message
        } ?: run {
            invisible(group_error)
            gone(layout_main_error)
        }
    }

    // MANUAL mode reads the device's requested showers; every other mode reads
    // numberControlShowerRequest.
    private fun getRequestedShowers(): Int {
        return if (mCurrentMode == DeviceMode.MANUAL) {
            mDevice.getRequestedShowers()
        } else {
            mDevice.numberControlShowerRequest
        }
    }

    private var timeFromStarting = 0L

    // Boost views are hidden while loading and restored after, and isLoading follows show, so
    // updateDisplay is skipped for as long as the overlay is shown.
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun showHideLoadingScreen(show: Boolean) {
        hideShowBoostViews(!show)
        isLoading = if (show) {
            loading_progress.visibility = View.VISIBLE
            true
        } else {
            loading_progress.visibility = View.GONE
            false
        }
    }

    override fun onDeviceModeSetFinish() {
        updateDisplay()
    }

    override fun onSnackBarResultEvent(success: Boolean) {

    }

    // A cancelled snack bar means no LOADED event is coming to clear the overlay, so it is cleared
    // here.
    override fun onSnackBarCancelEvent() {
        showHideLoadingScreen(false)
    }


    // yes true asks for boost on, false for off; the action carries a fresh snack bar that
    // setSnackBarAndApplyAction configures.
    private fun activateDeactivateBoost(yes: Boolean) {
        val actionGroupWrapper = mDevice.getActionForBoost(yes)
            .snackBar(CustomSnackBar())

        setSnackBarAndApplyAction(actionGroupWrapper)
    }

    // Sends a boost that runs from currentDate to boostEnd, both worked out in onBoostChanged.
    private fun activateBoostPlus(currentDate: Date, boostEnd: Date) {
        val actionGroupWrapper = mDevice.getActionForBoost(
            true,
            currentDate,
            boostEnd
        ).snackBar(CustomSnackBar())

        setSnackBarAndApplyAction(actionGroupWrapper)
    }

    private fun activateBoostOffOn() {
        val actionGroupWrapper = mDevice.getActionForBoostOffOn()
            .snackBar(CustomSnackBar())

        setSnackBarAndApplyAction(actionGroupWrapper)
    }

    // Sets the snack bar to an empty success text, a failure text and INDEFINITE duration before
    // sending, then redraws at once so the screen reflects the request.
    internal fun setSnackBarAndApplyAction(actionGroupWrapper: ActionGroupWrapper) {
        actionGroupWrapper.snackBar.setContext(context)
        actionGroupWrapper.snackBar.setSuccessText("")
        actionGroupWrapper.snackBar.setErrorText(resources.getString(R.string.steering_failed_to_send_request))
        actionGroupWrapper.snackBar.setDuration(CustomSnackBar.SnackBarDuration.INDEFINITE)

        applyAction(actionGroupWrapper)
        updateDisplay()
    }

    // Opens the programming dialog with the device URL and its operating range; the dialog reports
    // back through onProgrammingStateChanged.
    private fun showThreePointDialog() {
        val urlDevice = mDevice.deviceUrl
        val range = mDevice.operatingRange
        val waterDropDialogFragment = WaterDropDialogFragment.newInstance(urlDevice, range)
        waterDropDialogFragment.steeringView = this
        showDialog(waterDropDialogFragment)
    }

    // Passes the current boost start and end as epoch milliseconds, null when the device has no
    // date; the dialog reports back through onBoostChanged.
    private fun showBoostDialog() {
        val startTimestamp = mDevice.boostStartDate?.time
        val endTimeStamp = mDevice.boostEndDate?.time
        val waterDropDialogFragment =
            WaterDropBoostDialogFragment.newInstance(startTimestamp, endTimeStamp)
        waterDropDialogFragment.steeringView = this
        showDialog(waterDropDialogFragment)
    }

    // When the view's context is not an AppCompatActivity, every step is null and no dialog is
    // shown. An earlier fragment tagged "dialog" is removed in the same transaction, so at most
    // one such dialog is shown at a time.
    private fun showDialog(waterDropDialogFragment: DialogFragment) {
        val context = context as? AppCompatActivity
        val fragmentTransaction = context?.supportFragmentManager?.beginTransaction()
        val prevDialog = context?.supportFragmentManager?.findFragmentByTag("dialog")
        if (prevDialog != null) {
            fragmentTransaction?.remove(prevDialog)
        }
        fragmentTransaction?.addToBackStack(null)
        fragmentTransaction?.let { waterDropDialogFragment.show(it, "dialog") }
    }

    // Restarts a 2000 ms timer on each arrow tap, so edit mode closes 2 seconds after the last
    // tap; the 1000 ms ticks do nothing.
    private fun addCountDown() {
        // refresh editModeCountDownTimer
        water_drop.editModeCountDownTimer?.cancel()
        water_drop.editModeCountDownTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                closeWaterDropEditMode()
            }

        }.start()
    }

    // Press start time and position, set on ACTION_DOWN and read on ACTION_UP to tell a tap from a
    // long press or drag.
    private var pressStartTime: Long = 0
    private var pressedX = 0f
    private var pressedY = 0f
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning true on ACTION_DOWN is what makes this view receive the matching ACTION_UP.
        when (ev.actionMasked) {

            MotionEvent.ACTION_DOWN -> {
                pressStartTime = System.currentTimeMillis()
                pressedX = ev.x
                pressedY = ev.y
                return true
            }

            MotionEvent.ACTION_UP -> {
                val pressDuration = System.currentTimeMillis() - pressStartTime
                val currentDistance = distance(pressedX, pressedY, ev.x, ev.y)
                // A tap is a press shorter than 2000 ms that moved less than 15 in the unit
                // distance returns; for example, a 500 ms press that moved 4 units counts, a 2.5 s
                // press does not.
                if (pressDuration < MAX_CLICK_DURATION && currentDistance < MAX_CLICK_DISTANCE) {
                    // Raw coordinates are screen-based, matching the getLocationOnScreen bounds
                    // used by isInViewBounds.
                    val xPoint = ev.rawX
                    val yPoint = ev.rawY
                    when {
                        isInViewBounds(xPoint, yPoint, water_drop) -> {
                            // Edit mode opens only in manual mode, outside absence and boost, and
                            // when not already open; the tap is consumed even when those checks
                            // fail.
                            if (!water_drop.isInRequestWaterEditMode && !water_drop.isInAbsence && mDevice.getCurrentDeviceMode() == DeviceMode.MANUAL && !mDevice.isInBoost()) {
                                water_drop.enterEditMode()
                                val animatorSet = AnimatorSet()
                                animatorSet.playTogether(
                                    fadeOut(img_error),
                                    fadeOut(text_error),
                                    fadeOut(text_error_detail),
                                    fadeOut(three_point)
                                )
                                animatorSet.start()
                                // Shade, arrows and temperature text come in as the error views,
                                // menu and boost views fade out; closeWaterDropEditMode reverses
                                // each of these.
                                backgroundShade(true)
                                arrowsAnimations(true)
                                hideShowBoostViews(false)
                                fadeIn(temp_text_view).start()
                            }
                            return true
                        }
                        // elements are visible with water_drop.isInRequestWaterEditMode
                        isInViewBounds(xPoint, yPoint, arrow_up_image_view) -> {
                            // After raising or lowering the level, the touch is not consumed here
                            // and falls through to super.onTouchEvent.
                            water_drop.upGradeDestinations()
                            // refresh editModeCountDownTimer
                            addCountDown()
                        }
                        isInViewBounds(xPoint, yPoint, arrow_down_image_view) -> {
                            water_drop.downGradeDestinations()
                            // refresh editModeCountDownTimer
                            addCountDown()
                        }
                        else -> {
                            // A tap outside the drop and arrows closes edit mode; when edit mode
                            // is not open the close call does nothing.
                            closeWaterDropEditMode()
                            water_drop.editModeCountDownTimer?.cancel()
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    // Closing is guarded by isInRequestWaterEditMode, so the timer, timeCountElapsed and outside
    // taps can all call it safely. A command is sent only when the edited level differs from
    // mRequestedShowers; otherwise the boost views hidden on entry are shown again.
    private fun closeWaterDropEditMode() {
        if (water_drop.isInRequestWaterEditMode) {
            water_drop.exitEditMode()
            updateMenuVisibility(true)
            updateError(true)
            fadeOut(temp_text_view).start()
            backgroundShade(false)
            arrowsAnimations(false)
            // perform action
            if (water_drop.getDestinationBlock() != mRequestedShowers) {
                val actionGroupWrapper = mDevice.setTotalShowers(water_drop.getDestinationBlock())
                val snackBar = CustomSnackBar()
                snackBar.setContext(this.context)
                snackBar.setSuccessText("")
                snackBar.setErrorText(resources.getString(R.string.steering_failed_to_send_request))
                snackBar.setDuration(CustomSnackBar.SnackBarDuration.INDEFINITE)
                applyAction(actionGroupWrapper.snackBar(snackBar))
            } else {
                hideShowBoostViews(true)
            }
            updateDisplay()
        }
    }

    // Returns the straight-line distance between two points, passed through DimensionUtils.px2dp
    // so it matches MAX_CLICK_DISTANCE's unit; any null argument gives 0. Example: (0,0) to
    // (30,40) is 50 px before conversion.
    private fun distance(_x1: Float?, _y1: Float?, _x2: Float?, _y2: Float?): Float {
        val x1 = _x1 ?: return 0F
        val y1 = _y1 ?: return 0F
        val x2 = _x2 ?: return 0F
        val y2 = _y2 ?: return 0F
        return DimensionUtils.px2dp(context, sqrt(((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)).toDouble()).toFloat())
    }

    private fun backgroundShade(isOpen: Boolean) {
        // Avoid unexpected call when the activity has already finished.
        if (!isAttachedToWindow) return
        // Listeners are removed before cancel so a close animation's end listener cannot hide
        // view3 after a new open has started.
        shadeAnimation.removeAllListeners()
        shadeAnimation.cancel()
        shadeAnimation = AnimatorSet()
        val waterDrop = water_drop
        // The reveal centre is the drop's centre in its parent's coordinates: its position plus
        // half its width and height.
        val x = waterDrop.x + waterDrop.width / 2
        val y = waterDrop.y + waterDrop.height / 2
        val animator = if (isOpen) {
            // Opening grows from 0 to the drop's diagonal; a 300 by 400 drop gives hypot(300,400)
            // = 500.
            val finalRadius = hypot(waterDrop.width.toDouble(), waterDrop.height.toDouble()).toFloat()
            ViewAnimationUtils.createCircularReveal(view3, x.toInt(), y.toInt(), 0f, finalRadius).apply { duration = 1000 }.also {
                view3.visibility = View.VISIBLE
            }
        } else {
            // Closing shrinks from the larger side to 0, 400 for a 300 by 400 drop, and view3 is
            // set GONE only once that finishes.
            val initialRadius = max(waterDrop.width.toDouble(), waterDrop.height.toDouble()).toFloat()
            ViewAnimationUtils.createCircularReveal(view3, x.toInt(), y.toInt(), initialRadius, 0f).apply { duration = 1000 }
        }
        shadeAnimation.play(animator)
        if (!isOpen) {
            shadeAnimation.addOnEndAnimation {
                view3.visibility = View.GONE
            }
        }
        shadeAnimation.start()
    }

    private fun arrowsAnimations(isOpen: Boolean) {
        // Avoid unexpected call when the activity has already finished.
        if (!isAttachedToWindow) return
        arrowsAnimations.removeAllListeners()
        arrowsAnimations.cancel()
        arrowsAnimations = AnimatorSet()
        // Opening makes the arrows visible first, then slides them 20 px toward the drop while
        // fading in; closing slides and fades them back and hides them at the end.
        if (isOpen) {
            updateArrows(true)
            val transAnimationUp = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y, ARROWS_ANIMATION_PX_MOVE, 1f
            )
            val transAnimationDown = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y, -ARROWS_ANIMATION_PX_MOVE, 1f
            )
            val alphaAnimation = PropertyValuesHolder.ofFloat(
                View.ALPHA, 0f, 1f
            )
            val animatorArrowUp = ObjectAnimator.ofPropertyValuesHolder(
                arrow_up_image_view, transAnimationUp, alphaAnimation
            ).apply { duration = 1000 }
            // Each play call adds an animator with no before or after link, so both arrows animate
            // at the same time.
            arrowsAnimations.play(animatorArrowUp)

            val animatorArrowDown = ObjectAnimator.ofPropertyValuesHolder(
                arrow_down_image_view, transAnimationDown, alphaAnimation
            ).apply { duration = 1000 }
            arrowsAnimations.play(animatorArrowDown)
        } else {
            val transAnimationUp = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y, 1f, ARROWS_ANIMATION_PX_MOVE
            )
            val transAnimationDown = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y, 1f, -ARROWS_ANIMATION_PX_MOVE
            )
            val alphaAnimation = PropertyValuesHolder.ofFloat(
                View.ALPHA, 1f, 0f
            )
            val animatorArrowUp = ObjectAnimator.ofPropertyValuesHolder(
                arrow_up_image_view, transAnimationUp, alphaAnimation
            ).apply { duration = 1000 }
            arrowsAnimations.play(animatorArrowUp)

            val animatorArrowDown = ObjectAnimator.ofPropertyValuesHolder(
                arrow_down_image_view, transAnimationDown, alphaAnimation
            ).apply {
                duration = 1000
                // The end listener is added to the down-arrow animator only; both animators last
                // 1000 ms, so the arrows are hidden as both finish.
                arrowsAnimations.play(
                    this.addOnEndAnimation {
                        updateArrows(false)
                    }
                )
            }

        }
        arrowsAnimations.start()
    }

    // Local absence always hides both boost views. Otherwise yes controls the boost group, and the
    // boost text is shown only when yes is true and the device is in boost.
    private fun hideShowBoostViews(yes: Boolean) {

        when{
            mDevice.isInLocalAbsence() -> {
                invisible(boost_group)
                invisible(boost_text_view)
            }
            else -> {
                boost_group.visibility = when {
                    yes -> View.VISIBLE
                    else -> View.INVISIBLE
                }

                boost_text_view.visibility = when {
                    yes -> if (!mDevice.isInBoost()) View.INVISIBLE else View.VISIBLE
                    else -> View.INVISIBLE
                }
            }
        }

    }

    private fun updateArrows(yes: Boolean) {
        arrow_up_image_view.visibility = when {
            yes -> View.VISIBLE
            else -> View.INVISIBLE
        }
        arrow_down_image_view.visibility = when {
            !yes -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }

    // Keeps the chosen mode in mSelectedMode and replaces any pending SET_MODE message, so quick
    // repeated choices send one command, for the latest mode.
    override fun onDeviceModeSelected(mode: DeviceMode?) {
        super.onDeviceModeSelected(mode)
        mSelectedMode = mode
        mHandler.removeMessages(SET_MODE)
        mHandler.sendEmptyMessage(SET_MODE)
    }

    @SuppressLint("SetTextI18n")
    override fun updateDisplay() {
        super.updateDisplay()
        if (isLoading) {
            mRequestedShowersCache = mRequestedShowers
            return
        }
        mRequestedShowers = getRequestedShowers()
        water_drop.isInAbsence = mDevice.isInLocalAbsence()
        updateMenuVisibility(false)
        updateError(false)

        val isInBoost = mDevice.isInBoost()
        water_drop.inBoost = isInBoost
        boost_text_view.visibility = when {
            !isInBoost || isLoading -> View.INVISIBLE
            mDevice.isInLocalAbsence() -> View.INVISIBLE
            else          -> View.VISIBLE
        }
        // This is the whole boost span (end minus start), and a
        // missing date counts as 0. Spans under 22 h (79,200,000 ms) show the add-duration prompt;
        // a one-day boost (86,400,000 ms) shows its end time instead.
        val boostDuration = (mDevice.boostEndDate?.time ?: 0) - (mDevice.boostStartDate?.time ?: 0)
        // For any other span, the end date is split into hour, zero-padded minute, day and month
        // (Calendar months are zero-based, hence +1) for the left-time string.
        if (boostDuration < (22*60*60*1000)) {
            boost_text_view.setText(R.string.waterdrop_steering_add_duration)
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = mDevice.boostEndDate
            val strings = listOf(
                Pair("hour", calendar.get(Calendar.HOUR_OF_DAY).toString()),
                Pair("minute", prefixZero(calendar.get(Calendar.MINUTE).toString())),
                Pair("dayOfMonth", prefixZero(calendar.get(Calendar.DAY_OF_MONTH).toString())),
                Pair("month", prefixZero((calendar.get(Calendar.MONTH) + 1).toString()))
            )
            val message = StringUtils.formatString(
                R.string.waterdrop_steering_boost_left_time,
                strings
            )
            boost_text_view.text = message.toUpperCase(Locale.getDefault())
        }
        // Updating the field before setting isChecked makes the switch listener see no change and
        // send nothing.
        this.isInBoost = isInBoost
        water_drop_boost.isChecked = isInBoost
        if (mDevice.isInLocalAbsence()) {
            visible(still_absence_water_drop_text_view)
            visible(i_am_back_water_drop_text_view)
            hideShowBoostViews(false)
            gone(modes_view)
        } else {
            gone(still_absence_water_drop_text_view)
            gone(i_am_back_water_drop_text_view)
            hideShowBoostViews(true)
            visible(modes_view)
            water_drop.setAvailableWater(mAvailableShowers)
            water_drop.setRequestedWater(mRequestedShowers)
            // Restores the last streamed percentage in case the drop was redrawn since
            // getRemainingHotWater last ran.
            if (currentPercentage != -1) {
                water_drop.percentageValue = currentPercentage
            }
            water_drop.inBoost = isInBoost
            if (isInBoost) {
                // In case of boost, use the boost number of showers
                water_drop.stopAnimateDestinationLevels()
                // Modify the current destination level
                water_drop.setRequestedWater(5)
                // Start the animation
                water_drop.startBoostAnimation()
            } else {
                // Stop the animation
                water_drop.stopBoostAnimation(mAvailableShowers)
                // Modify the current destination level
                water_drop.setRequestedWater(mRequestedShowers)
            }
            // Heating outside boost replaces any running boost animation with the
            // destination-level animation.
            if (mDevice.isHeating()) {
                if (!mDevice.isInBoost()) {
                    water_drop.stopBoostAnimation(mAvailableShowers)
                    // Start the animation
                    water_drop.animateDestinationLevels()
                }
            }

        }
    }

    // Subscribes once; the stream is observed on the main thread because it updates views. The
    // values "0" and "--" hide the label; the text is set either way.
    @SuppressLint("SetTextI18n")
    private fun getLeftTimeBeforeShower() {
        if (leftTimeDisposable != null) return
        leftTimeDisposable = mDevice.getLeftTimeSubject()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == "0" || it == "--" ) {
                    gone(next_shower_time_text_view)
                } else {
                    visible(next_shower_time_text_view)
                }
                next_shower_time_text_view.text = StringUtils.formatString(
                    R.string.first_shower_available_in,
                    Pair("time", it)
                )
            }
    }

    // Each remaining-water value sets the drop's reliability and percentage, keeps the percentage
    // for updateDisplay, and re-applies the requested level (5 during boost). An unreliable value
    // shows 0 available showers; stream errors are only printed.
    @SuppressLint("SetTextI18n", "CheckResult")
    private fun getRemainingHotWater() {
        if (remainingHotWaterDisposable != null) return
        remainingHotWaterDisposable = mDevice.remainingHotWaterSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                water_drop.isReliable = it.isReliable
                water_drop.percentageValue = it.percentage
                water_drop.realPercentage = it.percentage
                currentPercentage = it.percentage
                if (mDevice.isInBoost()) {
                    // In case of boost, use the boost number of showers
                    // Modify the current destination level
                    water_drop.setRequestedWater(5)
                } else {
                    // Modify the current destination level
                    water_drop.setRequestedWater(mRequestedShowers)
                }
                if (it.isReliable) {
                    water_drop.setAvailableWater(mAvailableShowers)
                } else {
                    water_drop.setAvailableWater(0)
                }
            }, {
                it.printStackTrace()
            })
    }

    // The three-point menu is hidden in local absence or when programming is not
    // ALLOWED_PROGRAMMING; otherwise it fades in when animate is true, or shows at once.
    private fun updateMenuVisibility(animate: Boolean) {
        if (mDevice.isInLocalAbsence() || mDevice.getProgrammingAvailableState() != AtlanticDomesticHotWaterProductionWaterDrop.ALLOWED_PROGRAMMING) {
            gone(three_point)
        } else {
            when{
                animate -> {
                    fadeIn(three_point).start()
                }
                else -> {visible(three_point)}
            }
        }
    }

    // Tests a screen point against a view's on-screen rectangle, edges included; views that are
    // not VISIBLE and null points return false. Example: a 50 by 40 view at (100,200) contains
    // (150,240), its bottom-right corner.
    private fun isInViewBounds(xPoint: Float?, yPoint: Float?, view: View): Boolean {
        if (view.visibility == View.VISIBLE) {
            val loc = IntArray(2)
            view.getLocationOnScreen(loc)
            val left = loc[0]
            val top = loc[1]
            val right = left + view.width
            val bottom = top + view.height
            // point is inside view bounds
            xPoint?.let {
                yPoint?.let {
                    return if (xPoint < left || xPoint > right || yPoint < top || yPoint > bottom) {
                        // point is outside view bounds
                        false
                    } else {
                        true
                    }
                }
            }
        }
        return false
    }

    // Called by the drop's own timer; the attachment check stops the close animations from
    // starting on a detached view.
    override fun timeCountElapsed(currentBlock: Int) {
        if (isAttachedToWindow) {
            closeWaterDropEditMode()
        }
    }

    // Dims an arrow to half opacity when its limit is reached: maxChanged for the up arrow,
    // minChanged for the down arrow.
    override fun onMinMaxChanged(minChanged: Boolean, maxChanged: Boolean) {
        arrow_up_image_view.alpha = when {
            maxChanged -> 0.5f
            else     -> 1f
        }
        arrow_down_image_view.alpha = when {
            !minChanged -> 1f
            else      -> 0.5f
        }
    }

    // Only an active state sends a command; the flag sent is true just for PACPROG_ELECPROG and
    // false for every other range.
    override fun onProgrammingStateChanged(
        isActive: Boolean,
        operatingRange: EPOSDevicesStates.OperatingRangeState
    ) {
        if (isActive) {
            // Post request
            val actionGroupWrapper = mDevice.getActionForSetOperatingRange(operatingRange == EPOSDevicesStates.OperatingRangeState.PACPROG_ELECPROG)
            // SnackBar
            val snackBar = CustomSnackBar()
            snackBar.setContext(context)
            snackBar.setSuccessText("")
            snackBar.setErrorText(resources.getString(R.string.steering_failed_to_send_request))
            snackBar.setDuration(CustomSnackBar.SnackBarDuration.INDEFINITE)

            // Post action
            applyAction(actionGroupWrapper.snackBar(snackBar))
            updateDisplay()
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SET_MODE -> {
                    val actionGroupWrapper = mDevice.setDeviceMode(mSelectedMode, false)
                    // In manual mode on a CE Wi-Fi device with programming active, the snack bar's
                    // cancel button opens the programming detail screen instead of just closing.
                    if (mSelectedMode == DeviceMode.MANUAL && mDevice.isCEWifi()) {
                        if (mDevice.isProgActive()) {
                            actionGroupWrapper.snackBar.setOnClickListener(object : CustomSnackBar.OnCustomSnackBarActionListener {
                                override fun onSnackBarCancelClick(view: View) {
                                    onProgClick(ModesView.ProgRedirection.DETAIL)
                                }

                                override fun onSnackBarActionClick(
                                    view: View,
                                    isCheckboxChecked: Boolean
                                ) {
                                }
                            })
                        }
                    }

                    applyAction(actionGroupWrapper)
                }
                ABSENCE_MODE -> {
                    // Asks for confirmation before leaving absence; a new generated view ID is
                    // used as the snack bar key each time. Only the OK action sends absence OFF,
                    // and cancelling does nothing.
                    SnackBarHelper.getCustomActionSnackBar(
                        View.generateViewId().toString(),
                        R.string.waterdrop_steering_absence_out,
                        R.string.ok,
                        R.string.cancel,
                        false
                    )
                        .setView(this@WaterDropSteeringView)
                        .setOnClickListener(object :
                            CustomSnackBar.OnCustomSnackBarActionListener {
                            override fun onSnackBarCancelClick(view: View?) {
                            }

                            override fun onSnackBarActionClick(
                                view: View?,
                                isCheckboxChecked: Boolean
                            ) {
                                val actionGroupWrapper =
                                    mDevice.setAbsenceMode(EPOSDevicesStates.AbsenceModeState.OFF)
                                        .snackBar(CustomSnackBar())
                                setSnackBarAndApplyAction(actionGroupWrapper)
                            }
                        })
                        .show()
                }
            }
        }
    }

    // Mode 0 sends the off/on boost action; any other mode starts a boost ending numberOfDays
    // calendar days from now at the same clock time. One day gives 86,400,000 ms, so updateDisplay
    // shows the end time.
    override fun onBoostChanged(mode: Int, numberOfDays: Int) {
        when (mode) {
            0 -> {
                activateBoostOffOn()
            }
            else -> {
                val currentDate = Date()
                // activate boost
                val calendar = Calendar.getInstance()
                calendar.time = currentDate
                calendar.add(Calendar.DATE, numberOfDays)
                val boostEnd = calendar.time
                activateBoostPlus(currentDate, boostEnd)
            }
        }
    }

    // The handler message codes; the click limits are milliseconds for MAX_CLICK_DURATION and the
    // unit distance returns for MAX_CLICK_DISTANCE, and the arrow move is in pixels.
    companion object {
        private const val SET_MODE = 100
        private const val ABSENCE_MODE = 200
        private const val ARROWS_ANIMATION_PX_MOVE = 20f
        private const val MAX_CLICK_DURATION = 2000
        private const val MAX_CLICK_DISTANCE = 15
    }
}
