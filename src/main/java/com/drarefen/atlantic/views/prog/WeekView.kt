/*
 * Builds a seven-day strip with one label and one radio button per weekday, where position 0 is
 * Monday and position 6 is Sunday. Tapping a label reports that day to the listener and moves the
 * selection, which dims every other label and can slide an underline under the selected one. In
 * edit mode the radio buttons animate in, and tapping one toggles that position in mSelectedDays
 * and reports the change. After changing the selection or the mode, updateDisplay must run to
 * refresh which button is checked and which has the circle background.
 */
package com.drarefen.atlantic.views.prog

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager

import com.daimajia.androidanimations.library.Techniques
import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.startDisplayTechnique
import com.drarefen.atlantic.extensions.startHideTechnique
import com.drarefen.atlantic.helpers.CalendarHelper

class WeekView: LinearLayout {
	
	private lateinit var mContext:Context
	private lateinit var mDaysLayout: ConstraintLayout
	private val mDaysTxt = arrayOfNulls<TextView>(7)
	private val mRadioBtns = arrayOfNulls<RadioButton>(7)
	private var mListener: OnDayClickListener? = null
	private var underlineCurrentDay = false
	
	// State
	internal var isEditMode = false
	/**
	 * Holds only checked positions, because unchecked ones are deleted, so a missing key reads as
	 * false.
	 */
	internal val mSelectedDays = SparseBooleanArray()
	/**
	 * A value of -1 means no day is selected, so the first real selection is never skipped by the
	 * equality check in updateSelectedDay.
	 */
	var selectedDay = -1
	
	/**
	 * Chooses whether hidden radio buttons are GONE, taking no space, or INVISIBLE, keeping their
	 * space, while edit mode is off.
	 */
	private var hideEditMode = true
	
	companion object {
		/**
		 * Indexed by position 0 to 6 in the same order as mDaysTxt.
		 */
		var DAYS_RESOURCES = intArrayOf(R.string.prog_monday, R.string.prog_tuesday, R.string.prog_wednesday, R.string.prog_thursday, R.string.prog_friday, R.string.prog_saturday, R.string.prog_sunday)
	}
	
	// Click listener interface
	interface OnDayClickListener {
		fun onDayClick(day: Int)
		fun onDayCheckChange(position: Int, checked: Boolean)
	}
	
	constructor(context: Context): super(context) {
		init(context)
	}
	
	constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
		val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.WeekView, 0, 0)
		try{
			// Index 0 is the first attribute of the WeekView styleable; only this constructor
			// reads it, so views built with the other constructors keep the underline hidden.
			underlineCurrentDay = ta.getBoolean(0, false)
		}finally {
			ta.recycle()
		}
		init(context)
	}
	
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
		init(context)
	}
	
	private fun init(context: Context) {

		mContext = context
		
		val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		mInflater.inflate(R.layout.week_view, this)
		
		// Days' Layout
		mDaysLayout = findViewById(R.id.week_view_days_layout)
		
		// Initialize days' text views
		mDaysTxt[0] = findViewById(R.id.monday_textView)
		mDaysTxt[1] = findViewById(R.id.tuesday_textView)
		mDaysTxt[2] = findViewById(R.id.wednesday_textView)
		mDaysTxt[3] = findViewById(R.id.thursday_textView)
		mDaysTxt[4] = findViewById(R.id.friday_textView)
		mDaysTxt[5] = findViewById(R.id.saturday_textView)
		mDaysTxt[6] = findViewById(R.id.sunday_textView)
		
		// Initialize days' radio buttons
		mRadioBtns[0] = findViewById(R.id.monday_radioButton)
		mRadioBtns[1] = findViewById(R.id.tuesday_radioButton)
		mRadioBtns[2] = findViewById(R.id.wednesday_radioButton)
		mRadioBtns[3] = findViewById(R.id.thursday_radioButton)
		mRadioBtns[4] = findViewById(R.id.friday_radioButton)
		mRadioBtns[5] = findViewById(R.id.saturday_radioButton)
		mRadioBtns[6] = findViewById(R.id.sunday_radioButton)
		
		for((index, radioBtn) in mRadioBtns.withIndex()) {
			if (radioBtn != null) {
				radioBtn.visibility = if (hideEditMode) View.GONE else View.INVISIBLE
				radioBtn.setOnClickListener {
					// If the day was already selected then uncheck it
					if(mSelectedDays[index])
						radioBtn.isChecked = false
					
					if(radioBtn.isChecked)
						mSelectedDays.put(index, radioBtn.isChecked)
					else
						mSelectedDays.delete(index)
					
					mListener?.onDayCheckChange(index, radioBtn.isChecked)
					
				}
			}
		}
		
		for((index, dayTextView) in mDaysTxt.withIndex()) {
			if (dayTextView != null) {
				dayTextView.setOnClickListener {
					if(mListener != null) {
						// The listener receives the calendar day, not the position, and the
						// selection moves only when a listener is set.
						mListener?.onDayClick(CalendarHelper.getDayFromPosition(index))
						updateSelectedDay(index)
						updateDisplay(animate = false)
					}
				}
			}
		}
		
		initTextViews()
		// Starts with today selected, which also sets the initial label alpha and underline.
		updateSelectedDay(CalendarHelper.getCurrentDayPosition())
	}
	
	private fun initTextViews() {
		for((index, dayTextView) in mDaysTxt.withIndex()) {
			if (dayTextView != null) {
				// Keeps the first three characters in upper case, e.g. "Monday" becomes "MON"; a
				// name shorter than three characters would make substring throw.
				val res = mContext.getString(DAYS_RESOURCES[index]).substring(0, 3).toUpperCase()
				dayTextView.text = res
			}
		}
	}
	
	fun setOnDayClickListener(listener: OnDayClickListener?) {
		mListener = listener
	}
	
	fun hideEditMode(hide: Boolean) {
		hideEditMode = hide
		if (!isEditMode) {
			// Changes visibility only outside edit mode, so buttons that are showing are not
			// hidden in the middle of an edit.
			for (radioBtn in mRadioBtns) radioBtn?.visibility = if (hideEditMode) View.GONE else View.INVISIBLE
		}
		updateDisplay(animate = false)
	}
	
	internal fun updateDisplay(animate: Boolean) {
		// Animate the radio buttons in or out one after another
		if(animate) {
			// Staggers the start times: button i starts after 40*(i+1) ms, so Monday starts at 40
			// ms and Sunday at 280 ms, each running a 200 ms animation.
			var delay = 40L
			for(radioBtn in mRadioBtns) {
				Handler().postDelayed({
					// isEditMode is read when the runnable fires rather than when it is posted, so
					// a quick toggle animates toward the latest mode.
					if(isEditMode)
						radioBtn?.startDisplayTechnique(Techniques.FadeInDown, 200)
					else
						radioBtn?.startHideTechnique(Techniques.FadeOutUp, 200)
				}, delay)
				delay += 40L
			}
		}
		
		// Check the selected day's radio button and give it a circle background
		val drawable = ContextCompat.getDrawable(mContext, R.drawable.transition_target)
		for((index, radioBtn) in mRadioBtns.withIndex()) {
			// The checked state reflects selectedDay, not mSelectedDays.
			radioBtn?.isChecked = (index == selectedDay)
			radioBtn?.background = if(index == selectedDay) drawable else null
		}
	}
	
	fun updateSelectedDay(day: Int) {
		// Reselecting the same day returns early, so the underline transition does not restart.
		if(day == selectedDay) return
		
		// Update selected day
		selectedDay = day
		for((index, dayTxt) in mDaysTxt.withIndex()) {
			if (dayTxt != null) {
				dayTxt.alpha = if (index == selectedDay) 1.0f else 0.5f
			}
		}

		// Move the underline under the selected day
		if(underlineCurrentDay){
			val underline = findViewById<View>(R.id.underline)
			underline.visibility = View.VISIBLE
			
			// Uses selectedDay as an index, so it must be within 0 to 6 whenever the underline is
			// enabled.
			val textView = mDaysTxt[selectedDay]
			if (textView != null) {
				val week_view_days_layout = findViewById<ConstraintLayout>(R.id.week_view_days_layout)
				
				val constraintSet = ConstraintSet()
				
				constraintSet.clone(week_view_days_layout)
				constraintSet.connect(R.id.underline, ConstraintSet.START, textView.id, ConstraintSet.START)
				constraintSet.connect(R.id.underline, ConstraintSet.END, textView.id, ConstraintSet.END)
				
				// start the transition
				TransitionManager.beginDelayedTransition(week_view_days_layout);
				constraintSet.applyTo(week_view_days_layout)
			}
		}else{
			val underline = findViewById<View>(R.id.underline)
			underline.visibility = View.INVISIBLE
		}
		
	}
	
	fun enableEditMode(edit: Boolean) {
		isEditMode = edit
		updateDisplay(animate = true)
	}

	fun clearSelectedDays() {
		// Clears only the toggled set; updateDisplay then resets the checked buttons from
		// selectedDay.
		mSelectedDays.clear()
		updateDisplay(animate = false)
	}
}
