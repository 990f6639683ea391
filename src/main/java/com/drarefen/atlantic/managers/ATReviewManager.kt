/*
 * Decides whether an in-app Play review may be requested and runs the request flow. init must run
 * before requestReviewFlow, or the manager stays null and requests do nothing. shouldRequestReview
 * keeps the time of the last prompt window in encrypted local storage.
 */
package com.drarefen.atlantic.managers

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.models.AnalyticsEvent
import fr.drarefen.core.LocalDataManager
import java.util.Calendar

object ATReviewManager {
    private var manager: ReviewManager? = null

    fun init(context: Context) {
        manager = ReviewManagerFactory.create(context)
    }

    fun shouldRequestReview(): Boolean {
        // A missing stored value is mapped to -1, meaning no check has happened yet.
        val initDate: Long = LocalDataManager.getInstance().getCrypte("keyInAppReview")?.toLong() ?: -1
        val today = Calendar.getInstance() // Get today
        val refDate = Calendar.getInstance() // Get reference date (November 1st)
        // Calendar months are zero-based, so 10 is November; the year and time of day stay those
        // of now.
        refDate.set(Calendar.MONTH, 10)
        refDate.set(Calendar.DAY_OF_MONTH, 1)

        return if(initDate == -1L) {
            // If this is the first request (initDate == -1), compare today with reference date.
            LocalDataManager.getInstance().saveCrypte("keyInAppReview", today.timeInMillis.toString())
            today.after(refDate) && DeviceHelper.hasDeviceForMoreThan(20)
        } else {
            // If this is not the first request, compare today with the reference date of the year after initDate.
            val initDateReference = Calendar.getInstance().apply { timeInMillis = initDate }
            // For a value stored in year Y the threshold becomes November 1 of Y+1. The stored
            // time is renewed only once that threshold is reached, which starts the next yearly
            // cycle.
            refDate.set(Calendar.YEAR, (initDateReference.get(Calendar.YEAR) + 1))//Add one year to the reference date
            val result = !today.before(refDate)
            if(result) {
                LocalDataManager.getInstance().saveCrypte("keyInAppReview", today.timeInMillis.toString())
            }
            result
        }
    }

    fun requestReviewFlow(activity: Activity) {
        manager?.let { manager ->
            val  request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    launchReviewFlow(activity, task.result)
                }
            }
        }
    }

    private fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) {
        manager?.let { manager ->
            var flow = manager.launchReviewFlow(activity, reviewInfo)
            // The event is logged on any completion, since the listener never inspects the task's
            // outcome.
            flow.addOnCompleteListener {
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ANDROID_USER_RATING_ASKED)
            }
        }
    }
}
