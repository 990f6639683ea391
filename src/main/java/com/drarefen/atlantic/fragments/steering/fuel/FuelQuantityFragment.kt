/*
 * Shows an oil tank's filling rate as a rising wave. Each resume or activity notification calls
 * loadData, which asks the FuelQuantityManager singleton for the rate through a SOAP callback; on
 * success initWaveView reads remainingQuantity from that manager. The fragment then either shows a
 * warning text or starts a Timer that posts message 100 every 200 ms to a main-thread Handler,
 * which raises the wave in fifths of the rate and cancels the timer once the rate is reached.
 * Settings dialogs, opened from the header action or the reset button, trigger the same reload
 * when they close.
 */
package com.drarefen.atlantic.fragments.steering.fuel

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.color
import com.drarefen.atlantic.extensions.dp2px
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.extensions.startDisplayTechnique
import com.drarefen.atlantic.extensions.startHideTechnique
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.FuelQuantityManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.GetFuelOilTankFillingRateOutput
import com.drarefen.atlantic.utils.AnimationUtils
import com.drarefen.atlantic.views.WaveView
import com.drarefen.atlantic.views.dialogs.FuelSettingsDialog
import com.drarefen.atlantic.views.loader.LoadingIndicatorView

import java.util.Timer
import java.util.TimerTask

class FuelQuantityFragment : DefaultFragment() {

    companion object {
        const val TAG = "FuelQuantityFragment"
    }

    /**
     * Bound in onCreateView and used by every later step, so no method touching it may run before
     * the view exists.
     */
    lateinit var mWaveView: WaveView
    private lateinit var mLottieAnimationView: LottieAnimationView

    lateinit var mProgressView: LoadingIndicatorView

    private lateinit var mRoot: ConstraintLayout
    lateinit var mResetBtn: Button
    private lateinit var mHeaderTxt: TextView
    private lateinit var mLowQuantityTxt: TextView

    /**
     * Percentage read from the manager, used as the wave's target; mProgress is the next value the
     * handler will apply.
     */
    private var mFillingRate = 0
    private var mProgress = 0

    private var mAccount: AtlanticAccount? = null

    private lateinit var mDelimitersLayout: LinearLayout

    // Each timer tick (message 100) raises the wave until it reaches the filling rate
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 100) {
                // With a rate of 50 the step is 10: ticks set 0, 10, 20, 30, 40 and 50, and the
                // next tick finds 50 not below 50 and cancels the timer.
                if (mWaveView.getProgress() < mFillingRate) {
                    mWaveView.setProgress(minOf(mProgress, mFillingRate).toLong())
                } else {
                    resetTimer()
                }
                // Only rates from 20 to 100 start the timer, so the step is at least 4 and the
                // loop always ends.
                mProgress += mFillingRate / 5
            }
        }
    }

    private var timerTask: TimerTask? = object : TimerTask() {
        override fun run() {
            handler.sendEmptyMessage(100)
        }
    }

    private var timer: Timer? = null

    /**
     * Only binds views; account-dependent setup waits for onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_fuel_quantity, container, false)
        initHeader(view, getString(R.string.device_type_pass_apc))
        mWaveView = view.findViewById(R.id.wave_view)
        mLottieAnimationView = view.findViewById(R.id.animation_view)
        mResetBtn = view.findViewById(R.id.reset_button)
        mHeaderTxt = view.findViewById(R.id.header_textView)
        mLowQuantityTxt = view.findViewById(R.id.low_quantity_textView)
        mProgressView = view.findViewById(R.id.progress_view)
        mRoot = view.findViewById(R.id.root)
        mDelimitersLayout = view.findViewById(R.id.delimiters_layout)

        return view
    }

    private var whaleCount = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without an account nothing below runs and mAccount stays null, so initWaveView later
        // does nothing either.
        ATAccountManager.getAccount()?.let { account ->
            mAccount = account
            initTabletToolbarMenu()
            setupAnimation()
            drawDelimiters()
            mResetBtn.setOnClickListener {
                showEditDialog(FuelSettingsDialog.Mode.RESET_FILLING_RATE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so the level reflects changes made while the fragment was
        // hidden.
        loadData()
    }

    override fun onActivityNotify(bundle: Bundle?) {
        loadData()
    }

    private fun drawDelimiters() {
        // Posted so the layout has been measured and its height is known when the margins are
        // computed.
        mDelimitersLayout.post {
            // Clearing first keeps repeated calls from stacking extra dividers.
            mDelimitersLayout.removeAllViews()
            for (i in 0..10) {
                val divider = ImageView(context)
                divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null)


                divider.setBackgroundResource(R.drawable.dash_line)
                // Each divider is 2 dp thick, or 0 when no context is attached; with a 400 px
                // layout and 4 px dividers each gap is (400 - 44) / 10 = 35 px after integer
                // division.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        context?.let {
                            it.dp2px(2f)
                        } ?: 0)
                // Eleven dividers, the first at the top and each next one a tenth of the height,
                // less the dividers' own thickness, below the previous one.
                layoutParams.setMargins(0, if (i == 0) 0 else (mDelimitersLayout.height - 11 * layoutParams.height) / 10, 0, 0)
                divider.layoutParams = layoutParams
                mDelimitersLayout.addView(divider)
            }
        }
    }

    private fun initTabletToolbarMenu() {
        getHeader()?.apply {
            addActions(listOf(R.drawable.ic_tab_settings))
            // Index 0 is the only action added above, the settings icon, which opens capacity
            // editing.
            setOnActionClickListener { _, index ->
                if (index == 0) {
                    showEditDialog(FuelSettingsDialog.Mode.EDIT_CAPACITY)
                }
            }
        }
    }

    /**
     * Does nothing when the fragment has no context; otherwise the listener dismisses the dialog
     * itself.
     */
    private fun showEditDialog(mode: FuelSettingsDialog.Mode) {
        context?.let { context ->
            val fuelQuantityDialogListener: FuelSettingsDialog.FuelQuantityDialogListener = object : FuelSettingsDialog.FuelQuantityDialogListener {
                override fun onFuelQuantityComplete(dialogInterface: DialogInterface, isCompleted: Boolean, error: MiddlewareError?) {
                    dialogInterface.dismiss()
                    if (isCompleted) {
                        SnackBarHelper.showSuccessSnackBar(mResetBtn, getString(R.string.ok))
                    } else {
                        SnackBarHelper.showErrorSnackBar(mResetBtn, error)
                    }
                    // Reloads after both success and failure, so the wave always matches the
                    // server state.
                    onActivityNotify(null)
                }
            }
            FuelSettingsDialog(context, mode, fuelQuantityDialogListener).show()
        }
    }


    private fun loadData() {
        // The loader is shown and any earlier warning hidden before each request.
        mProgressView.visibility = View.VISIBLE
        mLowQuantityTxt.visibility = View.INVISIBLE
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            val soapCallback: SoapCallback<GetFuelOilTankFillingRateOutput> = object : SoapCallback<GetFuelOilTankFillingRateOutput> {
                override fun onSuccess(result: GetFuelOilTankFillingRateOutput?) {
                    // A null result leaves the loader visible and the wave unchanged.
                    result?.let {
                        mProgressView.startHideTechnique(Techniques.FadeOut, 200)
                        mWaveView.startDisplayTechnique(Techniques.FadeIn, 200)
                        // Reads the rate from the manager's remainingQuantity, not from result
                        // itself.
                        initWaveView()
                    }
                }

                override fun onError(error: MiddlewareError?) {
                    mProgressView.visibility = View.INVISIBLE
                    SnackBarHelper.showErrorSnackBar(mResetBtn, error)
                }
            }
            FuelQuantityManager.getInstance().startGetFuelOilTankFillingRate(userId, gatewayId, soapCallback)
        }
    }

    /**
     * Restarts the wave from 0 of 100 on each load, so the rise animation replays every time data
     * arrives.
     */
    internal fun initWaveView() {
        ifNotNull(mAccount, context) { _, context ->
            mWaveView.setMode("rect")
            mWaveView.setWaveColor(context.color(R.color.gradient_blue))
            mWaveView.setSpeed(WaveView.SPEED_SLOW)
            mWaveView.setReiseAnimationDuration(200)
            mWaveView.setProgress(0)
            mWaveView.setMax(100)
            mProgress = 0

            mFillingRate = FuelQuantityManager.getInstance().remainingQuantity
            // Rates under 20 or over 100 show text instead of animating, and the wave stays at 0:
            // 15 gives the low-quantity text, 120 the over-100 error, and -5, not being in 0..100,
            // also the over-100 error.
            if (mFillingRate < 20 || mFillingRate > 100) {
                mLowQuantityTxt.startDisplayTechnique(Techniques.FadeIn, 200)
                mLowQuantityTxt.text = getString(if (mFillingRate in 0..100) R.string.fuel_low_quantity else R.string.fuel_over_100_error)
            } else {
                startTimer()
            }
        }
    }

    /**
     * Cancels any running timer first so only one timer drives the handler at a time.
     */
    private fun startTimer() {
        resetTimer()
        // A new task is needed each time because a cancelled TimerTask cannot be scheduled again,
        // just as a cancelled Timer cannot.
        timerTask = object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(100)
            }
        }
        timer = Timer()
        // First tick fires immediately, then every 200 ms on the timer's background thread; the
        // handler moves the work to the main thread.
        timer?.schedule(timerTask, 0, 200)
    }

    /**
     * Does nothing when both are already null, so the handler may call it on every tick past the
     * target.
     */
    private fun resetTimer() {
        timer?.cancel()
        timer = null

        timerTask?.cancel()
        timerTask = null
    }

    // Outside production, tapping the wave five times starts the hidden animation
    private fun setupAnimation() {
        if (Atlantic.isProd()) return
        mWaveView.setOnClickListener {
            // The counter resets after the fifth tap whether or not the animation starts, so a
            // running animation is never restarted.
            whaleCount++
            if (whaleCount == 5) {
                if (mLottieAnimationView.visibility != View.VISIBLE) {
                    startAnimation()
                }
                whaleCount = 0
            }
        }
    }

    private fun startAnimation() {
        context?.let { context ->
            mResetBtn.visibility = View.INVISIBLE
            mWaveView.setWaveColor(context.color(R.color.gradient_blue))
            AnimationUtils.startDisplayTechnique(mLottieAnimationView, Techniques.BounceIn, 400)
            mLottieAnimationView.playAnimation()
            // TranslateAnimation deltas are offsets from the view's own position; with wave edges
            // 0 and 1000 and a 200 px animation view it slides from -200 to 1200, repeating every
            // 8 s.
            val animation = TranslateAnimation(
                    (mWaveView.left - mLottieAnimationView.width).toFloat(),
                    (mWaveView.right + mLottieAnimationView.width).toFloat(), 0f, 0f
            )
            animation.duration = 8000
            animation.repeatCount = Animation.INFINITE
            animation.repeatMode = Animation.RESTART
            mLottieAnimationView.startAnimation(animation)
        }
    }


    /**
     * Always reports the fragment as closable.
     */
    override fun isClosable(): Boolean {
        return true
    }
}
