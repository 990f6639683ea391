package com.drarefen.atlantic.activities.assistance.password

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.drarefen.atlantic.ClosesActivities
import com.drarefen.atlantic.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Forgot password with the middleware off: the null answer ASoapManager gives then shows the success dialog. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {

    @get:Rule
    val activities = ClosesActivities()

    @Test
    fun resetWithTheMiddlewareOffShowsTheSuccessDialog() {
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email_editText).setText("jo@home.fr")
        activity.findViewById<TextView>(R.id.button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.password_reinit_success), message.text.toString())
    }
}
