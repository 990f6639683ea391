/*
 * Shows one onboarding tutorial page: a bundled video plays in a VideoView under a title and a
 * description. When the tutorial supplies paired time and string arrays, the page switches to
 * caption mode, and a once-per-second Rx interval swaps in the string for the latest playback
 * second reached. The factory packs the Tutorial into arguments. onCreateView binds the views, and
 * onViewCreated reads the arguments, starts playback and starts the polling, so the views exist
 * before anything uses them. Pager visibility changes pause or resume the video, and onDestroy
 * disposes the polling subscription.
 */
package com.drarefen.atlantic.fragments

import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.core.content.ContextCompat

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.extensions.setDpPadding
import com.drarefen.atlantic.models.Tutorial

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class OnBoardingFragment : androidx.fragment.app.Fragment() {
    private val disposable = CompositeDisposable()
    private lateinit var mVideoview: VideoView
    private lateinit var mTitleTxt: TextView
    private lateinit var mDescriptionTxt: TextView
    private lateinit var mTitleLinearLayout: LinearLayout
    private var mTitle: String? = null
    private var mDescription: String? = null
    private var mVideoRes = -1
    private var mIsLast = false
    /**
     * Maps a playback second to its caption text; if a time appears twice, the later string
     * overwrites the earlier one.
     */
    private val mStringsTimeHashMap: HashMap<Int, String> = hashMapOf()
    /**
     * Highest playback second already scanned, so each caption key is found at most once on the
     * way forward.
     */
    private var mLastSecond = -1

    companion object {
        /**
         * The argument keys must match the ones read in onViewCreated, and Tutorial must be
         * Serializable for putSerializable.
         */
        fun newInstance(tutorial: Tutorial, isLast: Boolean): OnBoardingFragment {
            val fragment = OnBoardingFragment()
            val bundle = Bundle()
            bundle.putSerializable("singleTutorial", tutorial)
            bundle.putBoolean("isLast", isLast)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, inState: android.os.Bundle?): android.view.View? {
        val view = inflater.inflate(R.layout.fragment_onboarding, container, false)
        with(view) {
            mVideoview = findViewById(R.id.fragment_onboarding_videoview)
            mTitleTxt = findViewById(R.id.fragment_onboarding_title)
            mDescriptionTxt = findViewById(R.id.fragment_onboarding_description)
            mTitleLinearLayout = findViewById(R.id.fragment_onboarding_title_linear_layout)
        }
        return view
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The cast throws if the argument is missing or is not a Tutorial.
            val tutorial = it.getSerializable("singleTutorial") as Tutorial
            mTitle = getString(tutorial.title)
            mDescription = getString(tutorial.description)
            mVideoRes = tutorial.video
            mIsLast = it.getBoolean("isLast")
            // A zero resource id means the tutorial has no captions. Arrays pair up by index and
            // the longer one's extras are dropped; for example, 3 times and 2 strings give 2
            // entries.
            if (tutorial.timesOfOccurrence != 0 && tutorial.strings != 0) {
                val strings = resources.getStringArray(tutorial.strings)
                val times = resources.getIntArray(tutorial.timesOfOccurrence)
                (0 until minOf(times.size, strings.size)).map {i ->
                    mStringsTimeHashMap[times[i]] = strings[i]
                }
            }
        }
        context?.let {
            mVideoview.setMediaController(null)
            // Builds an android.resource URI from the package name and the numeric raw resource
            // id.
            val data = Uri.parse("android.resource://" + it.packageName + "/" + mVideoRes)
            mVideoview.setVideoURI(data)
            mVideoview.start()
        }
        if (mStringsTimeHashMap.isNotEmpty()) {
            isTextWillChange(true)
            // Polls once per second. The first tick that finds the video not playing while the page
            // is visible completes the stream, and completion finishes the activity.
            Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).takeWhile { mVideoview.isPlaying || !userVisibleHint }.subscribe({
                val playbackSecond = getVideoTime(mVideoview.duration, mVideoview.currentPosition)
                // Searches new seconds from newest to oldest. For example, with mLastSecond 2 and
                // playback at 5, it checks 5, 4 and 3 and shows the highest key found. If playback
                // is at or below mLastSecond, the range is empty and the caption stays.
                val currentSecond = (playbackSecond downTo mLastSecond + 1).firstOrNull { s -> mStringsTimeHashMap.containsKey(s) }
                // Taking the maximum means seeking backwards shows no caption again until playback
                // passes the old high point.
                mLastSecond = maxOf(mLastSecond, playbackSecond)
                if (currentSecond != null) {
                    mDescriptionTxt.visibility = android.view.View.VISIBLE
                    mTitleTxt.visibility = android.view.View.GONE
                    mStringsTimeHashMap.get(currentSecond).let {
                        mDescriptionTxt.text = it
                    }
                }
            }, {
                // An error only prints the stack trace; the stream ends without finishing the
                // activity.
                it.printStackTrace()
            }, {
                (activity as DefaultActivity).forceFinish()
            }).addTo(disposable)
        } else {
            isTextWillChange(false)
        }
    }

    // Current playback position in whole seconds
    private fun getVideoTime(videoDuration: Int, currentTime: Int): Int {
        // The duration cancels out, leaving integer division of the position; for example, 4999 ms
        // gives 4.
        return (videoDuration - (videoDuration - currentTime)) / 1000
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The isVisible check keeps this from touching the lateinit video view before onCreateView
        // has set it.
        if (isVisible) {
            if (!isVisibleToUser) {
                mVideoview.pause()
            }
            if (isVisibleToUser) {
                mVideoview.start()
            }
        }
    }

    private fun isTextWillChange(textWillChange: Boolean) {
        // In caption mode the description stays hidden until the first caption, and the title
        // shows the description text in bold at 20sp.
        val title = {
            with(mDescriptionTxt) {
                textAlignment = android.view.View.TEXT_ALIGNMENT_TEXT_START
                visibility = android.view.View.GONE
                setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                textSize = 15f
            }
            with(mTitleTxt) {
                setDpPadding(0,0,0,0)
                textSize = 20f
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                text = mDescription
            }
        }
        // Without captions, both texts show statically for the whole video.
        val def = {
            mTitleTxt.text = mTitle
            mDescriptionTxt.text = mDescription
            mDescriptionTxt.visibility = android.view.View.VISIBLE
        }
        if (textWillChange) {
            title()
        } else {
            def()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
    }
}
