/*
 * Runs an onboarding walkthrough in which each tutorial from the launch extras becomes one
 * OnBoardingFragment shown in a ViewPager with a page indicator. The back and next arrows move one
 * page, and initButtons decides which arrows and whether the OK button appear for the current
 * page. Close and OK both end the screen, either by just finishing or by opening MainActivity
 * first, as the "finishActivity" extra decides. mFragments has to be filled before the adapter is
 * attached, because the adapter reads that list for both its count and its pages.
 */
package com.drarefen.atlantic.activities.onboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.fragments.OnBoardingFragment
import com.drarefen.atlantic.models.Tutorial
import com.drarefen.atlantic.views.PagerIndicator

class OnBoardingPagerActivity : DefaultActivity() {

  // Lateinit View
  private lateinit var mViewpager: ViewPager
  private lateinit var mCloseBtn: ImageView
  private lateinit var mAdapter: OnboardingAdapter
  private lateinit var mPagerIndicator: PagerIndicator
  private lateinit var mOkBtn: TextView
  private lateinit var mArrowBack: ImageView
  private lateinit var mArrowNext: ImageView
  // Fragments
  private val mFragments = arrayListOf<Fragment>()
  /**
   * When true, closing only finishes this activity and returns to whatever launched it. When
   * false, MainActivity is started first.
   */
  private var finishActivity = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_onboarding_pager)
    // views
    mCloseBtn = findViewById(R.id.onboarding_close_button)
    mViewpager = findViewById(R.id.onboarding_viewpager)
    mPagerIndicator = findViewById(R.id.onboarding_pager_indicator)
    mArrowBack = findViewById(R.id.onboarding_pager_arrow_back)
    mArrowNext = findViewById(R.id.onboarding_pager_arrow_next)
    mOkBtn = findViewById(R.id.onboarding_pager_ok_button)

    mArrowBack.setOnClickListener(mArrowBackListener)
    mArrowNext.setOnClickListener(mArrowNextListener)
    mOkBtn.setOnClickListener(mOkBtnListenr)

    intent.extras?.let { bundle ->
      val tutorials = bundle.getParcelableArrayList<Tutorial>("tutorials") as ArrayList<Tutorial>
      finishActivity = bundle.getBoolean("finishActivity", false)
      // With a single tutorial there is nothing to page through, so the next-tutorial row is
      // hidden.
      if (tutorials != null && tutorials.size == 1) {
        findViewById<LinearLayout>(R.id.next_tutorial_linear_layout).visibility = View.GONE
      }

      // Only the final tutorial gets true as the second argument to newInstance.
      tutorials?.forEachIndexed { index, tutorial ->
        mFragments.add(OnBoardingFragment.newInstance(tutorial, index == tutorials.lastIndex))
      }
    }

    mAdapter = OnboardingAdapter(supportFragmentManager)
    mViewpager.adapter = mAdapter
    // The page listener fires only on later page changes, so the buttons for the starting page 0
    // are set here.
    initButtons(0)
    mCloseBtn.setOnClickListener(mCloseOnboardingListener)
    mPagerIndicator.setIndicatorColor(R.color.colorPrimary)
    mPagerIndicator.setupViewPager(mViewpager)
    // viewpager listener
    mViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

      override fun onPageSelected(position: Int) {
        initButtons(position)
      }

      override fun onPageScrollStateChanged(state: Int) {}
    })

  }

  /**
   * The 0 branch is checked before the last-index branch, so a single page takes the first branch
   * and shows nothing (next is hidden because count is 1). With three pages, page 0 shows next,
   * page 1 shows both arrows, and page 2 shows back and OK.
   */
  private fun initButtons(position: Int) {
    when (position) {
      0 -> {
        mArrowBack.visibility = View.INVISIBLE
        mArrowNext.visibility = if (mViewpager.adapter?.count == 1) View.INVISIBLE else View.VISIBLE
        mOkBtn.visibility = View.INVISIBLE
      }
      mFragments.size - 1 -> {
        mArrowBack.visibility = View.VISIBLE
        mArrowNext.visibility = View.INVISIBLE
        mOkBtn.visibility = View.VISIBLE
      }
      // middle pages can go both ways
      else -> {
        mArrowBack.visibility = View.VISIBLE
        mArrowNext.visibility = View.VISIBLE
        mOkBtn.visibility = View.INVISIBLE
      }
    }
  }

  // region onClickListeners
  private val mCloseOnboardingListener = View.OnClickListener {
    closeActivity()
  }

  private fun closeActivity() {
    if (finishActivity) {
      finish()
    } else {
      startActivity(Intent(this, MainActivity::class.java))
      // A fade replaces the default transition into MainActivity.
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
      finish()
    }
  }

  private val mArrowBackListener = View.OnClickListener {
    // Back is visible only on pages after the first, so a visible click always has an earlier page
    // to go to.
    mViewpager.currentItem = mViewpager.currentItem - 1
  }

  private val mArrowNextListener = View.OnClickListener {
    // Next is hidden on the last page, so a visible click always has a following page.
    mViewpager.currentItem = mViewpager.currentItem + 1
  }

  private val mOkBtnListenr = View.OnClickListener {
    closeActivity()
  }
  // endregion

  private inner class OnboardingAdapter internal constructor(fm: FragmentManager)
    : FragmentStatePagerAdapter(fm) {

    /**
     * Returns the prebuilt instance from mFragments rather than creating a new fragment for each
     * position.
     */
    override fun getItem(position: Int): Fragment {
      return mFragments[position]
    }

    override fun getCount(): Int {
      return mFragments.size
    }
  }
}
