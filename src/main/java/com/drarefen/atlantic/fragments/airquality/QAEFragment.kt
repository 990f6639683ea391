/*
 * Shows the exterior air quality on screen and offers recommendation comments that the user can
 * tap. Creating the view binds the widgets and animates the value block. Once the activity exists,
 * the fragment sets the city, prepares the comment switcher and then asks QAEManager for the
 * current reading. A successful result updates the value, level text and ring colour, then builds
 * the comment list. An error shows placeholders instead. mQAELevel is written on success and read
 * by every recommendation lookup.
 */
package com.drarefen.atlantic.fragments.airquality

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.adapters.QAECommentsAdapter
import com.drarefen.atlantic.devices.IHomeDevice
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.QAEManager
import com.drarefen.atlantic.models.qae.QAEComment
import com.drarefen.atlantic.models.qae.QAELevel
import com.drarefen.atlantic.models.qae.QAEResult
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.CircularProgressBar
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation

class QAEFragment : DefaultFragment(), QAECommentsAdapter.OnQAECommentClickListener {
    private lateinit var mCityTxt: TextView
    private lateinit var mQualityValueTxt: TextView
    private lateinit var mQualityLevelTxt: TextView
    private lateinit var mCircularProgressBar: CircularProgressBar
    private lateinit var mCommentSwitcher: TextSwitcher
    private lateinit var mCommentsRecyclerView: RecyclerView
    private lateinit var mDetailLayout: LinearLayout
    /**
     * Stays null until a result arrives, and also when QAELevel.fromValue maps no level; it is
     * passed as is to getRecommandation.
     */
    private var mQAELevel: QAELevel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        val view = inflater.inflate(R.layout.fragment_air_quality_exterior, container, false)
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.exterior_air_quality))
        mCityTxt = view.findViewById(R.id.qae_city_textView)
        mQualityValueTxt = view.findViewById(R.id.qae_value_textView)
        mCircularProgressBar = view.findViewById(R.id.qae_circular_progressBar)
        mQualityLevelTxt = view.findViewById(R.id.qae_level_textView)
        mCommentsRecyclerView = view.findViewById(R.id.comments_recyclerView)
        mCommentSwitcher = view.findViewById(R.id.comment_textView)
        mDetailLayout = view.findViewById(R.id.qae_detail_layout)
        // The scale-in animation plays once per view creation on the frame holding the value.
        val anim =
            AnimationUtils.loadAnimation(Atlantic.appContext, R.anim.scale_in)
        val valueLayout = view.findViewById<FrameLayout>(R.id.value_layout)
        valueLayout.startAnimation(anim)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Demo mode uses a fixed city; otherwise the city is written only when an account exists,
        // so with no account the layout's own text stays.
        if (Atlantic.isInDemoMode) {
            mCityTxt.text = "Bordeaux"
        } else {
            val acc = ATAccountManager.account
            if (acc != null) {
                mCityTxt.text = acc.city
            }
        }
        mCommentsRecyclerView.setHasFixedSize(true)
        // The switcher must get its factory here, before startGetAirQuality, because a result
        // leads to setCurrentText in initDetailLayout, and that needs the switcher's child views.
        initTextSwitcher()
        startGetAirQuality()
    }

    private fun initTextSwitcher() {
        // ViewSwitcher calls this factory to build its two child TextViews, which it alternates
        // between when the text changes.
        mCommentSwitcher.setFactory(object : ViewSwitcher.ViewFactory {
            override fun makeView(): View {
                val t = TextView(context)
                t.gravity = Gravity.CENTER_HORIZONTAL
                t.setTextAppearance(Atlantic.appContext, R.style.primaryText)
                return t
            }
        })
        val inAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left)
        val out =
            AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right)
        mCommentSwitcher.setInAnimation(inAnimation)
        mCommentSwitcher.setOutAnimation(out)
    }

    private fun updateDisplay(result: QAEResult) {
        val value = result.airQuality
        mQualityValueTxt.text = value.toString()
        // If fromValue returns null, the level text and ring are left unchanged, but the value
        // text and the comment list are still updated.
        mQAELevel = QAELevel.fromValue(value)
        if (mQAELevel != null) {
            mQualityLevelTxt.text =
                StringUtils.capitalizeString(Atlantic.APP_RESOURCES.getString(mQAELevel!!.stringResource))
            mCircularProgressBar.visibility = View.VISIBLE
            // A detached fragment has no activity, so colour and progress updates are skipped
            // rather than resolving colours without a context.
            val activity = activity
            if (activity != null) {
                val levelColor = ContextCompat.getColor(activity, mQAELevel!!.color)
                mCircularProgressBar.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent))
                mCircularProgressBar.setColor(levelColor)
                mCircularProgressBar.setProgressWithAnimation(value)
                mCircularProgressBar.progressBarWidth = 12f
            }
        }
        // Runs on every success, so each result rebuilds the layout manager, adapter and current
        // comment.
        initDetailLayout()
    }

    private fun startGetAirQuality() {
        QAEManager.getInstance().startGetCurrentQAE(object : QAEManager.QAEListener {
            override fun onQAESuccess(result: QAEResult) {
                updateDisplay(result)
            }

            // On error the detail list and ring are hidden, and the value shows "--" with the
            // error string as the level.
            override fun onQAEError() {
                mDetailLayout.visibility = View.INVISIBLE
                mQualityValueTxt.text = "--"
                mQualityLevelTxt.text = Atlantic.APP_RESOURCES.getString(R.string.error)
                mCircularProgressBar.visibility = View.INVISIBLE
            }

        })
    }

    private fun initDetailLayout() {
        val atlanticVMC: MutableList<IHomeDevice?> =
            ArrayList()
        // Only devices of type AtlanticHeatRecoveryVentilation are collected; the list is used
        // just to test whether any exist.
        for (device in DeviceHelper.getHomeDevices()) {
            if (device is AtlanticHeatRecoveryVentilation) atlanticVMC.add(device)
        }
        val hasVMC = !atlanticVMC.isEmpty()
        // One more column when the ventilation comment is shown
        val spanCount = if (hasVMC) 5 else 4
        // Tablets get one horizontal row, so spanCount matters only for the phone grid: 5 columns
        // with such a device, 4 without.
        mCommentsRecyclerView.setLayoutManager(if (Atlantic.isTablet) LinearLayoutManager(
            Atlantic.appContext, LinearLayoutManager.HORIZONTAL, false
        ) else GridLayoutManager(
            Atlantic.appContext, spanCount
        ))
        val adapter =
            QAECommentsAdapter(Atlantic.appContext, this)
        val list: MutableList<QAEComment> =
            ArrayList(listOf(*QAEComment.values()))
        // Without such a device the first enum constant is dropped, so list[0] below becomes the
        // second constant.
        if (!hasVMC) list.removeAt(0)
        adapter.setData(list)
        // A new adapter is created with this fragment as click listener, which routes taps to
        // onQAECommentClick.
        mCommentsRecyclerView.setAdapter(adapter)
        // This shows the recommendation of the first comment in the displayed list.
        mCommentSwitcher.setCurrentText(
            list[0].getRecommandation(
                Atlantic.appContext, mQAELevel
            )
        )
    }

    /**
     * setText, unlike setCurrentText, plays the slide in and out animations; position is not used.
     */
    override fun onQAECommentClick(comment: QAEComment, position: Int) {
        mCommentSwitcher.setText(comment.getRecommandation(Atlantic.appContext, mQAELevel))
    }

    /**
     * Returns true unconditionally, marking this screen as closable for DefaultFragment.
     */
    override fun isClosable(): Boolean {
        return true
    }

    companion object {
        /**
         * Constant string tag naming this fragment.
         */
        const val TAG = "QAEFragment"
    }
}
