package com.drarefen.atlantic.views.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.drarefen.atlantic.R

class ServerMaintenanceDialog(context: Context, private val checkedServerPosition: Int) : Dialog(context) {

	// shows the changeServerDialog when two pointers touch opposite sides of the header text field
	private val onTouchListener = View.OnTouchListener { v, event ->
		if (event.pointerCount == NB_OF_FINGERS) {
			var isLeftPointer = false
			var isRightPointer = false

			for (i in 0 until event.pointerCount) {
				// Get pointer ID
				val pointerId = event.getPointerId(i)
				val pointerIndex = event.findPointerIndex(pointerId)
				// Get x position
				if (pointerIndex >= 0) {
					val x = event.getX(pointerIndex)
					// With a 1000 px header, the left zone is x ≤ 200 and the right zone is x ≥
					// 800.
					if (x <= v.width * LEFT_TRIGGER_ZONE_PERCENTAGE) isLeftPointer = true
					if (x >= v.width * RIGHT_TRIGGER_ZONE_PERCENTAGE) isRightPointer = true
				}
			}
			// The isShowing check stops repeated move events, while both fingers stay down, from
			// showing the dialog again.
			if (isLeftPointer && isRightPointer && !changeServerDialog.isShowing) changeServerDialog.show()
		}
		// Returning true from the first down event keeps later pointer events arriving at this
		// view.
		true
	}

	private val changeServerDialog: ChangeServerDialog by lazy { ChangeServerDialog(context, checkedServerPosition) }

	init {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.server_maintenance_dialog)

		// set the dialog not cancelable by user
		setCancelable(false)
		// init the lottie animation
		findViewById<LottieAnimationView>(R.id.gear_view).let {
			// With infinite repeats, the animation loops from 11% of its length instead of from
			// its start.
			it.setMinProgress(MinProgress)
			it.repeatCount=LottieDrawable.INFINITE
			it.playAnimation()
		}

		findViewById<TextView>(R.id.header).setOnTouchListener(onTouchListener)

		// set up the dismiss listener for the change server dialog
		changeServerDialog.setOnDismissListener { dismiss() }
	}

	// region Static use
	companion object {

		private const val MinProgress = .11F
		const val NB_OF_FINGERS = 2
		const val LEFT_TRIGGER_ZONE_PERCENTAGE = .2F
		const val RIGHT_TRIGGER_ZONE_PERCENTAGE = .8F
	}
	// endregion
}
